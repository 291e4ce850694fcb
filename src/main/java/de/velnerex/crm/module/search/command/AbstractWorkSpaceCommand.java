package de.velnerex.crm.module.search.command;

import android.os.Parcelable;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.UpdateWorkSpaceEvent;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.QueryContainerParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

import java.util.ArrayList;

/**
 * Loads a workspace (or a result a subclass turns into one) for the level mFragmentTag: the workspace is stored for
 * offline use, an offline request shows the stored copy of mOfflineWorkSpaceId, and the result goes to the level as
 * UpdateWorkSpaceEvent.
 */
public abstract class AbstractWorkSpaceCommand extends AbstractRestCommand<Parcelable, String> {

    /** The number of rows one request asks for. */
    public static final int PAGE_SIZE = 100;

    /** The result config sent with the query; a subclass may set it before beforeCommandCall runs. */
    protected ResultConfigParcelable mConfig;

    /** The id of the stored workspace an offline request shows; without one it shows an empty workspace. */
    public String mOfflineWorkSpaceId;

    /** Another command for the same level follows, so the progress indicator stays on. */
    private final boolean mLoadNextCommandPending;

    /** The entity of the workspace when the result names none. */
    private final String mMetaDataEntity;

    @SuppressWarnings("unchecked")
    public AbstractWorkSpaceCommand(String urlPath, RestHttpRequestMethod requestMethod, Class<? extends Parcelable> resultClass,
                                    String fragmentTag, boolean loadNextCommandPending, String metaDataEntity) {
        super(urlPath, requestMethod, (Class<Parcelable>) resultClass, fragmentTag);
        mLoadNextCommandPending = loadNextCommandPending;
        mMetaDataEntity = metaDataEntity;
    }

    @Override
    public void beforeCommandCall() {
        super.beforeCommandCall();
        if (mConfig == null) {
            mConfig = new ResultConfigParcelable();
        }
        if (mPayload == null) {
            mPayload = new QueryContainerParcelable(mConfig, null);
        }
        mQueryParams.put("count", String.valueOf(PAGE_SIZE));
    }

    /**
     * Replaces the stored copy of the workspace with the result.
     */
    @Override
    protected void writeToOfflineStorage(final String pResult) {
        WorkSpaceParcelable workSpace = resolveWorkSpaceResult();
        WorkSpaceParcelable stored = WorkSpaceLogicController.resolveWorkSpace(workSpace.metaData.id);
        if (stored != null) {
            WorkSpaceLogicController.deleteWorkSpace(stored);
            stored.dispose();
        }
        WorkSpaceLogicController.persistWorkSpace(workSpace);
        for (AttributeContainerParcelable element : workSpace.elements) {
            element.isOfflineAvailable = true;
        }
    }

    /**
     * Shows the stored copy of mOfflineWorkSpaceId, unless a subclass has set the result already; the
     * records of an offline result are stored, so they are available offline.
     */
    @Override
    public boolean executeOfflineRequest() {
        if (mResultParcelable == null) {
            WorkSpaceParcelable stored = mOfflineWorkSpaceId != null ? WorkSpaceLogicController.resolveWorkSpace(mOfflineWorkSpaceId) : null;
            mResultParcelable = stored != null ? stored : new WorkSpaceParcelable();
        }
        for (AttributeContainerParcelable element : resolveWorkSpaceResult().elements) {
            element.isOfflineAvailable = true;
        }
        return super.executeOfflineRequest();
    }

    @Override
    protected boolean handleResultInUI() {
        if (mResultParcelable instanceof WorkSpaceParcelable) {
            DefaultObservable.getInstance().handleUpdateWorkSpace(new UpdateWorkSpaceEvent(resolveWorkSpaceResult(), mFragmentTag));
        }
        return super.handleResultInUI();
    }

    @Override
    protected void handleProgressIndicator(final boolean showProgress) {
        if (showProgress || !mLoadNextCommandPending) {
            super.handleProgressIndicator(showProgress);
        }
    }

    /**
     * @return the result workspace with metadata, config and an element list
     */
    private WorkSpaceParcelable resolveWorkSpaceResult() {
        WorkSpaceParcelable workSpace = (WorkSpaceParcelable) mResultParcelable;
        if (workSpace.metaData == null) {
            workSpace.metaData = new WorkSpaceMetaDataParcelable(mMetaDataEntity);
        }
        if (workSpace.config == null) {
            workSpace.config = mConfig;
        }
        if (workSpace.elements == null) {
            workSpace.elements = new ArrayList<>();
        }
        return workSpace;
    }
}
