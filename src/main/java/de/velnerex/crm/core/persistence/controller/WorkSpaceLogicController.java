package de.velnerex.crm.core.persistence.controller;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;

import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Operator;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.parcelable.StatusParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerDisplayNameParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DependentDataEntryContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DependentDataResultContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.RelationWspAcParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceResultContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;

/**
 * Static helpers for work spaces kept offline: the work space row, its members in the relation
 * table with their order and display names, and the drafts that belong to it.
 */
public class WorkSpaceLogicController {

    /**
     * Work spaces created on the device for new entries carry this id prefix; the server does not
     * know them.
     */
    public static final String LOCAL_WSP_PREFIX = "LOCAL_";

    /**
     * Work spaces with a fixed id carry this prefix; they are not recovered with a new session.
     */
    public static final String STATIC_WSP_PREFIX = "STATIC_";

    public static String getOfflineWorkSpaceIdFor(String entity) {
        return LOCAL_WSP_PREFIX + entity;
    }

    public static boolean isLocal(String wspId) {
        return wspId != null && wspId.startsWith(LOCAL_WSP_PREFIX);
    }

    public static boolean isStaticWorkSpaceId(String wspId) {
        return wspId != null && wspId.startsWith(STATIC_WSP_PREFIX);
    }

    /**
     * The work space with its elements in their stored order, or null if the id is unknown.
     */
    public static WorkSpaceParcelable resolveWorkSpace(String wspId) {
        SQLiteDatabase dbContext = DatabaseManager.getInstance().openTransaction();
        WorkSpaceParcelable workSpace = DatabaseManager.getInstance().readSingleEntry(WorkSpaceParcelable.class, new Predicate(new Condition("ID", wspId)));
        if (workSpace != null) {
            workSpace.elements = resolveElements(wspId);
        }
        DatabaseManager.getInstance().closeTransaction(dbContext);
        return workSpace;
    }

    /**
     * Writes the work space row and each element with its relation and display name, in one
     * transaction. New elements are appended after the ones already stored.
     */
    public static void persistWorkSpace(WorkSpaceParcelable workSpace) {
        SQLiteDatabase dbContext = DatabaseManager.getInstance().openTransaction();
        DatabaseManager.getInstance().create(workSpace, false);
        if (workSpace.elements != null) {
            for (AttributeContainerParcelable element : workSpace.elements) {
                AttributeContainerLogicController.persistAttributeContainer(null, element, workSpace.metaData.id, element.displayName);
            }
        }
        DatabaseManager.getInstance().closeTransaction(dbContext);
    }

    /**
     * Stores the linked records of a record for offline use. The entries are keyed by the pk of
     * the record, their relations by the relation name; each relation's search result is stored
     * as a work space that replaces the one stored before for the same record and relation.
     */
    public static void persistOfflineWorkSpace(DependentDataResultContainerParcelable result) {
        if (result == null || result.entries == null) {
            return;
        }
        SQLiteDatabase dbContext = DatabaseManager.getInstance().openTransaction();
        for (Map.Entry<String, DependentDataEntryContainerParcelable> entry : result.entries.entrySet()) {
            for (Map.Entry<String, WorkSpaceResultContainerParcelable> relation : entry.getValue().relations.entrySet()) {
                WorkSpaceParcelable workSpace = new WorkSpaceParcelable(relation.getValue());
                replaceOfflineWorkSpace(workSpace, entry.getKey(), relation.getKey());
                persistWorkSpace(workSpace);
                workSpace.dispose();
            }
        }
        DatabaseManager.getInstance().closeTransaction(dbContext);
    }

    /**
     * Deletes the work spaces stored for the record and relation and keys the work space to both, so
     * that storing it replaces them.
     */
    public static void replaceOfflineWorkSpace(WorkSpaceParcelable workSpace, String parentPk, String relation) {
        for (WorkSpaceParcelable oldWorkSpace : DatabaseManager.getInstance().readEntries(WorkSpaceParcelable.class,
                lookupParentPredicate(parentPk, relation))) {
            deleteWorkSpace(oldWorkSpace);
            oldWorkSpace.dispose();
        }
        workSpace.lookupParentPk = parentPk;
        workSpace.lookupRelation = relation;
    }

