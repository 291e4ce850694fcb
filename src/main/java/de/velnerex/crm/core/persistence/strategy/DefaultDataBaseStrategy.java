package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Maps one parcelable class to one table: rows are written from getContentValues and read back
 * through createDataBaseObject.
 */
public abstract class DefaultDataBaseStrategy<T> {

    public abstract T createDataBaseObject(SQLiteDatabase db, Cursor cursor);

    public abstract ContentValues getContentValues(T object);

    public abstract String getTableName();

    /**
     * The values of one row in the column order of the table's ColumnContractInfo, for bulk
     * inserts. Only tables with such a contract are bulk inserted; the others throw here.
     */
    public Serializable[] getRawValues(T object) {
        throw new UnsupportedOperationException("No bulk insert into " + getTableName());
    }

    public long insertOrUpdateEntry(SQLiteDatabase sqLiteDatabase, T object) {
        return insertOrUpdateEntry(sqLiteDatabase, object, 0);
    }

    /**
     * Writes the row from getContentValues as it is; a row with the same key is replaced.
     * numberOfColumns is not used for the write.
     */
    public long insertOrUpdateEntry(SQLiteDatabase sqLiteDatabase, T object, int numberOfColumns) {
        return sqLiteDatabase.insertWithOnConflict(getTableName(), null, getContentValues(object), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Never null; the rows come in the table's order.
     */
    public ArrayList<T> readEntries(SQLiteDatabase database, Predicate predicate) {
        ArrayList<T> result = new ArrayList<>();
        Cursor cursor = database.query(getTableName(), null, predicate.getWhereClause(), predicate.getWhereArgs(), null, null, null);
        try {
            while (cursor.moveToNext()) {
                result.add(createDataBaseObject(database, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * The parcel only selects the strategy; the predicate selects the rows. Returns their count.
     */
    public int deleteEntries(SQLiteDatabase database, T parcel, Predicate predicate) {
        return database.delete(getTableName(), predicate.getWhereClause(), predicate.getWhereArgs());
    }
}
