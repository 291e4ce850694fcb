/*
 * Lists the drafts stored on the device as a workspace built locally rather than by a server
 * command. loadWorkSpace reads every DraftParcelable from the database, names each from its base
 * record and workspace, flags it as offline available and passes the result to handleWorkSpace.
 * update repeats this on each UpdateDraftListEvent while the view exists. The model's
 * SingleEntryWorkSpaceResolverParcelable is held, but this loadWorkSpace never runs its command.
 */
package de.velnerex.crm.module.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.field.UpdateDraftListEvent;
import de.velnerex.crm.module.resolver.SingleEntryWorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;

import java.util.ArrayList;
import java.util.Observable;

/**
 * The drafts stored on the device, read again whenever their number changes. A row opens the draft's detail.
 */
public class DraftsLevelFragment extends WorkSpaceListLevelFragment {

    public static DraftsLevelFragment newInstance(int fragmentTagIndex) {
        WorkSpaceTableModelParcelable model = new WorkSpaceTableModelParcelable();
        model.fragmentTag = String.valueOf(fragmentTagIndex);
        model.mContextWorkSpaceResolver = new SingleEntryWorkSpaceResolverParcelable();
        DraftsLevelFragment fragment = new DraftsLevelFragment();
        fragment.setTableModel(model);
        return fragment;
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getString(R.string.mainMenuSection_drafts);
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_drafts);
    }

    /**
     * Shows the stored drafts, each with the name it has in its workspace.
     */
    @Override
    protected void loadWorkSpace() {
        WorkSpaceParcelable workSpace = new WorkSpaceParcelable(getTag());
        workSpace.metaData = new WorkSpaceMetaDataParcelable();
        workSpace.elements = new ArrayList<>();
        for (DraftParcelable draft : DatabaseManager.getInstance().readEntries(DraftParcelable.class, new Predicate())) {
            // The name is resolved again on every load from the draft's base record and base
            // workspace id, not kept from an earlier load.
            draft.displayName = AttributeContainerLogicController.resolveAttributeContainerDisplayName(draft.baseAC, draft.baseWspId);
            // Set on each draft as it is read, since every row here comes from the local database.
            draft.isOfflineAvailable = true;
            workSpace.elements.add(draft);
        }
        handleWorkSpace(workSpace);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // The getView check skips reloading when no view exists; handleWorkSpace would only store
        // the workspace anyway, because it updates rows only when mRecyclerView is set.
        if (data instanceof UpdateDraftListEvent && getView() != null) {
            loadWorkSpace();
        }
    }
}