    /**
     * The work space of the relation stored for the master's current entry. Without one, an empty
     * work space of the relation's slave entity.
     */
    public static WorkSpaceParcelable createOfflineDependentWorkSpace(WorkSpaceParcelable master, RelationMetaDataParcelable relation) {
        String parentPk = master.mCurrentEntry != null ? master.mCurrentEntry.pk : null;
        SQLiteDatabase dbContext = DatabaseManager.getInstance().openTransaction();
        WorkSpaceParcelable workSpace = DatabaseManager.getInstance().readSingleEntry(WorkSpaceParcelable.class,
                lookupParentPredicate(parentPk, relation.relation));
        if (workSpace != null) {
            workSpace.elements = resolveElements(workSpace.metaData.id);
        } else {
            workSpace = new WorkSpaceParcelable();
            workSpace.metaData = new WorkSpaceMetaDataParcelable(relation.slave);
            workSpace.elements = new ArrayList<>();
            workSpace.lookupParentPk = parentPk;
            workSpace.lookupRelation = relation.relation;
        }
        DatabaseManager.getInstance().closeTransaction(dbContext);
        return workSpace;
    }

    /**
     * Removes the work space row with its relations and display names; the containers stay.
     */
    public static void deleteWorkSpace(WorkSpaceParcelable workSpace) {
        SQLiteDatabase dbContext = DatabaseManager.getInstance().openTransaction();
        String wspId = workSpace.metaData.id;
        DatabaseManager.getInstance().deleteEntry(new AttributeContainerDisplayNameParcelable(), new Predicate(new Condition("wspID", wspId)), false);
        DatabaseManager.getInstance().deleteEntry(new RelationWspAcParcelable(), new Predicate(new Condition("wspID", wspId)), false);
        DatabaseManager.getInstance().deleteEntry(workSpace, new Predicate(new Condition("ID", wspId)), false);
        DatabaseManager.getInstance().closeTransaction(dbContext);
    }

    /**
     * Gives a stored relation the place after the last member of its work space.
     */
    public static void updateRelationOrder(RelationWspAcParcelable relation) {
        int order = 0;
        for (RelationWspAcParcelable member : DatabaseManager.getInstance().readEntries(RelationWspAcParcelable.class,
                new Predicate(new Condition("wspID", relation.wspId)))) {
            order = Math.max(order, member.order);
        }
        relation.order = order + 1;
        DatabaseManager.getInstance().create(relation, false);
    }

    /**
     * Takes the work space's metadata, status and, when it has one, config from the result.
     */
    public static WorkSpaceParcelable updateWspMetadata(WorkSpaceParcelable workSpace, Parcelable result) {
        WorkSpaceParcelable source = (WorkSpaceParcelable) result;
        workSpace.metaData = source.metaData;
        workSpace.status = source.status;
        if (source.config != null) {
            workSpace.config = source.config;
        }
        return workSpace;
    }

    /**
     * A draft stays as it is. Any other entry becomes a draft copy whose pk is the entry's pk with
     * the draft prefix, so saving the same entry again replaces its draft; a new entry gets a
     * generated pk.
     */
    public static DraftParcelable resolveDraft(AttributeContainerParcelable entry) {
        if (entry instanceof DraftParcelable) {
            return (DraftParcelable) entry;
        }
        DraftParcelable draft = new DraftParcelable(entry);
        draft.displayName = entry.displayName;
        draft.baseAC = entry.pk;
        draft.pk = AttributeContainerLogicController.DRAFT_PK + (entry.pk != null ? entry.pk : UUID.randomUUID().toString());
        return draft;
    }

    /**
     * The payload of a write or lookup request. The entry is a copy, so later changes to the
     * payload leave the shown entry alone.
     */
    public static WorkSpaceWriteParameterParcelable createWriteParameter(WorkSpaceParcelable workSpace, AttributeContainerParcelable entry) {
        return new WorkSpaceWriteParameterParcelable(workSpace != null ? workSpace.config : null,
                workSpace != null ? workSpace.metaData : null,
                entry != null ? new AttributeContainerParcelable(entry) : null);
    }

