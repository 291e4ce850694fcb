package de.velnerex.crm.module.bpm.action;

import de.velnerex.crm.core.level.action.AbstractEntryAction;
import de.velnerex.crm.module.bpm.TaskType;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions offered on tasks of a type. The first one is the default: it runs on a tap on a task or its
 * notification and for tasks that open by themselves; the others become the buttons of a task notification.
 */
public class TaskListActionLogicController {

    private final TaskType mTaskType;

    public TaskListActionLogicController(TaskType taskType) {
        mTaskType = taskType;
    }

    public List<AbstractEntryAction> resolveActions() {
        List<AbstractEntryAction> actions = new ArrayList<>();
        actions.add(new TaskListAction(mTaskType, true));
        actions.add(new TaskListAction(mTaskType, false));
        return actions;
    }
}
