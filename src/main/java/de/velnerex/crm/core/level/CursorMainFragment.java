/*
 * Builds the main screen and runs its work as command chains on the fragment kept under
 * RETAINED_FRAGMENT_MAIN, so onCreate must find or add that fragment before any executeCommands
 * call. onCreate also registers this fragment and an image helper with the shared observables, and
 * update passes each event on to the strategy constant named after the event's class. onCreateView
 * builds an outer pager whose pages are LevelContainerFragments. onActivityCreated, on a fresh
 * start only, fills the drawer and queues the cockpit, the lazy commands and any start-up action.
 * Drawer items, option items and dialog answers each start new chains or resume or drop suspended
 * ones, and onDestroy undoes the observer registrations.
 */
package de.velnerex.crm.core.level;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandChain;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.command.AbstractOpenLevelContainerCommand;
import de.velnerex.crm.core.level.command.CloseLevelContainerBuilderCommand;
import de.velnerex.crm.core.level.command.ReloadLevelContainerTabsCommand;
import de.velnerex.crm.core.level.command.SwitchToLevelContainerCommand;
import de.velnerex.crm.core.notification.NotificationMessageListAdapter;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.bpm.CommandSearchLevelFragment;
import de.velnerex.crm.module.bpm.TaskListObservable;
import de.velnerex.crm.module.bpm.command.QueryTaskListCommand;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;
import de.velnerex.crm.module.circumSearch.command.OpenCircumSearchLevelContainerCommand;
import de.velnerex.crm.module.cockpit.command.OpenCockpitClassicLevelContainerCommand;
import de.velnerex.crm.module.cockpit.command.OpenCockpitInfoBoardLevelContainerCommand;
import de.velnerex.crm.module.entity.command.OpenDraftsLevelContainerCommand;
import de.velnerex.crm.module.entity.command.OpenEntityLevelContainerCommand;
import de.velnerex.crm.module.entity.command.OpenFavoritesLevelContainerCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.DelayTimer;
import de.velnerex.crm.module.entity.localCache.LazyLoadImageObserverHelper;
import de.velnerex.crm.module.mycrm.MyCrmLevelFragment;
import de.velnerex.crm.module.mycrm.command.LoadMyCrmCommand;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.module.settings.UserSettingsLevelFragment;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The main screen: a row of level container tabs over their pages, the navigation drawer, the
 * in-app notifications and a bottom sheet (the task list). It creates the retained fragment
 * "RETAINED_FRAGMENT_MAIN" that runs the screen's commands, starts the commands the login left for
 * it, and hands the app's events to CursorMainFragmentEventStrategy.
 */
