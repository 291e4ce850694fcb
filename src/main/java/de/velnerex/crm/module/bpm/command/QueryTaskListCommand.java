/*
 * Polls the server for the full task list, merges each changed task type into a task list stored
 * as JSON under the "tasklist" metadata key, and posts or cancels Android notifications for tasks
 * that appeared or went away. handleResultCommandCall does the merge inside a database transaction
 * and then, unless this is the initial load, compares each type's removed and updated tasks to
 * drive handleTaskNotification. When parsing succeeded it queues a new non-initial instance of
 * itself. handleResultInUI then applies the server's client-update instructions, such as opening a
 * task list or an entity workspace, and refreshes the badge count from the stored list.
 */
package de.velnerex.crm.module.bpm.command;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.connectivity.TaskNotificationReceiver;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.action.AbstractEntryAction;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.bpm.TaskListObservable;
import de.velnerex.crm.module.bpm.TaskType;
import de.velnerex.crm.module.bpm.action.TaskListAction;
import de.velnerex.crm.module.bpm.action.TaskListActionLogicController;
import de.velnerex.crm.module.bpm.parcelable.AbstractClientUpdateTaskParcelable;
import de.velnerex.crm.module.bpm.parcelable.OpenEntityClientUpdateTaskParcelable;
import de.velnerex.crm.module.bpm.parcelable.OpenTaskListClientUpdateTaskParcelable;
import de.velnerex.crm.module.bpm.parcelable.RefreshEntityClientUpdateTaskParcelable;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;
import de.velnerex.crm.module.bpm.parcelable.TaskListResultContainerParcelable;
import de.velnerex.crm.module.entity.command.OpenWorkSpaceListLevelContainerCommand;
import de.velnerex.crm.module.resolver.SingleEntryWorkSpaceResolverParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The response is parsed into a TaskListResultContainerParcelable, and the request carries an
 * empty string as its body.
 */
public class QueryTaskListCommand extends AbstractRestCommand<TaskListResultContainerParcelable, String> {

    /**
     * Both the summary notification (id 0) and every per-task notification use this key, so the
     * system bundles them together.
     */
    public static final String GROUP_KEY_TASK_LIST = "de.velnerex.crm.GROUP_KEY_TASK_LIST";
    /**
     * Metadata key for the persisted task list; the merge and the badge count both read it.
     */
    public static final String TASK_LIST           = "tasklist";
    /**
     * Set from the constructor; when true, the merge still persists changes but no notifications
     * are posted or cancelled. Every chained follow-up query passes false.
     */
    private boolean mInitialLoad;
    public QueryTaskListCommand(boolean initialLoad) {
        // "ALL" requests every task type in one GET call.
        super("tasklist/v1/tasklist/ALL", RestHttpRequestMethod.GET, TaskListResultContainerParcelable.class, "");
        mInitialLoad = initialLoad;
    }

    /**
     * No-op, so this background poll does not add to the idling resource counter.
     */
    @Override
    protected void incrementIdlingResource() {
        //do nothing
    }

    @Override
    protected void decrementIdlingResource() {
        //do nothing
    }

    /**
     * The poll runs silently without a progress indicator.
     */
    @Override
    protected boolean shouldShowProgressIndicator() {
        return false;
    }

    /**
     * A failing poll does not switch the app into offline mode.
     */
    @Override
    protected boolean shouldChangeOfflineMode() {
        return false;
    }

    @Override
    public boolean executeOfflineRequest() {
        return false;
    }

