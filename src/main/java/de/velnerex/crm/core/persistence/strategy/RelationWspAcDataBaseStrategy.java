/*
 * Maps RelationWspAcParcelable to rows of RELATION_WSP_AC and back. WorkSpaceLogicController reads
 * these rows by wspID to rebuild a work space's element list, and deletes them together with the
 * work space.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.module.search.parcelable.RelationWspAcParcelable;

/**
 * Database strategy for the membership of attribute containers in work spaces. One row per
 * container and work space; REL_ORDER is the container's place in the work space.
 */
public class RelationWspAcDataBaseStrategy extends DefaultDataBaseStrategy<RelationWspAcParcelable> {

    public static RelationWspAcDataBaseStrategy INSTANCE;

    private RelationWspAcDataBaseStrategy() {}

    /**
     * Creates the single instance lazily on first use. The method is synchronized so that
     * concurrent first calls still get one instance.
     */
    public static synchronized RelationWspAcDataBaseStrategy getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RelationWspAcDataBaseStrategy();
        }
        return INSTANCE;
    }

    @Override
    public RelationWspAcParcelable createDataBaseObject(SQLiteDatabase db, Cursor cursor) {
        RelationWspAcParcelable result = new RelationWspAcParcelable();
        result.acPk = cursor.getString(cursor.getColumnIndex("acPK"));
        result.wspId = cursor.getString(cursor.getColumnIndex("wspID"));
        // resolveElements sorts by this value. updateRelationOrder sets it one past the highest in
        // the work space, so members with orders 1, 2 and 5 give the next one 6.
        result.order = cursor.getInt(cursor.getColumnIndex("REL_ORDER"));
        return result;
    }

    @Override
    public ContentValues getContentValues(RelationWspAcParcelable relation) {
        // updateRelationWspId reads the rows, deletes them and writes these values again with the
        // new wspID. acPK and REL_ORDER stay the same.
        ContentValues result = new ContentValues();
        result.put("acPK", relation.acPk);
        result.put("wspID", relation.wspId);
        result.put("REL_ORDER", relation.order);
        return result;
    }

    @Override
    public String getTableName() {
        return "RELATION_WSP_AC";
    }
}
