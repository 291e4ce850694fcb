/*
 * Runs one of two actions on the selected tasks. In list mode it reads the stored app settings and
 * asks TaskListObservable to open the task list of its own type, passing the CTI-call flag. In
 * open mode it groups the selected tasks' primary keys by entity and builds one
 * OpenWorkSpaceListLevelContainerCommand per entity. Those commands then run as a single command
 * chain on the retained fragment.
 */
package de.velnerex.crm.module.bpm.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.action.AbstractEntryAction;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.bpm.TaskListObservable;
import de.velnerex.crm.module.bpm.TaskType;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;
import de.velnerex.crm.module.entity.command.OpenWorkSpaceListLevelContainerCommand;
import de.velnerex.crm.module.resolver.SingleEntryWorkSpaceResolverParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An action on the selected tasks: either open the records they are about (metaInfo "entity" and "pk"), one
 * workspace list per entity, or show the task list of the task type.
 */
public class TaskListAction extends AbstractEntryAction<TaskListItemParcelable> {

    private final TaskType mTaskType;

    /**
     * true opens the tasks' records; false shows the task list. It also picks the icon and the
     * label.
     */
    private final boolean mOpenEntry;

    public TaskListAction(TaskType taskType, boolean openEntry) {
        super(null);
        mTaskType = taskType;
        mOpenEntry = openEntry;
    }

    @Override
    public int getDrawableRes() {
        return mOpenEntry ? R.drawable.ic_open : R.drawable.ic_tasklist;
    }

    @Override
    public int getStringRes() {
        return mOpenEntry ? R.string.taskAction_openEntry : R.string.taskAction_showTaskList;
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        if (!mOpenEntry) {
            AppSettingsParcelable settings = ObjectMapperHelper.INSTANCE.getMappedParcelable(
                    PersistenceLogicController.getString(retainedFragment.getContext(), "AppSettings", ""), AppSettingsParcelable.class);
            // When there are no stored settings, settings is null and CTI calls stay hidden.
            TaskListObservable.getInstance().openTaskList(mTaskType.name(), settings != null && settings.showCtiCalls);
            return;
        }
        // A LinkedHashMap keeps the entities in the order they first appear, which becomes the
        // order of the commands. Tasks (A,1), (B,2), (A,3) give {A:[1,3], B:[2]}, so the A command
        // comes first.
        Map<String, ArrayList<String>> pksByEntity = new LinkedHashMap<>();
        for (TaskListItemParcelable task : mSelectedEntries) {
            String entity = task.getEntityName();
            // Tasks without an "entity" entry in metaInfo are skipped. If every task is skipped,
            // an empty command list is passed to the chain.
            if (entity != null) {
                if (!pksByEntity.containsKey(entity)) {
                    pksByEntity.put(entity, new ArrayList<String>());
                }
                // The value under "pk" is added as it is, null included when the key is missing.
                pksByEntity.get(entity).add(task.metaInfo.get("pk"));
            }
        }
        ArrayList<AbstractCommand> commands = new ArrayList<>();
        for (Map.Entry<String, ArrayList<String>> entry : pksByEntity.entrySet()) {
            SingleEntryWorkSpaceResolverParcelable resolver = new SingleEntryWorkSpaceResolverParcelable();
            resolver.mEntity = entry.getKey();
            resolver.mPks = entry.getValue();
            EntityMetaDataParcelable metaData = EntityMetaDataLogicController.resolveEntityMetaData(retainedFragment, entry.getKey());
            // The title falls back to the entity name when there is no metadata. The retained
            // fragment's target fragment must be a CursorMainFragment, or the cast fails.
            commands.add(new OpenWorkSpaceListLevelContainerCommand(entry.getKey(), metaData != null ? metaData.displayName : entry.getKey(),
                    0, true, resolver, null, (CursorMainFragment) retainedFragment.getTargetFragment()));
        }
        // All the commands for the entities go into one chain, built in map order.
        retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, commands);
    }
}