    public static void clearStatusMessages(AttributeContainerParcelable entry) {
        if (entry != null) {
            entry.status = new StatusParcelable();
        }
    }

    /**
     * Gives the stored work space the id the server assigned after a session recovery.
     */
    public static void updateWspId(String oldId, String newId) {
        SQLiteDatabase dbContext = DatabaseManager.getInstance().openTransaction();
        Predicate predicate = new Predicate(new Condition("ID", oldId));
        WorkSpaceParcelable workSpace = DatabaseManager.getInstance().readSingleEntry(WorkSpaceParcelable.class, predicate);
        if (workSpace != null) {
            DatabaseManager.getInstance().deleteEntry(workSpace, predicate, false);
            workSpace.metaData.id = newId;
            DatabaseManager.getInstance().create(workSpace, false);
            workSpace.dispose();
        }
        DatabaseManager.getInstance().closeTransaction(dbContext);
    }

    public static void updateRelationWspId(String oldId, String newId) {
        SQLiteDatabase dbContext = DatabaseManager.getInstance().openTransaction();
        Predicate predicate = new Predicate(new Condition("wspID", oldId));
        ArrayList<RelationWspAcParcelable> relations = DatabaseManager.getInstance().readEntries(RelationWspAcParcelable.class, predicate);
        DatabaseManager.getInstance().deleteEntry(new RelationWspAcParcelable(), predicate, false);
        for (RelationWspAcParcelable relation : relations) {
            relation.wspId = newId;
            DatabaseManager.getInstance().create(relation, false);
        }
        DatabaseManager.getInstance().closeTransaction(dbContext);
    }

    public static void updateDisplayNameWspId(String oldId, String newId) {
        SQLiteDatabase dbContext = DatabaseManager.getInstance().openTransaction();
        Predicate predicate = new Predicate(new Condition("wspID", oldId));
        ArrayList<AttributeContainerDisplayNameParcelable> displayNames = DatabaseManager.getInstance().readEntries(AttributeContainerDisplayNameParcelable.class, predicate);
        DatabaseManager.getInstance().deleteEntry(new AttributeContainerDisplayNameParcelable(), predicate, false);
        for (AttributeContainerDisplayNameParcelable displayName : displayNames) {
            displayName.wspId = newId;
            DatabaseManager.getInstance().create(displayName, false);
        }
        DatabaseManager.getInstance().closeTransaction(dbContext);
    }

    public static void updateDraftWspId(String oldId, String newId) {
        SQLiteDatabase dbContext = DatabaseManager.getInstance().openTransaction();
        for (DraftParcelable draft : DatabaseManager.getInstance().readEntries(DraftParcelable.class, new Predicate(new Condition("WSP_ID", oldId)))) {
            draft.baseWspId = newId;
            DatabaseManager.getInstance().create(draft, false);
        }
        DatabaseManager.getInstance().closeTransaction(dbContext);
    }

    private static ArrayList<AttributeContainerParcelable> resolveElements(String wspId) {
        ArrayList<RelationWspAcParcelable> relations = DatabaseManager.getInstance().readEntries(RelationWspAcParcelable.class,
                new Predicate(new Condition("wspID", wspId)));
        Collections.sort(relations, new Comparator<RelationWspAcParcelable>() {
            @Override
            public int compare(RelationWspAcParcelable first, RelationWspAcParcelable second) {
                return first.order - second.order;
            }
        });
        ArrayList<AttributeContainerParcelable> elements = new ArrayList<>();
        for (RelationWspAcParcelable relation : relations) {
            elements.add(AttributeContainerLogicController.resolveAttributeContainer(relation.acPk, wspId));
        }
        return elements;
    }

    private static Predicate lookupParentPredicate(String parentPk, String relation) {
        Condition condition = new Condition("LOOKUP_PARENT_PK", parentPk);
        condition.addOperator(new Operator(Operator.Op.AND, new Condition("LOOKUP_RELATION", relation)));
        return new Predicate(condition);
    }
}