public class CursorMainFragment extends Fragment implements Observer, TabLayout.OnTabSelectedListener,
        NavigationView.OnNavigationItemSelectedListener, ConfirmMessageDialogFragment.ConfirmMessageDialogFragmentListener {

    /**
     * Tag used to look up the command-running fragment first, so a re-created screen reuses the
     * existing one, with its controller and chains, instead of adding a second one.
     */
    public static final String RETAINED_FRAGMENT_MAIN = "RETAINED_FRAGMENT_MAIN";

    /**
     * Outer pager adapter; its mFragments list is in tab order, and the close button takes a
     * container's position from it with indexOf.
     */
    public DefaultFragmentPagerAdapter<LevelContainerFragment> mLevelContainerPagerAdapter;
    public TabLayout mTabLayout;
    public NavigationView mNavigationView;
    /**
     * Handler bound to the looper of the thread that constructs this fragment.
     */
    public Handler mHandler = new Handler();
    public RetainedFragment mRetainedFragment;
    /**
     * Index handed to the MyCrm and settings levels and then incremented, so each level opened
     * from the drawer gets its own value: with 3, the level gets 3 and the field becomes 4.
     */
    public int mFragmentTagIndex;
    /**
     * Read once in onCreate; Bundle.getBoolean gives false when the key is absent.
     */
    public boolean mIsOfflineModeEnabled;
    public Snackbar mSnackBarGoOnline;
    public NotificationMessageListAdapter mNotificationMessageListAdapter;
    public int mDraftsSuccessfulCount;
    public int mDraftsFailedCount;
    /**
     * Stopped in onDestroy when it has been set; it stays null until then.
     */
    public DelayTimer mHandleDraftResultDelayTimer;

    private DrawerLayout mDrawerLayout;
    private LazyLoadImageObserverHelper mLazyLoadImageObserverHelper;

    /**
     * args must not be null: onCreate and onActivityCreated read it without a check, for
     * isOfflineModeEnabled, the task, its meta info, actionId and linkUri.
     */
    public static CursorMainFragment newInstance(Bundle args) {
        CursorMainFragment fragment = new CursorMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the entity search of the main menu entity with this display name.
     */
    public static void handleOpenEntityLevelContainer(String displayName, RetainedFragment retainedFragment) {
        // Entries are scanned in order and the first one whose display name matches wins, so a
        // later entry with the same name is never opened; entries with a null name are skipped,
        // and when nothing matches no command is created.
        for (EntityMetaDataParcelable metaData : EntityMetaDataLogicController.resolveEntityMetaDatas(retainedFragment)) {
            if (metaData.displayName != null && metaData.displayName.equals(displayName)) {
                retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, new OpenEntityLevelContainerCommand(metaData, displayName));
                return;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A missing key yields false, so the screen then starts online.
        mIsOfflineModeEnabled = getArguments().getBoolean("isOfflineModeEnabled");

        // An existing fragment under this tag is reused, so its command controller and running
        // chains carry over to the new screen instance.
        mRetainedFragment = (RetainedFragment) getFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_MAIN);
        if (mRetainedFragment == null) {
            mRetainedFragment = new RetainedFragment();
            mRetainedFragment.setCommandLogicController(CommandLogicController.getINSTANCE());
            // commit() only schedules the add, but the reference is already held, so commands can
            // be queued on it at once.
            getFragmentManager().beginTransaction().add(mRetainedFragment, RETAINED_FRAGMENT_MAIN).commit();
        }
        // Set on every creation, so a reused retained fragment points at this instance rather than
        // at a destroyed earlier screen.
        mRetainedFragment.setTargetFragment(this, 0);
        // These three registrations on the shared singletons are matched by the deletions in
        // onDestroy; without them a destroyed screen would keep receiving events.
        DefaultObservable.getInstance().addObserver(this);
        TaskListObservable.getInstance().addObserver(this);
        mLazyLoadImageObserverHelper = new LazyLoadImageObserverHelper(getActivity(), this);
        DefaultObservable.getInstance().addObserver(mLazyLoadImageObserverHelper);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        mDrawerLayout = view.findViewById(R.id.drawer_layout);
        // The toggle puts the drawer icon on the toolbar, and syncState makes that icon match
        // whether the drawer is open now.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.navigation_open, R.string.navigation_close);
        mDrawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        mNavigationView = view.findViewById(R.id.navigation_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        mTabLayout = view.findViewById(R.id.level_container_tabs);
        ViewPager viewPager = view.findViewById(R.id.level_container_pager);
        // Every container keeps its view while the screen lives.
        viewPager.setOffscreenPageLimit(AbstractOpenLevelContainerCommand.MAX_LEVEL_CONTAINER_COUNT);
        // Only the tab view is customised; paging and tab handling come from
        // DefaultFragmentPagerAdapter.
        mLevelContainerPagerAdapter = new DefaultFragmentPagerAdapter<LevelContainerFragment>(getChildFragmentManager(), viewPager, mTabLayout) {
            @Override
            public void setTabCustomView(TabLayout.Tab tab, final LevelContainerFragment fragment, Context context) {
                // A container tab shows its first level, light on the dark tab row; closable levels give it a close button.
                LevelContainerFragment.setTabView(tab, fragment.mRootLevelFragment, mTabLayout.getContext(), !fragment.mRootLevelFragment.isClosable() ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<AbstractCommand> commands = new ArrayList<>();
                        // The container's position is taken at click time, so earlier closures are
                        // accounted for: closing the third of four containers holding two levels
                        // passes (2, 2). The chain then switches to the first container and
                        // redraws the tabs, in that order.
                        commands.add(new CloseLevelContainerBuilderCommand(fragment.mLevelPagerAdapter.getCount(), mFragments.indexOf(fragment)));
                        commands.add(new SwitchToLevelContainerCommand(0));
                        commands.add(new ReloadLevelContainerTabsCommand());
                        executeCommands(commands);
                    }
                });
            }
        };
        // Links the tab row to the outer pager so tab and page selection follow each other.
        mTabLayout.setupWithViewPager(viewPager);

        mNotificationMessageListAdapter = new NotificationMessageListAdapter(getContext());
        ((ListView) view.findViewById(R.id.notification_list)).setAdapter(mNotificationMessageListAdapter);
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved state means the screen is being re-created, so the cockpit and start-up commands
        // are not queued a second time.
        if (savedInstanceState == null) {
            // Parsed from the stored "AppSettings" string, with an empty string when nothing is
            // stored.
            AppSettingsParcelable appSettings = resolveAppSettings();
            handleNavigationView(appSettings);
            // The first container shows the cockpit the settings choose.
            executeCommands(appSettings.showInfoboardDesktop ? new OpenCockpitInfoBoardLevelContainerCommand() : new OpenCockpitClassicLevelContainerCommand());
            // The commands the login chain left for the main screen.
            executeCommands(mRetainedFragment.getCommandLogicController().getLazyCommands());

            // A link or task action the screen was started with.
            TaskListItemParcelable task = getArguments().getParcelable("de.velnerex.crm.task");
            // The meta info map is read from its own argument key and put on the task only when a
            // task was passed.
            if (task != null)
                task.metaInfo = (Map<String, String>) getArguments().getSerializable("de.velnerex.crm.task.metaInfo");
            // Runs even without a task; whatever commands handleActionItems returns are queued as
            // a further chain.
            executeCommands(CursorMainActivity.handleActionItems(task, getArguments().getString("actionId"), getArguments().getString("linkUri"), this));
        }
    }

    @Override
    public void onDestroy() {
        // Removes exactly the three observers added in onCreate.
        DefaultObservable.getInstance().deleteObserver(this);
        TaskListObservable.getInstance().deleteObserver(this);
        DefaultObservable.getInstance().deleteObserver(mLazyLoadImageObserverHelper);
        // the draft results not reported yet are dropped with the screen
        if (mHandleDraftResultDelayTimer != null) {
            mHandleDraftResultDelayTimer.stopDelayTimer();
        }
        super.onDestroy();
    }

    private AppSettingsParcelable resolveAppSettings() {
        // Parses the stored settings again on every call, so each caller sees the latest stored
        // value rather than a cached copy.
        return ObjectMapperHelper.INSTANCE.getMappedParcelable(PersistenceLogicController.getString(getContext(), "AppSettings", ""), AppSettingsParcelable.class);
    }

    /**
     * Both overloads start a separate chain on the retained fragment's controller, one for varargs
     * and one for a list.
     */
    private void executeCommands(AbstractCommand... commands) {
        mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment, commands);
    }

    private void executeCommands(ArrayList<AbstractCommand> commands) {
        mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment, commands);
    }

    /**
     * Opens the level in a new container tab.
     */
    private void openLevelContainer(final AbstractLevelFragment levelFragment, AbstractCommand... commandsAfter) {
        // The anonymous open command just returns the given level, and commandsAfter run after it
        // in the same chain, as with the MyCrm entry: open the container, then
        // LoadMyCrmCommand(false).
        ArrayList<AbstractCommand> commands = new ArrayList<>();
        commands.add(new AbstractOpenLevelContainerCommand() {
            @Override
            protected AbstractLevelFragment getLevelFragment(CursorMainFragment mainFragment) {
                return levelFragment;
            }
        });
        Collections.addAll(commands, commandsAfter);
        executeCommands(commands);
    }

    /**
     * Hands each event of the app to the strategy named like the event's class; others are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        // A null event never reaches the strategy lookup.
        if (data == null)
            return;
        try {
            // valueOf needs a constant named exactly like the event's simple class name and throws
            // IllegalArgumentException otherwise. The catch also covers that exception when
            // handleEvent throws it.
            CursorMainFragmentEventStrategy.valueOf(data.getClass().getSimpleName()).handleEvent(this, data);
        } catch (IllegalArgumentException e) {
            // no strategy for this event
        }
    }

    /**
     * Opens a level in the bottom sheet, e.g. the task list.
     */
    public void openLevelInBottomSheet(Fragment levelFragment, String tag) {
        // replace drops any fragment already in the bottom sheet. getView() must be non-null, so
        // this works only while the screen's view exists.
        getChildFragmentManager().beginTransaction().replace(R.id.bottom_sheet, levelFragment, tag).commit();
        // The sheet is expanded right away, while the committed transaction is still only
        // scheduled.
        BottomSheetBehavior.from(getView().findViewById(R.id.bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Fills the drawer from the app settings: an entry for each main menu entity, named by its
     * display name, and the infoboard, MyCRM and circum search entries the settings offer.
     */
    public void handleNavigationView(AppSettingsParcelable appSettings) {
        // The entity group is cleared first, so calling this again with new settings replaces the
        // entries instead of adding duplicates.
        Menu menu = mNavigationView.getMenu();
        menu.removeGroup(R.id.nav_group_entities);
        if (appSettings.mainMenuEntities != null) {
            for (String entity : appSettings.mainMenuEntities) {
                // An entity without metadata gets no entry. The icon is resolved from the entity's
                // own name, not its display name.
                EntityMetaDataParcelable metaData = EntityMetaDataLogicController.resolveEntityMetaData(mRetainedFragment, entity);
                if (metaData != null)
                    menu.add(R.id.nav_group_entities, Menu.NONE, Menu.NONE, metaData.displayName).setIcon(Utilities.resolveDrawable(getContext(), entity));
            }
        }
        menu.findItem(R.id.infoboard).setVisible(appSettings.showInfoboardDesktop);
        // An empty or missing myCrmTitle hides the entry; the title is still set on it.
        menu.findItem(R.id.mycrm).setVisible(!Utilities.isEmpty(appSettings.myCrmTitle)).setTitle(appSettings.myCrmTitle);
        // Circum search is hidden both for a null list and for an empty one.
        menu.findItem(R.id.circum_search).setVisible(appSettings.circumSearches != null && !appSettings.circumSearches.isEmpty());
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Entity entries carry only their title, so the display name is matched back to metadata;
        // two entities sharing a display name both open the first.
        if (item.getGroupId() == R.id.nav_group_entities) {
            handleOpenEntityLevelContainer(item.getTitle().toString(), mRetainedFragment);
        } else {
            // An id with no case falls through without a command, and the drawer still closes.
            switch (item.getItemId()) {
                case R.id.favorite:
                    executeCommands(new OpenFavoritesLevelContainerCommand());
                    break;
                case R.id.drafts:
                    executeCommands(new OpenDraftsLevelContainerCommand());
                    break;
                case R.id.cockpit:
                    executeCommands(new OpenCockpitClassicLevelContainerCommand());
                    break;
                case R.id.infoboard:
                    executeCommands(new OpenCockpitInfoBoardLevelContainerCommand());
                    break;
                case R.id.mycrm:
                    // The root level shows the tree once it is loaded (MyCrmStatus).
                    openLevelContainer(MyCrmLevelFragment.newInstance(mFragmentTagIndex++, resolveAppSettings()), new LoadMyCrmCommand(false));
                    break;
                case R.id.circum_search:
                    executeCommands(new OpenCircumSearchLevelContainerCommand());
                    break;
                case R.id.settings:
                    openLevelContainer(UserSettingsLevelFragment.newInstance(mFragmentTagIndex++));
                    break;
            }
        }
        // The drawer closes for every item, and returning true marks the item as selected in the
        // NavigationView.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
    }

    /**
     * The task entry shows the number of stored tasks.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The task list is read inside an open and close transaction pair on every menu
        // preparation.
        SQLiteDatabase database = DatabaseManager.getInstance().openTransaction();
        int taskCount = MetaDataLogicController.resolveArrayList(QueryTaskListCommand.TASK_LIST, TaskListItemParcelable.class).size();
        DatabaseManager.getInstance().closeTransaction(database);
        // The count fills the mainMenu_tasks format string; with no stored tasks it shows 0.
        menu.findItem(R.id.tasklist).setTitle(getString(R.string.mainMenu_tasks, taskCount));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.command_search:
                // Added on the activity's fragment manager over content_frame with add, not
                // replace, so it lies on top of the main screen.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_frame, new CommandSearchLevelFragment(), "CommandSearchFragment").commit();
                return true;
            case R.id.tasklist:
                // Opened with an empty first argument and the CTI-call setting read fresh from the
                // stored settings.
                TaskListObservable.getInstance().openTaskList("", resolveAppSettings().showCtiCalls);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A selected container tab is drawn as selected.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        executeCommands(new ReloadLevelContainerTabsCommand());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Resumes (goOn) or drops the command chains that wait for a dialog.
     */
    static void handleSuspendedCommandChains(RetainedFragment retainedFragment, boolean goOn) {
        // Only chains that report isSuspended are touched; running chains go on unaffected.
        for (CommandChain commandChain : retainedFragment.getCommandLogicController().getCommandChains()) {
            if (commandChain.isSuspended()) {
                if (goOn)
                    commandChain.resume();
                else
                    retainedFragment.getCommandLogicController().disposeCommandChain(commandChain);
            }
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        dialog.dismiss();
        // Dismissed first, then every suspended chain resumes.
        handleSuspendedCommandChains(mRetainedFragment, true);
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
        // Suspended chains are disposed, so their remaining commands never run.
        handleSuspendedCommandChains(mRetainedFragment, false);
    }

    @Override
    public void onDialogNeutralClick(DialogFragment dialog) {
        // No chain is resumed or disposed here, so suspended chains keep waiting.
        dialog.dismiss();
    }
}