    /**
     * Merges changed task types into the stored list, raises notifications per changed type, and
     * chains the next query.
     */
    @Override
    protected void handleResultCommandCall(boolean parsingOK) {
        if (isResponseOk()) {
            // One transaction covers every metadata read and write of the merge; it is opened and
            // closed even when nothing changed.
            SQLiteDatabase database = DatabaseManager.getInstance().openTransaction();
            if (mResultParcelable != null && mResultParcelable.isAnyChange) {
                List<String> bpmnTasks = new ArrayList<>();
                // Records the ids of BPMN tasks stored before the merge, so a BPMN task that is
                // already known is not notified again after its type is replaced.
                ArrayList<TaskListItemParcelable> storedTaskList = MetaDataLogicController.resolveArrayList(TASK_LIST, TaskListItemParcelable.class);
                for(TaskListItemParcelable task : storedTaskList) {
                    if(task.taskType.isBpmn()) {
                        bpmnTasks.add(task.id);
                    }
                }
                // changesMap maps a task type name to a changed flag; entries flagged false keep
                // their stored tasks untouched.
                for (Map.Entry<String, Boolean> entry : mResultParcelable.changesMap.entrySet()) {
                    if(!entry.getValue()) {
                        continue;
                    }
                    String key = entry.getKey();
                    // The list is read again on each pass because the previous pass wrote its
                    // result back under the same key.
                    storedTaskList = MetaDataLogicController.resolveArrayList(TASK_LIST, TaskListItemParcelable.class);
                    ArrayList<TaskListItemParcelable> tasksToRemove = new ArrayList<>();
                    for(TaskListItemParcelable task : storedTaskList) {
                        // The key is compared against the enum name, so it must match a TaskType
                        // constant exactly or nothing is removed.
                        if(task.taskType.name().equals(key)) {
                            tasksToRemove.add(task);
                        }
                    }
                    ArrayList<TaskListItemParcelable> updatedTasks = mResultParcelable.tasks.get(key);
                    //Remove all stored task of given task type and then add updated one
                    storedTaskList.removeAll(tasksToRemove);
                    // A changed type with no entry in tasks ends up with all of its stored tasks
                    // removed and none added.
                    storedTaskList.addAll(updatedTasks == null ? new ArrayList<TaskListItemParcelable>() : updatedTasks);
                    try {
                        // If serialization fails, the stored list for this type stays as it was,
                        // but notifications are still computed from the in-memory list.
                        MetaDataLogicController.set(TASK_LIST, ObjectMapperHelper.INSTANCE.OBJECT_MAPPER.writeValueAsString(storedTaskList), false);
                    }
                    catch (JsonProcessingException e) {
                        // ignored
                    }
                    // Do not display notification on initial load
                    if(!mInitialLoad) {
                        handleTaskNotification(storedTaskList, tasksToRemove, updatedTasks, bpmnTasks);
                    }
                }
            }
            DatabaseManager.getInstance().closeTransaction(database);
        }
        // The follow-up query is chained whenever parsing succeeded, even if the response status
        // was not OK.
        if (parsingOK) {
            mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment, new QueryTaskListCommand(false));
        }
        super.handleResultCommandCall(parsingOK);
    }

    /**
     * Errors are not shown to the user.
     */
    @Override
    public void handleErrorInUI() {
    }

    @Override
    protected boolean handleResultInUI() {
        SQLiteDatabase database = DatabaseManager.getInstance().openTransaction();
        // The task list is read before the client updates run; the badge count below is computed
        // from this snapshot.
        ArrayList<TaskListItemParcelable> tasks = MetaDataLogicController.resolveArrayList(TASK_LIST, TaskListItemParcelable.class);
        if (mResultParcelable != null && mResultParcelable.isAnyChange) {
            handleClientUpdateTaskDTOs(mResultParcelable);
        }
        DatabaseManager.getInstance().closeTransaction(database);
        TaskListObservable.getInstance().handleTaskListBadgeCount(tasks);
        return super.handleResultInUI();
    }

    /**
     * Compares one type's removed and updated tasks using equals. For example, if stored tasks A
     * and B are replaced by B and C, the notification for A is cancelled, C is notified, and B is
     * left as it is. Auto-open tasks run their first action instead of being notified.
     */
    private void handleTaskNotification(ArrayList<TaskListItemParcelable> storedTaskList, ArrayList<TaskListItemParcelable> tasksToRemove,
        ArrayList<TaskListItemParcelable> updatedTasks, List<String> bpmnTasks) {
        ArrayList<TaskListItemParcelable> newTasksToNotify = new ArrayList<>();
        ArrayList<TaskListItemParcelable> tasksToCancelNotification = new ArrayList<>();
        NotificationManager notificationManager =
            (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty stored list also clears the group summary, which always uses id 0.
        if (storedTaskList == null || storedTaskList.size() == 0) {
            notificationManager.cancel(0);
        }
        if (tasksToRemove != null) {
            tasksToCancelNotification.addAll(tasksToRemove);
        }
        if (updatedTasks != null) {
            // Tasks that are still present in the server's list keep their notification.
            tasksToCancelNotification.removeAll(updatedTasks);
        }
        if (!tasksToCancelNotification.isEmpty()) {
            for (TaskListItemParcelable taskToCancel : tasksToCancelNotification) {
                // A task's notification id is its id's hashCode, the same value used to post it.
                notificationManager.cancel(taskToCancel.id.hashCode());
            }
        }
        if (updatedTasks != null) {
            newTasksToNotify.addAll(updatedTasks);
            // Only tasks that were not stored before count as new. Tasks that are equal to a
            // stored one are neither notified again nor cancelled.
            newTasksToNotify.removeAll(tasksToRemove);
            if (!newTasksToNotify.isEmpty()) {
                // The summary is built lazily and posted before the first child, and at most once
                // per call.
                NotificationCompat.Builder summaryNotification = null;
                for (TaskListItemParcelable task : newTasksToNotify) {
                    List<AbstractEntryAction> actions =
                        new TaskListActionLogicController(task.taskType).resolveActions();
                    // An auto-open task runs the first action on itself and never gets a
                    // notification.
                    if(task.autoOpen) {
                        // An auto-open task whose type resolves no actions is skipped without a
                        // notification.
                        if(actions.size() > 0) {
                            TaskListAction action = (TaskListAction) actions.get(0);
                            action.setSelectedEntries(Collections.singletonList(task));
                            action.execute(mRetainedFragment);
                        }
                        continue;
                    }
                    // Tasks are skipped when they opt out of notifications, or when they are BPMN
                    // tasks whose id was already stored before this merge.
                    if(!task.displayNotification || (task.taskType.isBpmn() && bpmnTasks.contains(task.id))) {
                        continue;
                    }
                    // On API 26 and later a channel is required; creating it again with the same
                    // id does not reset the channel's importance.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CharSequence name = mContext.getString(R.string.taskListView_title);
                        String channelId = "cursor_channel";
                        NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
                        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        channel.setShowBadge(true);
                        notificationManager.createNotificationChannel(channel);
                    }
                    if(summaryNotification == null) {
                        summaryNotification =
                            new NotificationCompat.Builder(mContext, "cursor_channel")
                                .setContentText(mContext.getString(R.string.taskListView_title))
                                .setSmallIcon(R.mipmap.ic_launcherlarge)
                                .setStyle(new NotificationCompat.InboxStyle()
                                    .setSummaryText(mContext.getString(R.string.taskListView_title)))
                                .setGroup(GROUP_KEY_TASK_LIST).setGroupSummary(true)
                                .setAutoCancel(true);
                        notificationManager.notify(0, summaryNotification.build());
                    }
                    // The large icon is looked up by name as "ic_" plus the lowercased drawable
                    // name in mipmap. getIdentifier returns 0 when no resource matches.
                    int imageResource = mContext.getResources()
                        .getIdentifier("ic_" + task.taskType.getDrawableRes().toLowerCase(),
                            "mipmap", mContext.getPackageName());
                    Intent notificationIntent = getNotificationIntent(task);
                    PendingIntent pendingIntent = getPendingIntentBroadcast(task, notificationIntent);
                    NotificationCompat.Builder taskNotification =
                        new NotificationCompat.Builder(mContext, "cursor_channel")
                            .setSmallIcon(R.mipmap.ic_launcherlarge).setContentTitle(task.title)
                            .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),
                                imageResource)).setContentTitle(task.title).setContentText(
                            mContext.getString(task.taskType.isBpmn() ?
                                TaskType.BPMN.getDisplayName(mContext) :
                                task.taskType.getDisplayName(mContext))).setPriority(NotificationCompat.PRIORITY_MAX)
                            .setNumber(2).setDefaults(Notification.DEFAULT_ALL)
                            .setColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(task.description)).setGroup(GROUP_KEY_TASK_LIST)
                            .setAutoCancel(true).setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setContentIntent(pendingIntent);
                    //Resolve additional actions
                    if (actions != null && actions.size() > 1) {
                        // Index 0 is not offered as a button; tapping the notification itself
                        // sends the content intent, which has no action string.
                        for (int i = 1; i < actions.size(); i++) {
                            AbstractEntryAction action = actions.get(i);
                            notificationIntent = getNotificationIntent(task);
                            // The differing action string makes each button's PendingIntent
                            // distinct from the content intent, even though they share the same
                            // request code.
                            notificationIntent
                                .setAction(mContext.getString(action.getStringRes()));
                            taskNotification.addAction(
                                new NotificationCompat.Action(action.getDrawableRes(),
                                    mContext.getString(action.getStringRes()),
                                    getPendingIntentBroadcast(task, notificationIntent)));
                        }
                    }
                    notificationManager.notify(task.id.hashCode(), taskNotification.build());
                }
            }
        }
    }

    /**
     * Builds a broadcast to TaskNotificationReceiver carrying the task and its metaInfo as extras;
     * metaInfo is cast to Serializable.
     */
    @NonNull private Intent getNotificationIntent(TaskListItemParcelable task) {
        Intent notificationIntent = new Intent(mContext, TaskNotificationReceiver.class);
        notificationIntent.putExtra("de.velnerex.crm.task", task);
        notificationIntent.putExtra("de.velnerex.crm.task.metaInfo",
            (Serializable)task.metaInfo);
        return notificationIntent;
    }

    private PendingIntent getPendingIntentBroadcast(TaskListItemParcelable task,
        Intent notificationIntent) {
        // The request code is the task id's hashCode. FLAG_CANCEL_CURRENT replaces any matching
        // earlier PendingIntent, so its extras carry the latest task data.
        return PendingIntent.getBroadcast(mContext, task.id.hashCode(),
            notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Dispatches each server-sent client update by its concrete type; a null list does nothing.
     */
    private void handleClientUpdateTaskDTOs(TaskListResultContainerParcelable taskListResult) {
        ArrayList<AbstractClientUpdateTaskParcelable> clientUpdates =
            taskListResult.clientUpdates;
        if (clientUpdates == null) {
            return;
        }
        // App settings are parsed from the JSON persisted under "AppSettings", with an empty
        // string as the default; only showCtiCalls is used here.
        AppSettingsParcelable settings = ObjectMapperHelper.INSTANCE.getMappedParcelable(PersistenceLogicController.getString(mContext, "AppSettings", ""), AppSettingsParcelable.class);
        for (AbstractClientUpdateTaskParcelable clientUpdate : clientUpdates) {
            if (clientUpdate instanceof OpenTaskListClientUpdateTaskParcelable) {
                OpenTaskListClientUpdateTaskParcelable openTL = (OpenTaskListClientUpdateTaskParcelable)clientUpdate;
                // Opens the requested task list type, passing whether CTI calls are to be shown.
                TaskListObservable.getInstance().openTaskList(openTL.taskListType, settings.showCtiCalls);
            } else if (clientUpdate instanceof OpenEntityClientUpdateTaskParcelable) {
                OpenEntityClientUpdateTaskParcelable openEntity = (OpenEntityClientUpdateTaskParcelable)clientUpdate;
                SingleEntryWorkSpaceResolverParcelable singleEntryWorkSpaceResolver = new SingleEntryWorkSpaceResolverParcelable();
                singleEntryWorkSpaceResolver.mEntity = openEntity.entity;
                // The resolver targets a single entry identified by the entity name and its
                // primary keys.
                singleEntryWorkSpaceResolver.mPks = openEntity.pks;
                EntityMetaDataParcelable entityMetaData =
                    EntityMetaDataLogicController.resolveEntityMetaData(mRetainedFragment, openEntity.entity);
                // A raw list is passed so it fits the createCommandChain overload that takes a
                // list of commands.
                ArrayList commands = new ArrayList<>();
                commands.add(
                    new OpenWorkSpaceListLevelContainerCommand(singleEntryWorkSpaceResolver.mEntity,
                        entityMetaData != null ? entityMetaData.displayName : openEntity.entity, 0,
                        true, singleEntryWorkSpaceResolver, null,
                        (CursorMainFragment)mRetainedFragment.getTargetFragment()));
                mRetainedFragment.getCommandLogicController()
                    .createCommandChain(mRetainedFragment, commands);
            } else if (clientUpdate instanceof RefreshEntityClientUpdateTaskParcelable) {
                // Refresh-entity updates are ignored by this command.
                continue;
            }
        }
    }
}
