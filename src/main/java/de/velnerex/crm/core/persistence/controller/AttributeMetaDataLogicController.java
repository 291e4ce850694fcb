/*
 * Queries stored attribute metadata by ID, by entity or by plain SQL conditions built from
 * AttributeMetaDataContract column names. It also derives an entity's attribute list by parsing
 * the entity's mask, which it gets through EntityMetaDataLogicController. The editability checks
 * reuse the per-entity list and each metadata entry's isReadOnly(false).
 */
package de.velnerex.crm.core.persistence.controller;

import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.contract.AttributeMetaDataContract;
import de.velnerex.crm.core.persistence.contract.EntityMetadataContract;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.session.parcelable.mask.AppMaskParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeType;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.List;

public class AttributeMetaDataLogicController {

    public AttributeMetaDataLogicController() {
    }

    /**
     * Returns the single row whose ID column equals AM_ID, or whatever readSingleEntry returns
     * when no row matches.
     */
    public static AttributeMetaDataParcelable resolveAttributeMetaData(String AM_ID) {
        Predicate predicate = new Predicate(new Condition(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_ID"),
                AM_ID));
        return DatabaseManager.getInstance().readSingleEntry(AttributeMetaDataParcelable.class,
                predicate);
    }

    public static ArrayList<AttributeMetaDataParcelable> resolveAttributeMetaDataListFor(String entity) {
        Predicate predicate = new Predicate(new Condition(
                AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_ENTITYNAME"), entity));
        return DatabaseManager.getInstance().readEntries(
                AttributeMetaDataParcelable.class, predicate);
    }

    /**
     * Selects the entity's lookup fields whose lookup entity has a row in the entity metadata
     * table, using a subquery on that table's ID column.
     */
    public static ArrayList<AttributeMetaDataParcelable> resolveLinkedLookupAttributeMetaData(String entity) {
        Predicate predicate = new Predicate();
        // quotes in the entity name are doubled so it stays inside the SQL string literal
        predicate.setPlainSql(
                AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_ENTITYNAME") + " = '"
                        + (entity != null ? entity.replace("'", "''") : null)
                        + "' AND " +
                AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_TYPE") +
                        " = '"
                        + AttributeType.LOOKUP_FIELD.name()
                        + "' AND " +
                AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_LOOKUP_ENTITY") +
                        " IN (SELECT "
                        +
                        EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_ID")
                        +
                        " FROM "
                        +
                        EntityMetadataContract.TABLE_NAME_EMD
                        + ")");
        return DatabaseManager.getInstance().readEntries(
                AttributeMetaDataParcelable.class, predicate);
    }

    /**
     * Matches any lookup entity that contains "Keytab" anywhere in its name. SQLite LIKE ignores
     * case for ASCII letters by default, so "keytab" matches too.
     */
    public static ArrayList<AttributeMetaDataParcelable> resolveLookupKeyRanges() {
        Predicate predicate = new Predicate();
        predicate.setPlainSql(
            AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_LOOKUP_ENTITY") +
                " like '%Keytab%'");
        return DatabaseManager.getInstance().readEntries(
            AttributeMetaDataParcelable.class, predicate);
    }

    /**
     * Picks the regular mask or the quick mask of the entity and maps that string into an
     * AppMaskParcelable to read its attribute names. Returns an empty list when the entity is
     * unknown or has no such mask.
     */
    public static List<String> resolveAttributeNamesFor(String entity, boolean isQuickEntry) {
        // A null retained fragment makes the entity lookup read from the database every time
        // instead of using a cache.
        String mask = EntityMetaDataLogicController.resolveMask(isQuickEntry, EntityMetaDataLogicController.resolveEntityMetaData(null, entity));
        if (mask == null) {
            return new ArrayList<>();
        }
        return ObjectMapperHelper.INSTANCE.getMappedParcelable(mask,
                AppMaskParcelable.class).getAttributeNames();
    }

    /**
     * The result config lists exactly the attributes of the chosen mask as its additional fields.
     */
    public static ResultConfigParcelable createConfigForEntity(String entity, boolean isQuickEntry) {
        ResultConfigParcelable config = new ResultConfigParcelable();
        config.additionalFields = resolveAttributeNamesFor(entity, isQuickEntry);
        return config;
    }

    /**
     * Returns true on the first attribute of the entity that is not read-only. An entity with no
     * metadata rows returns false.
     */
    public static boolean hasEditableFields(String entity) {
        List<AttributeMetaDataParcelable> attributeMetaDataParcelables = resolveAttributeMetaDataListFor(entity);
        for (AttributeMetaDataParcelable attributeMetaDataParcelable : attributeMetaDataParcelables) {
            if (!attributeMetaDataParcelable.isReadOnly(false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The attribute must both belong to this entity and not be read-only. AM_ID must be non-null,
     * because equals is called on it.
     */
    public static boolean isFieldEditable(String entity, String AM_ID) {
        List<AttributeMetaDataParcelable> attributeMetaDataParcelables = resolveAttributeMetaDataListFor(entity);
        for (AttributeMetaDataParcelable attributeMetaDataParcelable : attributeMetaDataParcelables) {
            if (AM_ID.equals(attributeMetaDataParcelable.id) && !attributeMetaDataParcelable.isReadOnly(false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assumes the attribute exists, because the metadata returned by resolveAttributeMetaData is
     * dereferenced without a null check.
     */
    public static boolean shouldDisplayLookupSymbol(String AM_ID) {
        return resolveAttributeMetaData(AM_ID).displayLookupSymbol;
    }
}
