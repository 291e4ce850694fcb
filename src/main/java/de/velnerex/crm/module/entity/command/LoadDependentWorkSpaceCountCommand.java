/*
 * Posts a count query for the entries that depend on a given workspace through one named relation.
 * It publishes every count state through the shared DefaultObservable, keyed by fragment tag and
 * relation. The constructor builds the query payload. The progress hook publishes a placeholder or
 * the finished count, and the UI hook forwards the parsed server result.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.parcelable.CountResultParcelable;
import de.velnerex.crm.module.search.parcelable.DependentWorkSpaceQueryParameterParcelable;
import de.velnerex.crm.module.search.parcelable.QueryContainerParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

public class LoadDependentWorkSpaceCountCommand extends AbstractRestCommand<CountResultParcelable, String> {

    /**
     * Relation name, passed with each published count so observers can tell which relation's count
     * arrived.
     */
    private String mRelation;

    public LoadDependentWorkSpaceCountCommand(WorkSpaceParcelable workSpace, String relation, String fragmentTag) {
        super("workspace/v1/count", RestHttpRequestMethod.POST, CountResultParcelable.class, fragmentTag);
        mRelation = relation;
        ResultConfigParcelable displayNameConfig = new ResultConfigParcelable();
        displayNameConfig.displayNameType = ResultConfigParcelable.FieldConfigType.RESULT_FIELDS;

        DependentWorkSpaceQueryParameterParcelable dependentWorkSpace = new DependentWorkSpaceQueryParameterParcelable(workSpace, relation);
        // mPayload is the inherited payload field. It pairs a result config that takes display
        // names from result fields with the dependent-workspace query for this workspace and
        // relation.
        mPayload = new QueryContainerParcelable(displayNameConfig, dependentWorkSpace);
    }

    @Override
    protected boolean handleResultInUI() {
        // Forwards the parsed server result unchanged before the base class does its own result
        // handling.
        DefaultObservable.getInstance().handleWorkSpaceCount(mResultParcelable, mFragmentTag, mRelation);
        return super.handleResultInUI();
    }

    @Override
    protected void handleProgressIndicator(boolean start) {
        CountResultParcelable countResultParcelable  = new CountResultParcelable();
        // A count of -1 while the request starts tells observers the count is loading. When it
        // finishes, the result's count is copied in; a failed request has none and keeps -1.
        countResultParcelable.count = start || mResultParcelable == null ? -1 : mResultParcelable.count;
        // A fresh object is published instead of the server result, so moreData is forced to false
        // and the relation is set explicitly.
        countResultParcelable.moreData = false;
        countResultParcelable.relation = mRelation;
        DefaultObservable.getInstance().handleWorkSpaceCount(countResultParcelable, mFragmentTag, mRelation);
    }
}
