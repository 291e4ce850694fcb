package de.velnerex.crm.module.bpm;

/**
 * Sent by {@link TaskListObservable} to have the main screen show the task list of a task type (all types when
 * it is null).
 */
public class TaskListOpenEvent {

    private final String mTaskListType;

    private final boolean mShowCtiCalls;

    public TaskListOpenEvent(String taskListType, boolean showCtiCalls) {
        mTaskListType = taskListType;
        mShowCtiCalls = showCtiCalls;
    }

    public String getTaskListType() {
        return mTaskListType;
    }

    public boolean isShowCtiCalls() {
        return mShowCtiCalls;
    }
}
