/*
 * Hosts CursorMainFragment and turns back presses and incoming intents into command chains. On
 * first creation it adds the main fragment with the intent's extras plus its link URI and action,
 * and starts StartService. Back closes the start drawer first. Otherwise it closes the top level
 * of the current container, or, on the first container, needs a second press within 2000 ms to
 * close every container, log out, clean the database and close the app. onBackPressed and
 * onNewIntent reach the main fragment as the target of the retained fragment tagged
 * "RETAINED_FRAGMENT_MAIN". handleActionItems is static and builds commands for a link or a task
 * action.
 */
package de.velnerex.crm.core.level;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.Toast;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.connectivity.ConnectionChangeReceiverActivity;
import de.velnerex.crm.core.connectivity.StartService;
import de.velnerex.crm.core.level.action.AbstractEntryAction;
import de.velnerex.crm.core.level.command.CleanUpDataBaseCommand;
import de.velnerex.crm.core.level.command.CloseAppCommand;
import de.velnerex.crm.core.level.command.CloseLevelCommand;
import de.velnerex.crm.core.level.command.CloseLevelContainerBuilderCommand;
import de.velnerex.crm.core.level.command.CloseLevelContainerCommand;
import de.velnerex.crm.core.level.command.PerformActionOnTaskCommand;
import de.velnerex.crm.core.level.command.ReloadLevelContainerTabsCommand;
import de.velnerex.crm.core.level.command.SwitchToLevelContainerCommand;
import de.velnerex.crm.module.bpm.action.TaskListAction;
import de.velnerex.crm.module.bpm.action.TaskListActionLogicController;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;
import de.velnerex.crm.module.commandsearch.command.ProcessLinkCommand;
import de.velnerex.crm.module.session.command.LogoutCommand;
import de.velnerex.crm.util.LinkHandler;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class CursorMainActivity extends ConnectionChangeReceiverActivity {

    /**
     * Set by the first back press on container 0 and reset by a delayed runnable 2000 ms later.
     */
    private boolean doubleBackToExitPressedOnce;

    @Override
    protected void onCreate (Bundle _savedInstanceState) {
        super.onCreate (_savedInstanceState);

        setContentView(R.layout.activity_view);

        // Only on first creation; after recreation the fragment manager restores the main fragment
        // and the service is not started again.
        if (_savedInstanceState == null) {
            if (findViewById(R.id.content_frame) != null) {                
                // The intent extras are reused, or an empty Bundle if there are none; link URI and
                // action are added even when null.
                Bundle argumentBundle = getIntent().getExtras() != null ? getIntent().getExtras() :new Bundle();
                
                argumentBundle.putString("linkUri", getIntent().getDataString());
                argumentBundle.putString("actionId", getIntent().getAction());

                Fragment initialFragment = CursorMainFragment.newInstance (argumentBundle);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction ();

                // Tagged with the class name so onBackPressed can find it.
                ft.replace (R.id.content_frame, initialFragment, CursorMainFragment.class.getName());
                ft.commit ();
            }

            Intent serviceIntent = new Intent(this, StartService.class);
            startService(serviceIntent);
        }
    }

    @Override
    public void onBackPressed () {

        // Close the start drawer if open
        Fragment cf = getSupportFragmentManager().findFragmentByTag(CursorMainFragment.class.getName());
        if (cf instanceof CursorMainFragment) {
            // Assumes the main fragment's view exists.
            DrawerLayout drawer = cf.getView().findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
                return;
            }
        }
        
        RetainedFragment retainedFragment = ((RetainedFragment) getSupportFragmentManager ().findFragmentByTag ("RETAINED_FRAGMENT_MAIN"));
        
        CursorMainFragment mainFragment = (CursorMainFragment) retainedFragment.getTargetFragment();
        List<LevelContainerFragment> containers = mainFragment.mLevelContainerPagerAdapter.mFragments;
        int currentItem = mainFragment.mLevelContainerPagerAdapter.mViewPager.getCurrentItem ();

        // Not on the first container: close its top level. Example: 3 levels closes level 2; with
        // one level, level 0 is closed, the container is removed and the first container is shown.
        // Tabs reload last in every case.
        if (currentItem != 0) {
            LevelContainerFragment lcf = containers.get(currentItem);
            int level = lcf.mLevelPagerAdapter.getCount() - 1;
            ArrayList<AbstractCommand> commands = new ArrayList<> ();
            commands.add (new CloseLevelCommand (level, lcf));
            if (level == 0) {
                commands.add(new CloseLevelContainerCommand(currentItem));
                commands.add(new SwitchToLevelContainerCommand(0));
            }
            commands.add (new ReloadLevelContainerTabsCommand ());
            retainedFragment.getCommandLogicController ().createCommandChain (retainedFragment, commands);
        } else {
            if (doubleBackToExitPressedOnce) {
                ArrayList<AbstractCommand> commands = new ArrayList<> ();

                // Containers are closed from last to first, each with its level count, or 1 when
                // it has no level pager adapter; logout, database cleanup and app close follow in
                // that order.
                for (int i = containers.size () - 1; i >= 0; i--) {
                    LevelContainerFragment lcf = containers.get(i);
                    int level = lcf.mLevelPagerAdapter == null ? 1 : lcf.mLevelPagerAdapter.getCount();
                    commands.add (new CloseLevelContainerBuilderCommand (level, i));
                }

                commands.add(new LogoutCommand(mainFragment.getTag()));

                commands.add(new CleanUpDataBaseCommand (false));
                commands.add(new CloseAppCommand ());

                retainedFragment.getCommandLogicController ().createCommandChain (retainedFragment, commands);
            } else {
                doubleBackToExitPressedOnce = true;
                Toast.makeText (this, getString (R.string.closeApp_message), Toast.LENGTH_SHORT).show ();
                // The Handler is bound to the main thread's looper, so the reset runs there after
                // 2000 ms.
                new Handler ().postDelayed (new Runnable () {
                    @Override
                    public void run () {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    protected void onNewIntent (Intent intent) {
        super.onNewIntent (intent);

        // The task's metaInfo travels as a separate serializable extra and is attached only when a
        // task is present.
        TaskListItemParcelable item = intent.getParcelableExtra("de.velnerex.crm.task");
        if (item != null)
            item.metaInfo = (Map) intent.getSerializableExtra("de.velnerex.crm.task.metaInfo");

        String actionId = intent.getAction();
        String linkUri = intent.getDataString();

        RetainedFragment retainedFragment = ((RetainedFragment) getSupportFragmentManager ().findFragmentByTag ("RETAINED_FRAGMENT_MAIN"));        
        CursorMainFragment controller = (CursorMainFragment) retainedFragment.getTargetFragment();
        
        // Commands run only when some were resolved, here through
        // CommandLogicController.getINSTANCE() rather than the retained fragment's controller.
        ArrayList<AbstractCommand> commands = handleActionItems (item, actionId, linkUri, controller);
        if (commands.size () > 0)
            CommandLogicController.getINSTANCE().createCommandChain (retainedFragment, commands);
    }

    /**
     * Resolves the commands for an incoming CRM link or task action.
     */
    public static ArrayList<AbstractCommand> handleActionItems (TaskListItemParcelable item, String actionId, String linkUri, CursorMainFragment controller) {
        ArrayList<AbstractCommand> ret = new ArrayList<AbstractCommand>();

        // A VIEW action with a CRM link takes precedence, and the task is then ignored.
        if (Intent.ACTION_VIEW.equals (actionId) && LinkHandler.isCrmLink (linkUri, controller.getContext ())) {
            ret.add (new ProcessLinkCommand (controller, linkUri));
        } else if (item != null) {

            TaskListActionLogicController actionController = new TaskListActionLogicController (item.taskType);
            List<AbstractEntryAction> actions = actionController.resolveActions ();
            if (actions != null && actions.size () > 0) {
                List<TaskListItemParcelable> taskItems = new ArrayList<TaskListItemParcelable> ();
                taskItems.add (item);

                // With no action id the first resolved action is queued. The loop then queues the
                // action whose label string equals actionId and stops at that first match.
                // Example: actionId equal to the second action's label queues one command for it.
                if (Utilities.isEmpty (actionId))
                    ret.add (new PerformActionOnTaskCommand ((TaskListAction) actions.get (0), taskItems));
                // Iterate through all possible task actions
                for (AbstractEntryAction action : actions) {

                    // Perform action which is called from outside
                    if (controller.getString (action.getStringRes ()).equals (actionId)) {
                        ret.add (new PerformActionOnTaskCommand ((TaskListAction) action, taskItems));
                        break;
                    }
                }
            }
        }
        return ret;
    }
}
