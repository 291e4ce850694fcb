/*
 * Loads, for one record, the first related entry of each linked lookup attribute of its entity,
 * and persists the answer for offline use. The constructor resolves those attributes and puts the
 * record's key and entity on the request. beforeCommandCall turns each attribute into a relation
 * query limited to one result. When entries come back, handleResultInUI fires a linked-entity
 * lookup event for each attribute whose relation name contains a returned relation. No progress
 * indicator is shown.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.LookupEvent;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DependentDataEntryContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DependentDataQueryParcelable;
import de.velnerex.crm.module.search.parcelable.DependentDataResultContainerParcelable;
import de.velnerex.crm.module.search.parcelable.RelationConfigParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

import java.util.ArrayList;

public class LoadDependentOfflineDataCommand extends AbstractRestCommand <DependentDataResultContainerParcelable, String> {
    /**
     * Linked lookup attributes of the record's entity, resolved once at construction and used both
     * to build the query and to match the answer.
     */
    private ArrayList<AttributeMetaDataParcelable> mAmdList;


    public LoadDependentOfflineDataCommand(final AttributeContainerParcelable inAttrContainer, final String inFragmentTag) {
        super("search/v1/dependent", RestHttpRequestMethod.POST, DependentDataResultContainerParcelable.class,
                inFragmentTag);

        mAmdList = AttributeMetaDataLogicController.resolveLinkedLookupAttributeMetaData(inAttrContainer.entity);

        // The record key goes into the query string and the entity into the path.
        mQueryParams.put("pk", inAttrContainer.pk);
        mPathParams.add(inAttrContainer.entity);
    }


    @Override
    public void beforeCommandCall() {

        ArrayList<RelationConfigParcelable> relations = new ArrayList<RelationConfigParcelable>();
        for(AttributeMetaDataParcelable amd : mAmdList) {
            RelationConfigParcelable relation = new RelationConfigParcelable();
            // Limits each relation to a single result.
            relation.topCount = 1;
            relation.relationName = amd.lookupRelation;
            relation.config = AttributeMetaDataLogicController.createConfigForEntity(amd.lookupEntity, false);
            relations.add(relation);
        }

        DependentDataQueryParcelable payload = new DependentDataQueryParcelable();
        payload.relations = relations;
        mPayload = payload;
    }


    @Override
    protected void writeToOfflineStorage(final String inResultString) {
        // The parsed result, not the raw string, is persisted as an offline workspace.
        WorkSpaceLogicController.persistOfflineWorkSpace(mResultParcelable);
    }

    @Override
    protected boolean handleResultInUI() {
        if(mResultParcelable != null && mResultParcelable.entries != null
                                     && mResultParcelable.entries.size() > 0) {

            for(DependentDataEntryContainerParcelable entry : mResultParcelable.entries.values()) {
                for(String relation : entry.relations.keySet()) {
                    for(AttributeMetaDataParcelable amd : mAmdList) {
                        // Matching is by substring, and an attribute fires again for every entry
                        // and relation that matches, so one attribute can raise several events.
                        if (amd.lookupRelation.contains(relation)) {
                            LookupEvent event = new LookupEvent(amd.id, LookupEvent.Kind.RESOLVE_LINKED_ENTITY, false, mFragmentTag);
                            DefaultObservable.getInstance().handleLinkedLookupWorkSpace(event);
                        }
                    }
                }
            }
        }
        return super.handleResultInUI();
    }

    @Override
    protected boolean shouldShowProgressIndicator() {
        return false;
    }
}
