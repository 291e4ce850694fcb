/*
 * Shows the stored tasks in a list, above which sits a horizontal row that filters by task type.
 * The full task list comes either from MetaDataLogicController under
 * QueryTaskListCommand.TASK_LIST or from a TaskListEvent. showTasks() narrows that list to
 * mSelectedTypes, passes the result to the base list, and rebuilds the FAB actions. The fragment
 * observes TaskListObservable only between resume and pause. Tapping a task executes the first
 * action that TaskListActionLogicController returns for the task's type, and then hides the
 * enclosing bottom sheet.
 */
package de.velnerex.crm.module.bpm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.AbstractListLevelFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.SortTaskListAction;
import de.velnerex.crm.core.level.action.strategy.AbstractEntryActionStrategy;
import de.velnerex.crm.core.level.command.PerformActionOnTaskCommand;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.module.bpm.action.TaskListAction;
import de.velnerex.crm.module.bpm.action.TaskListActionLogicController;
import de.velnerex.crm.module.bpm.command.QueryTaskListCommand;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;
import de.velnerex.crm.module.view.TaskFilterSelectableAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

/**
 * The stored tasks, shown in the main screen's bottom sheet, filtered by task type (all types, or one) and
 * sortable by title. CTI calls are offered only when the app settings show them. A tap on a task runs its default
 * action (see {@link TaskListActionLogicController}) and hides the sheet. The list follows the task polling.
 */
public class TaskListLevelFragment extends AbstractListLevelFragment<TaskListItemParcelable> {

    /**
     * Holds the TaskType names chosen in the filter row. showTasks() reads it, so it must be set
     * before the first showTasks() call.
     */
    private List<String> mSelectedTypes;

    /**
     * Both values travel as fragment arguments, which the framework keeps when it recreates the
     * fragment. taskListType picks the preselected chip, and showCtiCalls decides whether a
     * CTI_CALL chip exists.
     */
    public static TaskListLevelFragment newInstance(String taskListType, boolean showCtiCalls) {
        TaskListLevelFragment fragment = new TaskListLevelFragment();
        Bundle args = new Bundle();
        args.putString("taskListType", taskListType);
        args.putBoolean("showCtiCalls", showCtiCalls);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_level_tasklist;
    }

    @Override
    protected int getListContainerId() {
        return R.id.list_container;
    }

    @Override
    protected RecyclerView.Adapter createListAdapter() {
        // The list starts empty, and only showTasks() fills it.
        return new TaskListAdapter(new ArrayList<TaskListItemParcelable>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Entry 0 stands for all task types.
        List<String> types = new ArrayList<>();
        List<String> displayNames = new ArrayList<>();
        List<String> drawables = new ArrayList<>();
        // Entry 0 of the three parallel lists is the all-types chip. Entry i of each list
        // describes the same chip.
        types.add("");
        displayNames.add(getString(R.string.taskListView_allTypes));
        drawables.add("ic_tasklist");
        for (TaskType type : TaskType.values()) {
            // CTI_CALL gets a chip only when the argument allows it. With showCtiCalls false, the
            // types are ["", "BPMN"].
            if (type != TaskType.CTI_CALL || getArguments().getBoolean("showCtiCalls")) {
                types.add(type.name());
                displayNames.add(getString(type.getDisplayName(getContext())));
                drawables.add("ic_" + type.getDrawableRes());
            }
        }
        TaskFilterSelectableAdapter typeAdapter = new TaskFilterSelectableAdapter(types, getArguments().getString("taskListType"), displayNames, drawables, getContext()) {
            @Override
            protected void handleGridEntryClicked(List<String> selectedItems) {
                // The list is filtered from the stored full list, not from the rows on screen,
                // because those are already narrowed to the old selection.
                mSelectedTypes = selectedItems;
                showTasks(MetaDataLogicController.resolveArrayList(QueryTaskListCommand.TASK_LIST, TaskListItemParcelable.class));
            }
        };
        // This is set here because onActivityCreated, which runs after onCreateView, calls
        // showTasks() and dereferences mSelectedTypes.
        mSelectedTypes = typeAdapter.getSelectedItems();
        RecyclerView typeView = view.findViewById(R.id.tasklist_filter);
        typeView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        typeView.setAdapter(typeAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is filled here only when the fragment is newly created, not when it is restored
        // from saved state.
        if (savedInstanceState == null) {
            showTasks(MetaDataLogicController.resolveArrayList(QueryTaskListCommand.TASK_LIST, TaskListItemParcelable.class));
        }
    }

    private void showTasks(List<TaskListItemParcelable> tasks) {
        ArrayList<TaskListItemParcelable> shownTasks = new ArrayList<>();
        for (TaskListItemParcelable task : tasks) {
            // A task is kept when its type name is among the selected names. With selection
            // ["BPMN"] and tasks of types BPMN and CTI_CALL, only the BPMN task remains.
            if (mSelectedTypes.contains(task.taskType.name())) {
                shownTasks.add(task);
            }
        }
        updateListContent(shownTasks, true);
        // The FAB actions are rebuilt after each change to the list contents.
        initFabActions(getView());
    }

    @Override
    protected void resolveActionStrategy(final View rootView) {
        // The only FAB is the sort action, which is given this adapter and the FAB container of
        // the current root view.
        actionResolverStrategy = new AbstractEntryActionStrategy() {
            @Override
            protected List<IButtonAction> resolveLevelFragmentFABs(boolean isReadOnly) {
                return Collections.<IButtonAction>singletonList(new SortTaskListAction(TaskListLevelFragment.this,
                        (TaskListAdapter) mRecyclerView.getAdapter(), (RelativeLayout) rootView.findViewById(R.id.fab_container)));
            }
        };
    }

    @Override
    protected int handleItemClicked(RecyclerView recyclerView, int position, View v) {
        TaskListItemParcelable task = ((TaskListAdapter) recyclerView.getAdapter()).getItem(position);
        // Index 0 of resolveActions() is the TaskListAction that opens the task's record. The cast
        // holds because resolveActions() fills its list only with TaskListAction objects.
        executeCommand(new PerformActionOnTaskCommand((TaskListAction) new TaskListActionLogicController(task.taskType).resolveActions().get(0),
                Collections.singletonList(task)));
        // The parent of this fragment's view must carry a BottomSheetBehavior. Setting it to
        // STATE_HIDDEN closes the sheet.
        BottomSheetBehavior.from((View) getView().getParent()).setState(BottomSheetBehavior.STATE_HIDDEN);
        return super.handleItemClicked(recyclerView, position, v);
    }

    @Override
    protected void onResumeFragment() {
        super.onResumeFragment();
        // Registering on resume and removing on pause means events sent while the fragment is
        // paused never reach it.
        TaskListObservable.getInstance().addObserver(this);
    }

    @Override
    protected void onPauseFragment() {
        super.onPauseFragment();
        TaskListObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Other event types go only to the base class's update.
        if (data instanceof TaskListEvent) {
            showTasks(((TaskListEvent) data).getTasks());
        }
    }

    @Override
    public String getEntityName() {
        // Tasks can refer to different entities, so the list as a whole names none.
        return null;
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getString(R.string.taskListView_title);
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_tasklist);
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.TASK_LIST;
    }
}
