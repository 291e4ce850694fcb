/*
 * Maps entity metadata objects to the ENTITYMETADATA table through a shared singleton built on
 * DefaultDataBaseStrategy. Column names are not written literally. Each one is resolved by key
 * from EntityMetadataContract.columnInfo, both when writing ContentValues and when reading a
 * Cursor, so both directions always use the same names. getRawValues supplies the same nine fields
 * as a plain array for the base class.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.persistence.contract.EntityMetadataContract;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;

import java.io.Serializable;

/**
 * Database strategy implementation for entity metadata objects
 */
public class EntityMetaDataBaseStrategy extends DefaultDataBaseStrategy<EntityMetaDataParcelable> {

    public static EntityMetaDataBaseStrategy INSTANCE;

    private EntityMetaDataBaseStrategy() {}

    /**
     * Lazily creates the single instance. Synchronization keeps concurrent first calls from
     * creating two.
     */
    public static synchronized EntityMetaDataBaseStrategy getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EntityMetaDataBaseStrategy();
        }
        return INSTANCE;
    }

    @Override
    public Serializable[] getRawValues(EntityMetaDataParcelable object) {
        // The array order is creatable, editable, id, displayName, shortCut, searchShortCut, mask,
        // maskIcon, quickMask. It is the same order in which getContentValues puts the columns, so
        // a change to one should be mirrored in the other.
        return new Serializable[]{object.creatable, object.editable, object.id, object.displayName, object.shortCut, object.searchShortCut, object.mask, object.maskIcon, object.quickMask};
    }

    @Override
    public ContentValues getContentValues(EntityMetaDataParcelable entityMetaData) {
        ContentValues result = new ContentValues();

        // Each key string is looked up in the contract rather than hard-coded as a column name.
        // createDataBaseObject resolves the same keys when reading.
        result.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_CREATABLE"), entityMetaData.creatable);
        result.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_EDITABLE"), entityMetaData.editable);
        result.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_ID"), entityMetaData.id);
        result.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_DISPLAYNAME"), entityMetaData.displayName);
        result.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_SHORTCUT"), entityMetaData.shortCut);
        result.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_SEARCH_SHORTCUT"), entityMetaData.searchShortCut);
        result.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_MASK"), entityMetaData.mask);
        result.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_MASK_ICON"), entityMetaData.maskIcon);
        result.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_QUICKMASK"), entityMetaData.quickMask);

        return result;
    }

    @Override
    public EntityMetaDataParcelable createDataBaseObject(SQLiteDatabase db, Cursor cursor) {
        // creatable and editable are read as integers, and only the value 1 counts as true. Every
        // other field is read as text from the column named by the same contract key used on
        // write.
        EntityMetaDataParcelable result = new EntityMetaDataParcelable();

        // extract the values from the database - we use the respective table definition class for the initialization
        result.creatable = cursor.getInt(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_CREATABLE"))) == 1;
        result.editable = cursor.getInt(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_EDITABLE"))) == 1;
        result.id = cursor.getString(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_ID")));
        result.displayName = cursor.getString(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_DISPLAYNAME")));
        result.shortCut = cursor.getString(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_SHORTCUT")));
        result.searchShortCut = cursor.getString(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_SEARCH_SHORTCUT")));
        result.mask = cursor.getString(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_MASK")));
        result.maskIcon = cursor.getString(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_MASK_ICON")));
        result.quickMask = cursor.getString(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_QUICKMASK")));

        return result;
    }

    @Override
    public String getTableName() {
        // The table name is returned literally here, while the column names come from the
        // contract.
        return "ENTITYMETADATA";
    }

}
