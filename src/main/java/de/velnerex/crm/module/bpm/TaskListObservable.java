package de.velnerex.crm.module.bpm;

import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

import java.util.ArrayList;
import java.util.Observable;

/**
 * The task events: the main screen and the task list observe them.
 */
public class TaskListObservable extends Observable {

    private static final TaskListObservable INSTANCE = new TaskListObservable();

    private TaskListObservable() {
    }

    public static TaskListObservable getInstance() {
        return INSTANCE;
    }

    /**
     * @param tasks all stored tasks, sent as a {@link TaskListEvent}
     */
    public void handleTaskListBadgeCount(ArrayList<TaskListItemParcelable> tasks) {
        setChanged();
        notifyObservers(new TaskListEvent(tasks));
    }

    /**
     * Sends a {@link TaskListOpenEvent}.
     */
    public void openTaskList(String taskListType, boolean showCtiCalls) {
        setChanged();
        notifyObservers(new TaskListOpenEvent(taskListType, showCtiCalls));
    }
}
