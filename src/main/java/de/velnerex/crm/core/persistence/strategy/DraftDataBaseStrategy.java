/*
 * Stores draft objects in the DRAFT table through a shared singleton built on
 * DefaultDataBaseStrategy. Each draft refers to its base container and work space by id. Besides
 * the draft's own dates and flags, it stores status, work-space configuration and the attribute
 * value map as JSON text. AttributeContainerDataBaseStrategy.readEntries calls this strategy to
 * append draft-only entries. Deletion, like for containers, is refused while a work-space relation
 * references the draft's pk.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;

import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueBooleanParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDoubleParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueIntegerParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueTimeStampParcelable;
import de.velnerex.crm.module.entity.parcelable.StatusParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceConfigParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.HashMap;

/**
 * Database strategy for draft objects.
 */
public class DraftDataBaseStrategy extends DefaultDataBaseStrategy<DraftParcelable> {

    public static DraftDataBaseStrategy INSTANCE;

    private DraftDataBaseStrategy() {}

    /**
     * The instance is created lazily on the first call. The method is synchronized so that
     * concurrent first calls share one instance.
     */
    public static synchronized DraftDataBaseStrategy getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DraftDataBaseStrategy();
        }
        return INSTANCE;
    }

    @Override
    public DraftParcelable createDataBaseObject(SQLiteDatabase db, Cursor cursor) {
        DraftParcelable result = new DraftParcelable();

        result.pk = cursor.getString(cursor.getColumnIndex("PK"));
        result.baseAC = cursor.getString(cursor.getColumnIndex("AC"));
        result.baseWspId = cursor.getString(cursor.getColumnIndex("WSP_ID"));
        result.entity = cursor.getString(cursor.getColumnIndex("ENTITYNAME"));
        result.writable = cursor.getInt(cursor.getColumnIndex("WRITABLE")) == 1;
        // WRITABLE and LOCKED are written as 1 or 0 by getContentValues. Only the value 1 reads
        // back as true.
        result.isLocked = cursor.getInt(cursor.getColumnIndex("LOCKED")) == 1;
        result.draftDate = cursor.getString(cursor.getColumnIndex("DRAFT_DATE"));
        result.updateDate = cursor.getString(cursor.getColumnIndex("UPDATE_DATE"));
        result.failureDate = cursor.getString(cursor.getColumnIndex("FAILURE_DATE"));
        // CONFIG and STATUS are JSON columns. The helper turns each one back into its parcelable
        // class.
        result.workSpaceConfig = ObjectMapperHelper.INSTANCE.getMappedParcelable(cursor.getString(cursor.getColumnIndex("CONFIG")), WorkSpaceConfigParcelable.class);
        result.status = ObjectMapperHelper.INSTANCE.getMappedParcelable(cursor.getString(cursor.getColumnIndex("STATUS")), StatusParcelable.class);

        // make sure we tell the ObjectMapper to use a defined class for de-serializaion of the values
        ObjectMapper mapper = ObjectMapperHelper.INSTANCE.OBJECT_MAPPER;

        // register classes for all child classes
        mapper.registerSubtypes(AttributeValueLookupVOParcelable.class,
                AttributeValueStringParcelable.class,
                AttributeValueBooleanParcelable.class,
                AttributeValueDataDimensionParcelable.class,
                AttributeValueDoubleParcelable.class,
                AttributeValueIntegerParcelable.class,
                AttributeValueTimeStampParcelable.class);

        // The value map is read only after the subtypes are registered on the shared mapper, so
        // polymorphic values resolve to their concrete classes.
        String acValuesString = cursor.getString(cursor.getColumnIndex("AC_VALUES"));

        // define the return type of the parser
        MapType mapType;
        try {
            mapType = mapper.getTypeFactory().constructMapType(HashMap.class, String.class, AbstractAttributeValueParcelable.class); // attribute containers have a String as key

            // A NULL column leaves result.values untouched. A null map and an empty map both end
            // up this way, because neither is written.
            if (acValuesString != null)
                result.values = mapper.readValue(acValuesString, mapType);
        } catch (Exception e) {
            // Parse errors are logged together with the raw JSON and swallowed. The draft is still
            // returned with all its other fields filled.
            Log.e(getClass().getName(), "Error while trying to resolve Map from " + acValuesString, e);
        }

        return result;
    }

    @Override
    public ContentValues getContentValues(DraftParcelable draft) {
        ContentValues result = new ContentValues();

        result.put("PK", draft.pk);
        result.put("AC", draft.baseAC);
        result.put("WSP_ID", draft.baseWspId);
        result.put("ENTITYNAME", draft.entity);
        // Booleans are converted to explicit 1 or 0 integers, which matches the comparison against
        // 1 in createDataBaseObject.
        result.put("WRITABLE", draft.writable ? 1 : 0);
        result.put("LOCKED", draft.isLocked ? 1 : 0);
        result.put("DRAFT_DATE", draft.draftDate);
        result.put("UPDATE_DATE", draft.updateDate);
        result.put("FAILURE_DATE", draft.failureDate);
        result.put("STATUS", ObjectMapperHelper.INSTANCE.getMappedJson(draft.status));
        result.put("CONFIG", ObjectMapperHelper.INSTANCE.getMappedJson(draft.workSpaceConfig));

        // AC_VALUES is omitted for a null or empty map, the same rule the attribute container
        // strategy uses.
        if (draft.values != null && draft.values.size() > 0) {
            result.put("AC_VALUES", ObjectMapperHelper.INSTANCE.getMappedJson(draft.values));
        }

        return result;
    }

    @Override
    public String getTableName() {
        return "DRAFT";
    }

    @Override
    public int deleteEntries(SQLiteDatabase database, DraftParcelable draft, Predicate predicate) {
        // a draft that is explicitly used in a relation in a work space is not deleted;
        // 0 is returned in that case
        int delDataBaseEntries = 0;

        // The check uses the same acPK key in the relation table as for attribute containers, but
        // with the draft's pk.
        Condition wspAcCondition = new Condition("acPK", draft.pk);

        // Only drafts with no work-space relation are deleted. Unlike container deletion, no work
        // spaces are cleaned up afterwards. If the draft is referenced, the method returns 0.
        if (RelationWspAcDataBaseStrategy.getInstance().readEntries(database, new Predicate(wspAcCondition)).size() == 0) {
            delDataBaseEntries = super.deleteEntries(database, draft, predicate);
        }

        return delDataBaseEntries;
    }

}
