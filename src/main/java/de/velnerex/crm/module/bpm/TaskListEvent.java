package de.velnerex.crm.module.bpm;

import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

import java.util.ArrayList;

/**
 * Sent by {@link TaskListObservable} when the stored tasks were fetched anew: the task badge and an open task list
 * follow them.
 */
public class TaskListEvent {

    private final ArrayList<TaskListItemParcelable> mTasks;

    public TaskListEvent(ArrayList<TaskListItemParcelable> tasks) {
        mTasks = tasks;
    }

    public ArrayList<TaskListItemParcelable> getTasks() {
        return mTasks;
    }
}
