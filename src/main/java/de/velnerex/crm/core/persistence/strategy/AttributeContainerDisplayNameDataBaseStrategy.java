/*
 * Maps AttributeContainerDisplayNameParcelable to rows of AC_DISPLAYNAME and back, one row per
 * container pk and work space id. WorkSpaceLogicController deletes these rows by wspID when a work
 * space is removed, and rewrites them with a new wspID when the work space gets a new id.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.module.search.parcelable.AttributeContainerDisplayNameParcelable;

/**
 * Database strategy for the display name an attribute container has in one work space.
 */
public class AttributeContainerDisplayNameDataBaseStrategy extends DefaultDataBaseStrategy<AttributeContainerDisplayNameParcelable> {

    public static AttributeContainerDisplayNameDataBaseStrategy INSTANCE;

    private AttributeContainerDisplayNameDataBaseStrategy() {}

    /**
     * Creates the single instance lazily on first use. The method is synchronized so that
     * concurrent first calls still get one instance.
     */
    public static synchronized AttributeContainerDisplayNameDataBaseStrategy getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AttributeContainerDisplayNameDataBaseStrategy();
        }
        return INSTANCE;
    }

    @Override
    public AttributeContainerDisplayNameParcelable createDataBaseObject(SQLiteDatabase db, Cursor cursor) {
        // Columns are looked up by name, so their position in the table does not matter.
        AttributeContainerDisplayNameParcelable result = new AttributeContainerDisplayNameParcelable();
        result.acPk = cursor.getString(cursor.getColumnIndex("acPK"));
        result.wspId = cursor.getString(cursor.getColumnIndex("wspID"));
        result.displayName = cursor.getString(cursor.getColumnIndex("DISPLAYNAME"));
        return result;
    }

    @Override
    public ContentValues getContentValues(AttributeContainerDisplayNameParcelable displayName) {
        // These column names must match the ones read in createDataBaseObject. Otherwise a written
        // row would not read back into the same fields.
        ContentValues result = new ContentValues();
        result.put("acPK", displayName.acPk);
        result.put("wspID", displayName.wspId);
        result.put("DISPLAYNAME", displayName.displayName);
        return result;
    }

    @Override
    public String getTableName() {
        return "AC_DISPLAYNAME";
    }
}
