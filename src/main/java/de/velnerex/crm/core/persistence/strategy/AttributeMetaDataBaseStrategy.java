/*
 * Converts attribute metadata to table rows and back through the table's column contract. Single
 * writes use getContentValues. Bulk inserts use getRawValues, which yields the same five values in
 * contract column order. Reads rebuild the object from its JSON column and add the entity name
 * from its own column.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.persistence.contract.AttributeMetaDataContract;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.io.Serializable;

/**
 * Database strategy for attribute metadata. The whole object is stored as JSON; id, entity, type
 * and lookup entity are columns of their own for queries. The entity name is not part of the JSON,
 * so it is read back from its column.
 */
public class AttributeMetaDataBaseStrategy extends DefaultDataBaseStrategy<AttributeMetaDataParcelable> {

    public static AttributeMetaDataBaseStrategy INSTANCE;

    private AttributeMetaDataBaseStrategy() {}

    /**
     * Creates the single instance lazily on first use. The method is synchronized so that
     * concurrent first calls still get one instance.
     */
    public static synchronized AttributeMetaDataBaseStrategy getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AttributeMetaDataBaseStrategy();
        }
        return INSTANCE;
    }

    /**
     * getRawValues is the only override among the strategies shown, so this table is the one among
     * them that supports the bulk path. The other tables throw UnsupportedOperationException
     * there.
     */
    @Override
    public Serializable[] getRawValues(AttributeMetaDataParcelable object) {
        // Same order as the columns of AttributeMetaDataContract.
        return new Serializable[]{object.id, object.entityName, object._type, object.lookupEntity, ObjectMapperHelper.INSTANCE.getMappedJson(object)};
    }

    /**
     * Column names come from the contract instead of literals. This keeps single writes aligned
     * with the column order that getRawValues relies on.
     */
    @Override
    public ContentValues getContentValues(AttributeMetaDataParcelable attributeMetaData) {
        ContentValues result = new ContentValues();
        result.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_ID"), attributeMetaData.id);
        result.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_ENTITYNAME"), attributeMetaData.entityName);
        result.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_TYPE"), attributeMetaData._type);
        result.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_LOOKUP_ENTITY"), attributeMetaData.lookupEntity);
        result.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_JSON"), ObjectMapperHelper.INSTANCE.getMappedJson(attributeMetaData));
        return result;
    }

    @Override
    public AttributeMetaDataParcelable createDataBaseObject(SQLiteDatabase db, Cursor cursor) {
        // Id, type and lookup entity are taken from the JSON. Their columns therefore serve only
        // to select rows and are never read back here.
        AttributeMetaDataParcelable result = ObjectMapperHelper.INSTANCE.getMappedParcelable(
                cursor.getString(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_JSON"))),
                AttributeMetaDataParcelable.class);
        // Only the entity name is read from its column. It is set after mapping so that the JSON
        // cannot leave it unset.
        result.entityName = cursor.getString(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_ENTITYNAME")));
        return result;
    }

    @Override
    public String getTableName() {
        return AttributeMetaDataContract.TABLE_NAME_AMD;
    }
}
