package de.velnerex.crm.module.bpm;

import static de.velnerex.crm.testsupport.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.module.bpm.command.QueryTaskListCommand;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.testsupport.LoginSupport;
import de.velnerex.crm.testsupport.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Task polling, task notifications, the server's client updates and the task list, behind the licence check. The
 * stand-in's tasks.json gives anna two tasks and a third one 2 s later, and tina two auto-open calls and client updates.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

    private ActivityController<? extends Activity> mController;

    private CursorMainFragment mMain;

    /**
     * Logs in and starts the main screen; the network comes up, so the screen starts polling the task list.
     */
    private void startPolling(String user) {
        TestSupport.startServer();
        mController = LoginSupport.startMain(LoginSupport.login(user, "secret"));
        mMain = (CursorMainFragment) ((FragmentActivity) mController.get()).getSupportFragmentManager().findFragmentByTag(CursorMainFragment.class.getName());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Without session and password the held query ends, the next one is refused and the polling stops.
     */
    @After
    public void stopPolling() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        TestSupport.server("reset");
        waitUntil(() -> CommandLogicController.getINSTANCE().getCommandChains().isEmpty());
    }

    private static List<String> storedIds() {
        List<String> ids = new ArrayList<>();
        for (TaskListItemParcelable task : MetaDataLogicController.resolveArrayList(QueryTaskListCommand.TASK_LIST, TaskListItemParcelable.class)) {
            ids.add(task.id);
        }
        ids.sort(null);
        return ids;
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private TaskListLevelFragment taskList() {
        return (TaskListLevelFragment) mMain.getChildFragmentManager().findFragmentByTag("TaskListFragment");
    }

    private static List<String> titles(TaskListLevelFragment taskList) {
        TaskListAdapter adapter = (TaskListAdapter) taskList.mRecyclerView.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(adapter.getItem(i).title);
        }
        return titles;
    }

    /**
     * @return the entities of the open workspace lists
     */
    private List<String> openEntities() {
        List<String> entities = new ArrayList<>();
        for (LevelContainerFragment container : mMain.mLevelContainerPagerAdapter.mFragments) {
            if (container.mLevelPagerAdapter != null && container.mLevelPagerAdapter.getItem(0) instanceof WorkSpaceListLevelFragment) {
                entities.add(((WorkSpaceListLevelFragment) container.mLevelPagerAdapter.getItem(0)).mWorkSpaceTableModel.entity);
            }
        }
        return entities;
    }

    /**
     * @return the row once the list is laid out (a frame passes)
     */
    public static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pollingStoresChangedTypesAndNotifiesNewTasksWithTheirActions() {
        startPolling("anna");
        waitUntil(() -> storedIds().equals(Arrays.asList("T1", "T2")));
        Toolbar toolbar = mController.get().findViewById(R.id.toolbar);
        waitUntil(() -> "Tasks (2)".equals(toolbar.getMenu().findItem(R.id.tasklist).getTitle().toString()));
        // The first answer is the initial load: nothing is notified.
        assertTrue(notifications().getAllNotifications().isEmpty());

        // T3 comes with the changed BPMN list; the unchanged CTI list is kept. Only the new task is notified.
        waitUntil(() -> storedIds().equals(Arrays.asList("T1", "T2", "T3")), 10000);
        waitUntil(() -> notifications().getNotification("T3".hashCode()) != null);
        assertNull(notifications().getNotification("T1".hashCode()));
        waitUntil(() -> "Tasks (3)".equals(toolbar.getMenu().findItem(R.id.tasklist).getTitle().toString()));

        // Its action button reaches the main screen through TaskNotificationReceiver and shows the BPMN tasks.
        Notification.Action action = notifications().getNotification("T3".hashCode()).actions[0];
        assertEquals("Show task list", action.title.toString());
        try {
            action.actionIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        waitUntil(() -> true);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CursorMainActivity.class.getName(), intent.getComponent().getClassName());
        mController.newIntent(intent);
        waitUntil(() -> taskList() != null && taskList().mRecyclerView != null && titles(taskList()).size() == 2);
        assertEquals(Arrays.asList("Approve the offer", "Check the contract"), titles(taskList()));
    }

    @Test
    public void autoOpenTasksAndClientUpdatesOpenTheirLevels() {
        startPolling("tina");
        waitUntil(() -> storedIds().equals(Arrays.asList("T4", "T5", "T6")), 10000);
        // T5 and T6 open their records by themselves, once each; the client updates open the BPMN task list and an activity.
        waitUntil(() -> openEntities().containsAll(Arrays.asList("ContactPerson", "Customer", "Activity")) && taskList() != null);
        assertEquals(3, openEntities().size());
        assertNull(notifications().getNotification("T5".hashCode()));
    }

    @Test
    public void taskListFiltersSortsAndRunsTheDefaultActionOfATask() {
        startPolling("anna");
        waitUntil(() -> storedIds().size() == 3, 10000);
        mMain.onOptionsItemSelected(((Toolbar) mController.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.tasklist));
        waitUntil(() -> taskList() != null && taskList().mRecyclerView != null && titles(taskList()).size() == 3);
        assertEquals(Arrays.asList("Approve the offer", "Check the contract", "Missed call"), titles(taskList()));

        // The type filter: entry 2 is CTI_CALL.
        RecyclerView filter = taskList().getView().findViewById(R.id.tasklist_filter);
        row(filter, 2).performClick();
        assertEquals(Arrays.asList("Missed call"), titles(taskList()));
        row(filter, 0).performClick();

        taskList().getView().findViewById(R.id.fab_main).performClick();
        assertEquals(Arrays.asList("Missed call", "Check the contract", "Approve the offer"), titles(taskList()));

        // A tap on a task opens its record.
        row(taskList().mRecyclerView, 1).performClick();
        waitUntil(() -> openEntities().contains("Customer"));
    }
}
