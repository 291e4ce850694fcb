package de.velnerex.crm.module.search;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.AbstractListLevelFragment;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.UpdateWorkSpaceEvent;
import de.velnerex.crm.module.resolver.WorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

import java.util.Observable;

/**
 * A list level showing the records of a workspace. It loads the workspace with the command of its resolver once its
 * view exists, shows every workspace posted for its tag, and opens a record on a click (openWorkSpaceAt; while
 * offline, with the special offline handling, only records available offline). Switching between offline and online
 * keeps the shown workspace.
 */
public abstract class AbstractWorkSpaceLevelFragment extends AbstractListLevelFragment<AttributeContainerParcelable> {

    protected WorkSpaceParcelable mWorkSpace;

    /**
     * @return the resolver of the shown workspace
     */
    public abstract WorkSpaceResolverParcelable getWorkSpaceResolver();

    /**
     * Opens the record at position of the workspace.
     */
    protected abstract void openWorkSpaceAt(WorkSpaceParcelable workSpace, int position);

    protected boolean useSpecialOfflineHandling() {
        return true;
    }

    @Override
    protected int getListContainerId() {
        return R.id.list_container;
    }

    @Override
    protected void resolveActionStrategy(View rootView) {
        // no actions
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DefaultObservable.getInstance().addObserver(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            loadWorkSpace();
        }
    }

    @Override
    public void onDestroy() {
        DefaultObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Runs the resolver's command for this level.
     */
    protected void loadWorkSpace() {
        WorkSpaceResolverParcelable resolver = getWorkSpaceResolver();
        resolver.mFragmentTag = getTag();
        executeCommand(resolver.getWorkSpaceCommand());
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof UpdateWorkSpaceEvent && getTag() != null
                && getTag().equals(((UpdateWorkSpaceEvent) data).getFragmentTag())) {
            handleWorkSpace(((UpdateWorkSpaceEvent) data).getWorkSpace());
        }
    }

    /**
     * Shows the loaded workspace.
     */
    protected void handleWorkSpace(WorkSpaceParcelable workSpace) {
        mWorkSpace = workSpace;
        if (mRecyclerView != null) {
            updateListContent(workSpace.elements, false);
            initFabActions(getView());
        }
    }

    /**
     * A record saved in a level above replaces its element of the workspace (SaveEntriesBuilderCommand), so the rows
     * are shown again when the list is back, where the user left them (not scrolled to the selected row).
     */
    @Override
    protected void onResumeFragment() {
        super.onResumeFragment();
        if (mWorkSpace != null && mRecyclerView != null && mListContentParcelables == mWorkSpace.elements) {
            Parcelable scrollPosition = mRecyclerView.getLayoutManager().onSaveInstanceState();
            updateListContent(mWorkSpace.elements, false);
            mRecyclerView.getLayoutManager().onRestoreInstanceState(scrollPosition);
        }
    }

    @Override
    protected int handleItemClicked(RecyclerView recyclerView, int position, View v) {
        int index = super.handleItemClicked(recyclerView, position, v);
        if (!mOfflineEnabled || !useSpecialOfflineHandling() || mWorkSpace.elements.get(index).isAvailableOffline()) {
            openWorkSpaceAt(mWorkSpace, index);
        }
        return index;
    }

    @Override
    public String getEntityName() {
        return mWorkSpace != null && mWorkSpace.metaData != null ? mWorkSpace.metaData.entity : null;
    }

    @Override
    public WorkSpaceParcelable getWorkSpace() {
        return mWorkSpace;
    }
}
