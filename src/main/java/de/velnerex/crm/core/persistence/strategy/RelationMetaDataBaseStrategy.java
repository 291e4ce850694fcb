/*
 * Maps relation metadata objects to the RELATIONMETADATA table through a shared singleton built on
 * DefaultDataBaseStrategy. Column names are resolved by key from
 * RelationMetaDataContract.columnInfo for both writing and reading, so the two directions stay in
 * step. getRawValues exposes the same six fields as an array for the base class.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.persistence.contract.RelationMetaDataContract;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;

import java.io.Serializable;

/**
 * Database strategy implementation for relation metadata objects
 */
public class RelationMetaDataBaseStrategy extends DefaultDataBaseStrategy<RelationMetaDataParcelable> {

    public static RelationMetaDataBaseStrategy INSTANCE;

    private RelationMetaDataBaseStrategy() {}

    /**
     * The single instance is built on the first call. The method is synchronized so concurrent
     * first calls share it.
     */
    public static synchronized RelationMetaDataBaseStrategy getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RelationMetaDataBaseStrategy();
        }
        return INSTANCE;
    }

    @Override
    public Serializable[] getRawValues(RelationMetaDataParcelable object) {
        // The array order is entity, relation, master, slave, displayName, hiddenInSubView. It is
        // the same order as the put calls in getContentValues.
        return new Serializable[]{object.entity, object.relation, object.master, object.slave, object.displayName, object.hiddenInSubView};
    }

    @Override
    public ContentValues getContentValues(RelationMetaDataParcelable relationMetaData) {
        ContentValues result = new ContentValues();

        // Column names come from contract keys. createDataBaseObject reads the same keys back, so
        // renaming a key must happen in both places.
        result.put(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_ENTITY"), relationMetaData.entity);
        result.put(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_RELATION_NAME"), relationMetaData.relation);
        result.put(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_MASTER"), relationMetaData.master);
        result.put(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_SLAVE"), relationMetaData.slave);
        result.put(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_DISPLAYNAME"), relationMetaData.displayName);
        result.put(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_HIDDEN_IN_SUBVIEW"), relationMetaData.hiddenInSubView);

        return result;
    }

    @Override
    public RelationMetaDataParcelable createDataBaseObject(SQLiteDatabase db, Cursor cursor) {
        RelationMetaDataParcelable result = new RelationMetaDataParcelable();

        result.entity = cursor.getString(cursor.getColumnIndex(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_ENTITY")));
        result.relation = cursor.getString(cursor.getColumnIndex(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_RELATION_NAME")));
        result.master = cursor.getString(cursor.getColumnIndex(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_MASTER")));
        result.slave = cursor.getString(cursor.getColumnIndex(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_SLAVE")));
        result.displayName = cursor.getString(cursor.getColumnIndex(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_DISPLAYNAME")));
        // hiddenInSubView is the only flag. It is read as an integer, and only the value 1 means
        // true.
        result.hiddenInSubView = cursor.getInt(cursor.getColumnIndex(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_HIDDEN_IN_SUBVIEW"))) == 1;

        return result;
    }

    @Override
    public String getTableName() {
        return "RELATIONMETADATA";
    }

}
