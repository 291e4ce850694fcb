/*
 * Stores a work space as one WORKSPACE row, keyed by its metadata id, with its metadata, config
 * and status as JSON. Two lookup columns link a dependent work space to its parent record's pk and
 * relation name. WorkSpaceLogicController combines these rows with the relation table to rebuild
 * full work spaces.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.module.entity.parcelable.StatusParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

/**
 * Database strategy for work spaces. Metadata, config and status are stored as JSON; the elements
 * are not stored here but in the relation table, so a work space is read back without them.
 */
public class WorkSpaceDataBaseStrategy extends DefaultDataBaseStrategy<WorkSpaceParcelable> {

    public static WorkSpaceDataBaseStrategy INSTANCE;

    private WorkSpaceDataBaseStrategy() {}

    /**
     * Creates the single instance lazily on first use. The method is synchronized so that
     * concurrent first calls still get one instance.
     */
    public static synchronized WorkSpaceDataBaseStrategy getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WorkSpaceDataBaseStrategy();
        }
        return INSTANCE;
    }

    /**
     * The work space is built with the no-arg constructor, so it observes DefaultObservable.
     */
    @Override
    public WorkSpaceParcelable createDataBaseObject(SQLiteDatabase db, Cursor cursor) {
        WorkSpaceParcelable result = new WorkSpaceParcelable();
        // Each JSON column is mapped back through ObjectMapperHelper. The elements stay unset, so
        // resolveWorkSpace and createOfflineDependentWorkSpace fill them afterwards from the
        // relation table.
        result.metaData = ObjectMapperHelper.INSTANCE.getMappedParcelable(cursor.getString(cursor.getColumnIndex("METADATA")), WorkSpaceMetaDataParcelable.class);
        result.config = ObjectMapperHelper.INSTANCE.getMappedParcelable(cursor.getString(cursor.getColumnIndex("CONFIG")), ResultConfigParcelable.class);
        result.status = ObjectMapperHelper.INSTANCE.getMappedParcelable(cursor.getString(cursor.getColumnIndex("STATUS")), StatusParcelable.class);
        // lookupParentPredicate in WorkSpaceLogicController matches on these two columns. That is
        // how the work space stored for a record and relation is found and replaced.
        result.lookupParentPk = cursor.getString(cursor.getColumnIndex("LOOKUP_PARENT_PK"));
        result.lookupRelation = cursor.getString(cursor.getColumnIndex("LOOKUP_RELATION"));
        return result;
    }

    @Override
    public ContentValues getContentValues(WorkSpaceParcelable workSpace) {
        ContentValues result = new ContentValues();
        // Reads metaData.id, so metaData must be set before a write. updateWspId changes the id by
        // deleting the old row, setting metaData.id and writing the row again.
        result.put("ID", workSpace.metaData.id);
        result.put("LOOKUP_PARENT_PK", workSpace.lookupParentPk);
        result.put("LOOKUP_RELATION", workSpace.lookupRelation);
        // Metadata, config and status are each serialized as the object holds them.
        // updateWspMetadata keeps the previous config when the server result has none.
        result.put("METADATA", ObjectMapperHelper.INSTANCE.getMappedJson(workSpace.metaData));
        result.put("CONFIG", ObjectMapperHelper.INSTANCE.getMappedJson(workSpace.config));
        result.put("STATUS", ObjectMapperHelper.INSTANCE.getMappedJson(workSpace.status));
        return result;
    }

    @Override
    public String getTableName() {
        return "WORKSPACE";
    }
}
