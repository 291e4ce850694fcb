/*
 * Reads, writes and deletes attribute containers, the rows that link them to workspaces, and their
 * per-workspace display names, all through the shared DatabaseManager singleton. Multi-table
 * writes and deletes are wrapped between openTransaction and closeTransaction on the returned
 * database. A PK that starts with the draft prefix is read as a DraftParcelable, and the draft,
 * validity and quick-entry checks build on that distinction. Offline default values are derived
 * from attribute metadata, so that controller's data must already be stored.
 */
package de.velnerex.crm.core.persistence.controller;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.contract.AttributeContainerContract;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Operator;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueBooleanParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDoubleParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueIntegerParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLongParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueTimeStampParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupVOParcelable;
import de.velnerex.crm.module.entity.parcelable.StatusMessageParcelable;
import de.velnerex.crm.module.entity.parcelable.UpdateConflictMessageParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerDisplayNameParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.RelationWspAcParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeType;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttributeContainerLogicController {
    /**
     * A PK starting with this prefix is mapped into DraftParcelable by resolveAttributeContainer,
     * and isDraft later detects the draft by that class.
     */
    public static final String DRAFT_PK = "Draft_";

    public AttributeContainerLogicController() {
    }


    /**
     * Only containers whose AC_VALUES column is non-null are returned, so rows stored without
     * values are left out.
     */
    public static ArrayList<AttributeContainerParcelable> resolveAllFullAttributeContainer() {
        Predicate containerPredicate = new Predicate();
        containerPredicate.setPlainSql(AttributeContainerContract.AttributeContainerEntry.COLUMN_NAME_VALUES + " IS NOT NULL");

        return DatabaseManager.getInstance().readEntries(
                AttributeContainerParcelable.class,
                containerPredicate);
    }


    /**
     * The PK prefix picks the class the row is mapped into. When wspId is given, displayName is
     * replaced by the name stored for that workspace, which is null if no such row exists. Returns
     * null when no container row has this PK.
     */
    public static AttributeContainerParcelable resolveAttributeContainer(String attributeContainerId, String wspId) {
        // attributeContainerId must be non-null, because startsWith is called on it below.
        Predicate containerPredicate = new Predicate(new Condition(AttributeContainerContract.AttributeContainerEntry.COLUMN_NAME_PK, attributeContainerId));
        AttributeContainerParcelable container = DatabaseManager.getInstance().readSingleEntry(
                attributeContainerId.startsWith(DRAFT_PK)
                        ? DraftParcelable.class
                        : AttributeContainerParcelable.class,
                containerPredicate);
        if (container != null && wspId != null) {
            container.displayName = resolveAttributeContainerDisplayName(attributeContainerId, wspId);
        }

        return container;
    }

    /**
     * Finds the display-name row matching both the container PK and the workspace ID, and returns
     * its name. The result is null when no row has that pair.
     */
    public static String resolveAttributeContainerDisplayName(String attributeContainerId, String wspId) {
        Condition acPkCondition = new Condition("acPK", attributeContainerId);
        Condition wspIdCondition = new Condition("wspID", wspId);
        // Attaching the AND operator to the PK condition makes the single predicate require both
        // columns to match.
        acPkCondition.addOperator(new Operator(Operator.Op.AND, wspIdCondition));
        AttributeContainerDisplayNameParcelable attributeContainerDisplayName = DatabaseManager.getInstance()
                .readSingleEntry(
                        AttributeContainerDisplayNameParcelable.class,
                        new Predicate(acPkCondition));
        if (attributeContainerDisplayName != null) {
            return attributeContainerDisplayName.displayName;
        }
        return null;
    }

    /**
     * Returns every relation row for the container, one per workspace it is linked to.
     */
    public static ArrayList<RelationWspAcParcelable> resolveWspIDsFor(String attributeContainerId) {
        Predicate containerPredicate = new Predicate(new Condition("acPK", attributeContainerId));
        return DatabaseManager.getInstance().readEntries(RelationWspAcParcelable.class, containerPredicate);
    }

    /**
     * Inside one transaction, stores the container row, and when wspId is given also stores its
     * workspace relation and its display name for that workspace. With a null wspId only the
     * container row is written.
     */
    public static void persistAttributeContainer(Activity activity, AttributeContainerParcelable attributeContainerParcelable, String wspId, String _displayName) {
        SQLiteDatabase dbContext = DatabaseManager.getInstance().openTransaction();
        DatabaseManager.getInstance().create(attributeContainerParcelable, false);
        if (wspId != null) {
            RelationWspAcParcelable relationWspAcParcelable = new RelationWspAcParcelable();
            relationWspAcParcelable.acPk = attributeContainerParcelable.pk;
            relationWspAcParcelable.wspId = wspId;
            Condition acPkWorkspaceIdCondition = new Condition("acPK", attributeContainerParcelable.pk);
            acPkWorkspaceIdCondition.addOperator(new Operator(Operator.Op.AND, new Condition("wspID", wspId)));
            // An existing relation for this pair is looked up first, so that re-saving keeps its
            // position in the workspace instead of resetting it.
            RelationWspAcParcelable existRelationWspAc = DatabaseManager.getInstance().readSingleEntry(RelationWspAcParcelable.class,
                    new Predicate(acPkWorkspaceIdCondition));
            if (existRelationWspAc != null) {
                relationWspAcParcelable.order = existRelationWspAc.order;
            }
            DatabaseManager.getInstance().create(relationWspAcParcelable, false);
            // The relation order is recalculated only for a newly linked container. This runs
            // after create, so the new relation has already been written.
            if (existRelationWspAc == null) {
                WorkSpaceLogicController.updateRelationOrder(relationWspAcParcelable);
            }

            AttributeContainerDisplayNameParcelable displayNameParcelable = new AttributeContainerDisplayNameParcelable();
            displayNameParcelable.acPk = attributeContainerParcelable.pk;
            displayNameParcelable.wspId = wspId;
            // The display name stored for the workspace is taken from the container itself, not
            // from the _displayName parameter.
            displayNameParcelable.displayName = attributeContainerParcelable.displayName;
            DatabaseManager.getInstance().create(displayNameParcelable, false);
        }
        DatabaseManager.getInstance().closeTransaction(dbContext);
    }

    /**
     * Builds an empty value object for each attribute named in the entity's mask, using the quick
     * mask for a new quick entry, and keys it by attribute ID. The attribute type chooses the
     * value class, and access flags come from the metadata. Returns an empty map when the entity
     * has no mask.
     */
    public static Map<String, AbstractAttributeValueParcelable> createOfflineDefaultValues(String entityname, AttributeContainerParcelable attributeContainerParcelable) {
        Map<String, AbstractAttributeValueParcelable> valueMap = new HashMap<>();

        SQLiteDatabase dbContext = DatabaseManager.getInstance().openTransaction();

        for (String attributeId : AttributeMetaDataLogicController.resolveAttributeNamesFor(entityname, isQuickEntry(attributeContainerParcelable))) {
            AttributeMetaDataParcelable metaDataParcelable = AttributeMetaDataLogicController.resolveAttributeMetaData(attributeId);
            AbstractAttributeValueParcelable avP;
            // AttributeType.valueOf throws IllegalArgumentException if _type does not exactly
            // match a constant name. A type that matches a constant but has no case here falls to
            // default.
            switch (AttributeType.valueOf(metaDataParcelable._type)) {
                // Putting default first does not change matching, because Java still checks every
                // case label; unlisted types get a string value.
                default:
                    avP = new AttributeValueStringParcelable();
                    break;
                case INTEGER_TEXT_FIELD:
                    avP = new AttributeValueIntegerParcelable();
                    break;
                case LONG_TEXT_FIELD:
                    avP = new AttributeValueLongParcelable();
                    break;
                case DECIMAL_FIELD:
                    avP = new AttributeValueDoubleParcelable();
                    break;
                case DATE_TEXT_FIELD:
                case SPLITTED_DATE_TIME_FIELD:
                    avP = new AttributeValueTimeStampParcelable();
                    break;
                case LOOKUP_FIELD:
                    avP = new AttributeValueLookupVOParcelable();
                    // A lookup starts with the key from handleLookupPk and empty strings for its
                    // other two fields. For a metadata entry with emptyKeyAllowed set and
                    // numericLookup off, the key is "#EMPTY-KEY#".
                    avP.value = new LookupVOParcelable(handleLookupPk(metaDataParcelable), "", "");
                    break;
                case IMAGE_SELECTION_FIELD:
                    avP = new AttributeValueDataDimensionParcelable();
                    break;
                case JCHECK_BOX:
                case JRADIO_BUTTON:
                    avP = new AttributeValueBooleanParcelable();
                    break;
            }
            // isReadOnly(false) is the same check hasEditableFields uses, so a field counted there
            // as editable starts writable here.
            avP.writable = !metaDataParcelable.isReadOnly(false);
            avP.readable = metaDataParcelable.readable;
            valueMap.put(attributeId, avP);
        }
        DatabaseManager.getInstance().closeTransaction(dbContext);
        return valueMap;
    }

    public static boolean isDraft(AttributeContainerParcelable attributeContainerParcelable) {
        return (attributeContainerParcelable instanceof DraftParcelable);
    }

    /**
     * Returns false when the container's own status or the status of any of its values reports
     * invalid. A null container, a null status, a null value map or a null entry all count as
     * valid, so null input yields true.
     */
    public static boolean isValid(AttributeContainerParcelable attributeContainerParcelable) {
        if (attributeContainerParcelable != null && attributeContainerParcelable.status != null
                && !attributeContainerParcelable.status.isValid()) {
            return false;
        }
        if (attributeContainerParcelable != null && attributeContainerParcelable.values != null) {
            for (Map.Entry<String, AbstractAttributeValueParcelable> entry : attributeContainerParcelable.values.entrySet()) {
                AbstractAttributeValueParcelable parcelable = entry.getValue();
                if (parcelable != null && parcelable.status != null && !parcelable.status.isValid()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only a draft can be a new entry. For a draft with no baseAC, an empty draftDate makes it
     * new, and so does an invalid status even when a date is set.
     */
    public static boolean isNewEntry(AttributeContainerParcelable attributeContainerParcelable) {
        boolean _isNewEntry = false;
        if (isDraft(attributeContainerParcelable)) {
            DraftParcelable draftParcelable = (DraftParcelable) attributeContainerParcelable;
            _isNewEntry = (draftParcelable.baseAC == null && (Utilities.isEmpty(draftParcelable.draftDate) || !isValid(draftParcelable)));
        }
        return _isNewEntry;
    }

    /**
     * The entity null check comes before isQuickEntryEntity, which would throw on a null name.
     */
    public static boolean isQuickEntry(AttributeContainerParcelable attributeContainerParcelable) {
        return isNewEntry(attributeContainerParcelable) && attributeContainerParcelable.entity != null && isQuickEntryEntity(attributeContainerParcelable.entity);
    }

    /**
     * entityname must be non-null, because equals is called on it. The match is exact and
     * case-sensitive, so "customer" returns false.
     */
    public static boolean isQuickEntryEntity(String entityname) {
        return entityname.equals("ContactPerson") || entityname.equals("Customer");
    }

    /**
     * Removes the display names and relations for every workspace, since these predicates match
     * only the PK, and then removes the draft row, all in one transaction.
     */
    public static void deleteDraft(String attributeContainerId) {
        SQLiteDatabase dbContext = DatabaseManager.getInstance().openTransaction();
        Predicate acPredicate = new Predicate(new Condition("acPK", attributeContainerId));
        DatabaseManager.getInstance().deleteEntry(new AttributeContainerDisplayNameParcelable(), acPredicate, false);

        Predicate relationWorkSpacePredicate = new Predicate(new Condition("acPK", attributeContainerId));
        DatabaseManager.getInstance().deleteEntry(new RelationWspAcParcelable(), relationWorkSpacePredicate, false);

        Predicate draftPredicate = new Predicate(new Condition(AttributeContainerContract.AttributeContainerEntry.COLUMN_NAME_PK, attributeContainerId));

        DatabaseManager.getInstance().deleteEntry(new DraftParcelable(), draftPredicate, false);
        DatabaseManager.getInstance().closeTransaction(dbContext);
    }

    /**
     * Removes only this workspace's display name and relation, but deletes the container row by PK
     * whatever other workspaces still link to it. Returns the count that deleteEntry reports for
     * the container row.
     */
    public static int deleteAttributeContainer(AttributeContainerParcelable attributeContainerParcelable, String wspId, boolean useTransaction) {
        SQLiteDatabase dbContext = null;
        // When useTransaction is false, no transaction is opened or closed here, so the caller's
        // transaction, if any, covers these deletes.
        if (useTransaction) {
            dbContext = DatabaseManager.getInstance().openTransaction();
        }

        Condition acPkWorkspaceIdCondition = new Condition("acPK",
                attributeContainerParcelable.pk);
        acPkWorkspaceIdCondition.addOperator(new Operator(Operator.Op.AND, new Condition("wspID", wspId)));
        DatabaseManager.getInstance().deleteEntry(new AttributeContainerDisplayNameParcelable(), new Predicate(acPkWorkspaceIdCondition), false);

        acPkWorkspaceIdCondition = new Condition("acPK", attributeContainerParcelable.pk);
        acPkWorkspaceIdCondition.addOperator(new Operator(Operator.Op.AND, new Condition("wspID", wspId)));
        DatabaseManager.getInstance().deleteEntry(new RelationWspAcParcelable(), new Predicate(acPkWorkspaceIdCondition), false);

        int rows = DatabaseManager.getInstance().deleteEntry(attributeContainerParcelable,
                new Predicate(new Condition(AttributeContainerContract.AttributeContainerEntry.COLUMN_NAME_PK, attributeContainerParcelable.pk)), false);

        if (useTransaction && dbContext != null) {
            DatabaseManager.getInstance().closeTransaction(dbContext);
        }
        return rows;
    }

    public static String handleLookupPk(AttributeMetaDataParcelable attributeMetaDataParcelable) {
        // Returns "" when the metadata is null or an empty key is not allowed. Otherwise it
        // returns "#EMPTY-KEY-NUM#" for a numeric lookup and "#EMPTY-KEY#" for any other.
        return attributeMetaDataParcelable == null || !attributeMetaDataParcelable.emptyKeyAllowed ? "" : (attributeMetaDataParcelable.numericLookup ? "#EMPTY-KEY-NUM#" : "#EMPTY-KEY#");
    }

    /**
     * Returns true as soon as one status message is an UpdateConflictMessageParcelable. A missing
     * container, status or message list gives false.
     */
    public static boolean hasUpdateConflict(AttributeContainerParcelable attributeContainerParcelable) {
        boolean updateConflict = false;
        if (attributeContainerParcelable != null && attributeContainerParcelable.status != null && attributeContainerParcelable.status.messages != null) {
            for (StatusMessageParcelable messageParcelable : attributeContainerParcelable.status.messages) {
                if (messageParcelable instanceof UpdateConflictMessageParcelable) {
                    updateConflict = true;
                    break;
                }
            }
        }
        return updateConflict;
    }

}
