/*
 * Loads the workspace of records related to a master workspace through one relation, by a server
 * search online or from offline data. beforeCommandCall builds the query from the master workspace
 * and relation name, and only then runs the base preparation. writeToOfflineStorage files the
 * result under the queried key and the relation. executeOfflineRequest builds the dependent
 * workspace locally from the master workspace and relation.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.command.AbstractWorkSpaceCommand;
import de.velnerex.crm.module.search.parcelable.DependentWorkSpaceQueryParameterParcelable;
import de.velnerex.crm.module.search.parcelable.QueryContainerParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;

public class LoadDependentWorkSpaceCommand extends AbstractWorkSpaceCommand {
    private WorkSpaceParcelable mMasterWorkSpace;
    private RelationMetaDataParcelable mRelation;

    public LoadDependentWorkSpaceCommand(final WorkSpaceParcelable inMasterWorkSpace, final RelationMetaDataParcelable inRelation,
                                        final String inFragmentTag, final boolean inLoadNextCommandPending, final String inMetaDataEntity) {
        super("workspace/v1/search", RestHttpRequestMethod.POST, WorkSpaceParcelable.class, inFragmentTag, inLoadNextCommandPending, inMetaDataEntity);

        // The master workspace stops observing the shared observable as soon as the command is
        // created.
        DefaultObservable.getInstance().deleteObserver(inMasterWorkSpace);
        mMasterWorkSpace = inMasterWorkSpace;
        mRelation = inRelation;
    }

    @Override
    public void beforeCommandCall() {
        // A fresh config on each call asks for display names built from the result fields.
        mConfig = new ResultConfigParcelable();
        mConfig.displayNameType = ResultConfigParcelable.FieldConfigType.RESULT_FIELDS;

        mPayload = new QueryContainerParcelable(mConfig, new DependentWorkSpaceQueryParameterParcelable(mMasterWorkSpace, mRelation.relation));

        // The base preparation runs last, after mConfig and mPayload are set.
        super.beforeCommandCall();
    }

    /**
     * Stores the result under the record it was asked for (the master's current entry may have changed since) and
     * the relation, where the offline request looks it up.
     */
    @Override
    protected void writeToOfflineStorage(final String pResult) {
        WorkSpaceLogicController.replaceOfflineWorkSpace((WorkSpaceParcelable) mResultParcelable, ((QueryContainerParcelable) mPayload).parameter.pk, mRelation.relation);
        super.writeToOfflineStorage(pResult);
    }

    @Override
    public boolean executeOfflineRequest(){
        // The dependent workspace is built from offline data before the base offline handling
        // runs.
        mResultParcelable = WorkSpaceLogicController.createOfflineDependentWorkSpace(mMasterWorkSpace, mRelation);

        return super.executeOfflineRequest();
    }
}
