/*
 * Runs a task-list action on the given tasks in the UI step. The tasks are set as the action's
 * selected entries before the action executes with the retained fragment, so the action already
 * holds them when it runs.
 */
package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.module.bpm.action.TaskListAction;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

import java.util.List;

public class PerformActionOnTaskCommand extends AbstractCommand
{
	private List<TaskListItemParcelable> mTasks;
	private TaskListAction mAction;

	public PerformActionOnTaskCommand(final TaskListAction actionOfContainer, final List<TaskListItemParcelable> tasks)
	{
		mAction = actionOfContainer;
		mTasks = tasks;
	}

	@Override
	protected boolean handleResultInUI()
	{
		mAction.setSelectedEntries(mTasks);
		mAction.execute(mRetainedFragment);

		return super.handleResultInUI();
	}
}
