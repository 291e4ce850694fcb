/*
 * Stores attribute containers in the ATTRIBUTECONTAINER table through a shared singleton built on
 * DefaultDataBaseStrategy. Scalar fields map to one column each, while the status and the
 * attribute value map are stored as JSON text. Reads return stored containers followed by
 * draft-only ones from DraftDataBaseStrategy. Deletion is refused while a work-space relation
 * still references the container; after a successful delete, any work spaces that used the
 * container as lookup parent are removed and unregistered from DefaultObservable.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;

import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueBooleanParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDoubleParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueIntegerParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueTimeStampParcelable;
import de.velnerex.crm.module.entity.parcelable.StatusParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Database strategy for attribute container objects.
 */
public class AttributeContainerDataBaseStrategy extends DefaultDataBaseStrategy<AttributeContainerParcelable> {

    public static AttributeContainerDataBaseStrategy INSTANCE;

    private AttributeContainerDataBaseStrategy() {}

    /**
     * Creates the single instance on the first call. It is synchronized so that two threads making
     * the first call at the same time cannot each build one, and the private constructor forces
     * every caller through here.
     */
    public static synchronized AttributeContainerDataBaseStrategy getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AttributeContainerDataBaseStrategy();
        }
        return INSTANCE;
    }

    @Override
    public long insertOrUpdateEntry(SQLiteDatabase sqLiteDatabase, AttributeContainerParcelable object) {
        // The column count given to the base class is one higher when the value map is non-empty.
        // That is the same condition under which getContentValues adds AC_VALUES, so a null map
        // and an empty map are handled the same way.
        int numberOfColumns = object.values != null && object.values.size() > 0 ? 5 : 4;
        return super.insertOrUpdateEntry(sqLiteDatabase, object, numberOfColumns);
    }

    @Override
    public ArrayList<AttributeContainerParcelable> readEntries(SQLiteDatabase database, Predicate predicate) {
        // first take all committed entries and then all draft only ones
        ArrayList<AttributeContainerParcelable> list = super.readEntries(database, predicate);
        // The draft rows are appended after the committed rows, so callers see committed entries
        // first. predicate must not be null because its flag is read directly. Adding drafts to
        // this list compiles only because DraftParcelable is a subtype of
        // AttributeContainerParcelable. The list changed here is the one returned by the base
        // class.
        if (!predicate.usedInOfflineWsp) {
            // add the draft only objects (if normal predicate or query is requested)
            list.addAll(DraftDataBaseStrategy.getInstance().readEntries(database, predicate));
        }

        return list;
    }

    @Override
    public int deleteEntries(SQLiteDatabase database, AttributeContainerParcelable parcel, Predicate predicate) {
        // an attribute container that is explicitly used in a relation in a work space is not deleted;
        // 0 is returned in that case
        int delDataBaseEntries = 0;

        // The relation lookup uses only the container's own pk under the acPK key and ignores the
        // caller's predicate. That predicate is used only for the actual delete below.
        Condition wspAcCondition = new Condition("acPK", parcel.pk);

        // If any work-space relation row refers to this pk, nothing is deleted, no work spaces are
        // touched, and the method returns 0.
        if (RelationWspAcDataBaseStrategy.getInstance().readEntries(database, new Predicate(wspAcCondition)).size() == 0) {
            delDataBaseEntries = super.deleteEntries(database, parcel, predicate);

            // clean up all work spaces having this AC as lookup parent
            Condition wspCondition = new Condition("LOOKUP_PARENT_PK", parcel.pk);
            // Work spaces are found by LOOKUP_PARENT_PK equal to the container pk. This cleanup
            // runs whenever the relation check passed, even if the base delete removed no rows.
            List<WorkSpaceParcelable> wspList = WorkSpaceDataBaseStrategy.getInstance().readEntries(database, new Predicate(wspCondition));

            Iterator<WorkSpaceParcelable> wspIterator = wspList.iterator();
            while (wspIterator.hasNext()) {
                WorkSpaceParcelable oldWsp = wspIterator.next();
                // Each work space is deleted through the logic controller first and then removed
                // as an observer, so no stale work space stays registered after its data is gone.
                WorkSpaceLogicController.deleteWorkSpace(oldWsp);
                DefaultObservable.getInstance().deleteObserver(oldWsp); // de-register from the data observer
            }
        }

        return delDataBaseEntries;
    }

    @Override
    public AttributeContainerParcelable createDataBaseObject(SQLiteDatabase db, Cursor cursor) {
        AttributeContainerParcelable result = new AttributeContainerParcelable();

        result.pk = cursor.getString(cursor.getColumnIndex("PK"));
        result.rightPk = cursor.getString(cursor.getColumnIndex("RIGHT_PK"));
        result.entity = cursor.getString(cursor.getColumnIndex("ENTITYNAME"));
        // Flags are stored as integers. Only the value 1 reads as true; 0 or any other number
        // reads as false.
        result.writable = cursor.getInt(cursor.getColumnIndex("WRITABLE")) == 1;
        result.favorite = cursor.getInt(cursor.getColumnIndex("FAVORITE")) == 1;
        String acValuesString = cursor.getString(cursor.getColumnIndex("AC_VALUES"));
        result.updateDate = cursor.getString(cursor.getColumnIndex("UPDATE_DATE"));

        // The status column holds JSON that the helper maps back into a StatusParcelable.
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

        // define the return type of the parser
        MapType mapType = null;
        try {
            // The map type tells Jackson to build a HashMap of String keys to the abstract value
            // class. The subtypes registered above let it create the concrete value classes. The
            // same shared mapper is re-registered on every row.
            mapType = mapper.getTypeFactory().constructMapType(HashMap.class, String.class, AbstractAttributeValueParcelable.class); // attribute containers have a String as key

            // A NULL AC_VALUES column skips parsing, so result.values keeps whatever the new
            // object was built with. That is the case when the map was empty or null on write.
            if (acValuesString != null)
                result.values = mapper.readValue(acValuesString, mapType);
        } catch (Exception e) {
            // A JSON parse failure is logged together with the raw text and is not rethrown. The
            // container is still returned with its other fields set and values left unparsed.
            Log.e(getClass().getName(), "Error while trying to resolve Map from " + acValuesString, e);
        }

        return result;
    }

    @Override
    public ContentValues getContentValues(AttributeContainerParcelable attributeContainer) {
        ContentValues values = new ContentValues();

        values.put("PK", attributeContainer.pk);
        values.put("RIGHT_PK", attributeContainer.rightPk);
        values.put("ENTITYNAME", attributeContainer.entity);
        // The booleans are written through ContentValues. createDataBaseObject reads them back as
        // integers compared against 1.
        values.put("WRITABLE", attributeContainer.writable);
        values.put("FAVORITE", attributeContainer.favorite);
        values.put("UPDATE_DATE", attributeContainer.updateDate);
        values.put("STATUS", ObjectMapperHelper.INSTANCE.getMappedJson(attributeContainer.status));

        // AC_VALUES is added only for a non-empty map. For example, values = {} produces no
        // AC_VALUES entry, so the object reads back the same as one with a null map.
        if (attributeContainer.values != null && attributeContainer.values.size() > 0)
            values.put("AC_VALUES", ObjectMapperHelper.INSTANCE.getMappedJson(attributeContainer.values));

        return values;
    }

    @Override
    public String getTableName() {
        return "ATTRIBUTECONTAINER";
    }

}
