package de.velnerex.crm.module.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.action.CreateNewEntryInWspAction;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.strategy.AbstractEntryActionStrategy;
import de.velnerex.crm.core.level.command.OpenEntityLevelCommand;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.command.DocumentMetaDataCommand;
import de.velnerex.crm.module.resolver.WorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The workspace list of one entity as its table model describes it: the model's resolver loads the workspace, and a
 * row opens that record's detail level in the same container. With isAutoOpen the record at the model's
 * selectedIndex opens as soon as the workspace is loaded.
 */
public class WorkSpaceListLevelFragment extends AbstractWorkSpaceLevelFragment {

    public WorkSpaceTableModelParcelable mWorkSpaceTableModel;

    /** Whether the record at selectedIndex opens when the next workspace arrives. */
    private boolean mOpenSelected;

    public static WorkSpaceListLevelFragment newInstance(WorkSpaceTableModelParcelable workSpaceTableModel) {
        WorkSpaceListLevelFragment fragment = new WorkSpaceListLevelFragment();
        fragment.setTableModel(workSpaceTableModel);
        return fragment;
    }

    /**
     * Puts the model into the arguments; it is also set at once, as the tabs may ask for the name before onCreate,
     * e.g. when two containers open at once.
     */
    protected void setTableModel(WorkSpaceTableModelParcelable workSpaceTableModel) {
        Bundle args = new Bundle();
        args.putParcelable("workSpaceTableModel", workSpaceTableModel);
        args.putString("fragmentTag", workSpaceTableModel.fragmentTag);
        args.putInt("selectedListIndex", workSpaceTableModel.selectedIndex);
        setArguments(args);
        mWorkSpaceTableModel = workSpaceTableModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mWorkSpaceTableModel = getArguments().getParcelable("workSpaceTableModel");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        getWorkSpaceResolver().dispose();
        super.onDestroy();
    }

    @Override
    public String getDisplayName(Context context) {
        return mWorkSpaceTableModel.displayName;
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return Utilities.resolveDrawable(context, mWorkSpaceTableModel.drawableId);
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.ENTITY;
    }

    /**
     * A workspace that allows inserts offers a new entry in it.
     */
    @Override
    protected void resolveActionStrategy(View rootView) {
        actionResolverStrategy = new AbstractEntryActionStrategy() {
            @Override
            protected List<IButtonAction> resolveLevelFragmentFABs(boolean isReadOnly) {
                List<IButtonAction> actions = new ArrayList<>();
                if (mWorkSpace != null && mWorkSpace.metaData != null && mWorkSpace.metaData.insertAllowed) {
                    actions.add(new CreateNewEntryInWspAction(WorkSpaceListLevelFragment.this));
                }
                return actions;
            }
        };
    }

    @Override
    public WorkSpaceResolverParcelable getWorkSpaceResolver() {
        return mWorkSpaceTableModel.mContextWorkSpaceResolver;
    }

    @Override
    protected void loadWorkSpace() {
        executeCommand(resolveWorkSpace(getWorkSpaceResolver(), mWorkSpaceTableModel.isAutoOpen, false));
    }

    /**
     * @param openSelected whether the record at the model's selectedIndex opens when the workspace arrives
     * @param clearList whether the shown rows are removed until then
     * @return the commands that load the resolver's workspace into this level
     */
    public ArrayList<AbstractCommand> resolveWorkSpace(WorkSpaceResolverParcelable resolver, boolean openSelected, boolean clearList) {
        mOpenSelected = openSelected;
        if (clearList && mRecyclerView != null) {
            updateListContent(new ArrayList<>(), false);
        }
        resolver.mFragmentTag = getTag();
        ArrayList<AbstractCommand> commands = new ArrayList<>();
        commands.add(resolver.getWorkSpaceCommand());
        return commands;
    }

    @Override
    protected void handleWorkSpace(WorkSpaceParcelable workSpace) {
        super.handleWorkSpace(workSpace);
        int index = mWorkSpaceTableModel.selectedIndex;
        if (mOpenSelected) {
            mOpenSelected = false;
            if (index >= 0 && index < workSpace.elements.size()) {
                openWorkSpaceAt(workSpace, index);
            }
        }
    }

    /**
     * Makes the record the current entry of the workspace and of the resolver and opens its detail level (with the
     * mask of the record's entity, as lists of several entities hold records of each); a record of documents opens
     * its document instead, where the app settings enable that.
     */
    @Override
    protected void openWorkSpaceAt(WorkSpaceParcelable workSpace, int position) {
        DocumentMetaDataCommand document = DocumentMetaDataCommand.forEntry(getContext(), workSpace.elements.get(position), getTag());
        if (document != null) {
            executeCommand(document);
            return;
        }
        AttributeContainerParcelable entry = workSpace.elements.get(position);
        // a draft uploaded since (e.g. when going online) is no longer stored: its row opens the saved record, named
        // as stored for this list (a session recovery may have renumbered the draft's workspace)
        if (AttributeContainerLogicController.isDraft(entry) && ((DraftParcelable) entry).baseAC != null
                && AttributeContainerLogicController.resolveAttributeContainer(entry.pk, null) == null) {
            entry = AttributeContainerLogicController.resolveAttributeContainer(((DraftParcelable) entry).baseAC, workSpace.metaData.id);
            entry.isOfflineAvailable = true;
            workSpace.elements.set(position, entry);
        }
        workSpace.mCurrentEntry = entry;
        mWorkSpaceTableModel.entity = workSpace.mCurrentEntry.entity;
        mWorkSpaceTableModel.selectedIndex = position;
        getWorkSpaceResolver().mCurrentEntry = workSpace.mCurrentEntry;
        mSelectedPos = position;
        RetainedVO vo = getRetainedVO();
        executeCommand(new OpenEntityLevelCommand(DetailViewLevelFragment.newInstance(workSpace, mWorkSpaceTableModel,
                vo.mCursorMainFragment.mFragmentTagIndex++), vo.mLevelContainerFragment));
    }
}
