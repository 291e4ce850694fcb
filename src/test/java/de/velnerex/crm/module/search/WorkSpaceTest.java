/*
 * Covers workspace levels after login: entity search, lists opened by command, the offline switch,
 * the cockpit offline, favorites, drafts and their upload, and circum search. logIn starts each
 * test behind the licence check and records every DefaultObservable notification in mEvents. The
 * helpers run commands or navigation items and wait until no command and no chain is left. Network
 * state changes through Robolectric's ConnectivityManager shadow together with DefaultObservable's
 * offline flag, and the server side is checked by reading records.json from TestSupport.
 */
package de.velnerex.crm.module.search;

import static de.velnerex.crm.testsupport.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.bpm.TaskListTest;
import de.velnerex.crm.module.circumSearch.CircumSearchLevelFragment;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.command.HandleDraftsCommand;
import de.velnerex.crm.module.entity.command.OpenWorkSpaceListLevelContainerCommand;
import de.velnerex.crm.module.entity.command.UpdateDraftLockedStateCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.DraftResultEvent;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.resolver.ExtendedSearchWorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;
import de.velnerex.crm.testsupport.LoginSupport;
import de.velnerex.crm.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

/**
 * Workspaces behind the licence check: entity search, workspace lists (online and offline), favorites, drafts
 * and circum search.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkSpaceTest {

    /**
     * Controller of the main activity, kept so that leave can drive its back presses and its
     * destruction.
     */
    private ActivityController<? extends Activity> mController;

    private CursorMainFragment mMain;

    /**
     * Data of every DefaultObservable notification since logIn; the draft test clears it before
     * counting results.
     */
    private final List<Object> mEvents = new ArrayList<>();

    @Before
    public void logIn() {
        mController = LoginSupport.startBehindLicenceCheck();
        FragmentActivity activity = (FragmentActivity) mController.get();
        mMain = (CursorMainFragment) activity.getSupportFragmentManager().findFragmentByTag(CursorMainFragment.class.getName());
        // The cast to java.util.Observer gives the lambda its target type; a new observer is added
        // in each test's logIn.
        DefaultObservable.getInstance().addObserver((Observer) (observable, data) -> mEvents.add(data));
    }

    private void run(AbstractCommand... commands) {
        // With no commands, run only waits; menu and the tests use that after starting actions
        // themselves.
        if (commands.length > 0) {
            LoginSupport.run(mMain.mRetainedFragment, commands);
        }
        waitUntil(() -> AbstractCommand.isIdle() && CommandLogicController.getINSTANCE().getCommandChains().isEmpty());
    }

    private void menu(int id) {
        mMain.onNavigationItemSelected(mMain.mNavigationView.getMenu().findItem(id));
        run();
    }

    private AbstractLevelFragment level() {
        return mMain.mLevelContainerPagerAdapter.getCurrentFragment().mLevelPagerAdapter.getCurrentFragment();
    }

    /**
     * Display strings of the level's entries, in list order.
     */
    private static List<String> rows(AbstractWorkSpaceLevelFragment level) {
        return names(level.mListContentParcelables);
    }

    private static List<String> names(List<AttributeContainerParcelable> entries) {
        List<String> names = new ArrayList<>();
        for (AttributeContainerParcelable entry : entries) {
            names.add(entry.getDisplay());
        }
        return names;
    }

    private static SearchParcelable search(String entity, String displayName) {
        SearchParcelable search = new SearchParcelable();
        search.entity = entity;
        search.displayName = displayName;
        return search;
    }

    private static void setNetwork(NetworkInfo networkInfo) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(networkInfo);
    }

    @Test
    public void entitySearchListsTheRecordsThatContainTheSearchedText() {
        // Opens the Customers entity search level by name.
        CursorMainFragment.handleOpenEntityLevelContainer("Customers", mMain.mRetainedFragment);
        run();
        EntitySearchLevelFragment search = (EntitySearchLevelFragment) level();
        assertEquals(List.of("Alpha GmbH", "Beta AG", "Gamma KG"), rows(search));

        EditText query = search.getView().findViewById(R.id.search_query);
        // The query is sent through the IME_ACTION_SEARCH editor action, as the keyboard's search
        // key would; "nowhere" matches no record and empties the list.
        query.setText("BERLIN");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run();
        assertEquals(List.of("Alpha GmbH", "Gamma KG"), rows(search));
        query.setText("nowhere");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run();
        assertTrue(rows(search).isEmpty());
    }

    @Test
    public void workSpaceListOpensARecordAndKeepsItsLevelsThroughAnOfflineSwitch() {
        // Index 1 selects the second contact, so a detail level of P2 opens next to the list.
        run(new OpenWorkSpaceListLevelContainerCommand("ContactPerson", "Contacts", 1, true,
                new ExtendedSearchWorkSpaceResolverParcelable(search("ContactPerson", "All contact persons"), true), null, mMain));
        LevelContainerFragment container = mMain.mLevelContainerPagerAdapter.getCurrentFragment();
        WorkSpaceListLevelFragment list = (WorkSpaceListLevelFragment) container.mLevelPagerAdapter.mFragments.get(0);
        assertEquals(List.of("Anna Alpha", "Bert Beta", "Carla Alpha"), rows(list));
        assertEquals("P2", ((DetailViewLevelFragment) level()).getWorkSpace().mCurrentEntry.pk);

        // The current network is kept so that the finally block restores it even when the
        // assertion fails, and the rest of the test runs online.
        NetworkInfo network = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        WorkSpaceParcelable online = list.getWorkSpace();
        setNetwork(null);
        try {
            DefaultObservable.getInstance().setOfflineEnabled(true);
            run();
            // Going offline marks the entries that are stored for offline use; the third contact
            // must be one of them.
            assertTrue(list.mListContentParcelables.get(2).isAvailableOffline());
        } finally {
            setNetwork(network);
        }
        DefaultObservable.getInstance().setOfflineEnabled(false);
        run();
        // Back online, the list holds the very same workspace object and both levels remain, so
        // the switch did not rebuild the container.
        assertSame(online, list.getWorkSpace());
        assertEquals(2, container.mLevelPagerAdapter.getCount());
    }

    @Test
    public void offlineACockpitRowOpensTheStoredListOfTheSearch() {
        // Right after login, the current level is the cockpit.
        AbstractWorkSpaceLevelFragment cockpit = (AbstractWorkSpaceLevelFragment) level();
        setNetwork(null);
        DefaultObservable.getInstance().setOfflineEnabled(true);
        run();
        // Offline, row 1 of the cockpit opens the stored list of "All customers" with that row
        // selected; row 1 of the list then opens C2.
        TaskListTest.row(cockpit.mRecyclerView, 1).performClick();
        run();
        WorkSpaceListLevelFragment list = (WorkSpaceListLevelFragment) level();
        assertEquals("All customers", list.getDisplayName(list.getContext()));
        assertEquals(List.of("Alpha GmbH", "Beta AG", "Gamma KG"), rows(list));
        assertEquals(1, list.mSelectedPos);
        TaskListTest.row(list.mRecyclerView, 1).performClick();
        run();
        assertEquals("C2", ((DetailViewLevelFragment) level()).getWorkSpace().mCurrentEntry.pk);
    }

    @Test
    public void favoritesAreLoadedAfterLoginListedAndCountedInTheBadge() {
        // The badge is the count view inside the action view of the favorite menu item.
        TextView badge = mMain.mNavigationView.getMenu().findItem(R.id.favorite).getActionView().findViewById(R.id.textView_menuItemCount);
        assertEquals("2", badge.getText().toString());
        menu(R.id.favorite);
        FavoritesLevelFragment favorites = (FavoritesLevelFragment) level();
        assertEquals(List.of("Alpha GmbH", "Bert Beta"), rows(favorites));
        // The second favorite's favorite flag must be set.
        assertTrue(favorites.mListContentParcelables.get(1).favorite);
    }

    @Test
    public void draftsAreListedByRecordNameUploadedAndCountedAsSavedOrRefusedUnlessLocked() {
        WorkSpaceParcelable cockpit = ((AbstractWorkSpaceLevelFragment) level()).getWorkSpace();
        // Drafts of three cockpit records: index 1 with a new city must be saved, index 2 with an
        // empty name refused, and index 0 locked and left alone.
        DraftParcelable saved = draft(cockpit, 1, "City.Customer", "Bremen");
        // the mask leaves the fields the record has no value for null
        saved.values.put("Revenue.Customer", null);
        DraftParcelable refused = draft(cockpit, 2, "Name.Customer", "");
        DraftParcelable locked = draft(cockpit, 0, "City.Customer", "Potsdam");
        locked.isLocked = true;
        // Each draft is stored in the local database before the drafts level opens.
        for (DraftParcelable draft : List.of(saved, refused, locked)) {
            DatabaseManager.getInstance().create(draft, true);
        }
        menu(R.id.drafts);
        DraftsLevelFragment drafts = (DraftsLevelFragment) level();
        assertEquals(List.of("Alpha GmbH", "Beta AG", "Gamma KG"), rows(drafts).stream().sorted().collect(Collectors.toList()));

        mEvents.clear();
        run(new HandleDraftsCommand(true, false));
        int successes = 0;
        int failures = 0;
        // Only DraftResultEvents count: one success for the city and one failure for the empty
        // name, and the locked draft adds no event.
        for (Object event : mEvents) {
            if (event instanceof DraftResultEvent) {
                successes += ((DraftResultEvent) event).isSuccessful() ? 1 : 0;
                failures += ((DraftResultEvent) event).isSuccessful() ? 0 : 1;
            }
        }
        assertEquals(1, successes);
        assertEquals(1, failures);
        assertTrue(((String) TestSupport.server("dataJson", "records.json")).contains("Bremen"));
        // The saved draft leaves the list, while the refused and the locked one stay.
        assertEquals(List.of("Alpha GmbH", "Gamma KG"), rows(drafts).stream().sorted().collect(Collectors.toList()));
        assertEquals("Name is required.", DatabaseManager.getInstance().readSingleEntry(DraftParcelable.class, new Predicate(new Condition("PK", refused.pk))).status.messages.get(0).message);
        // refused again with the session expired: the save recovers it, which gives the stored workspaces new ids
        PreferenceManager.getDefaultSharedPreferences(mMain.getContext()).edit().putString("sessionToken", "expired").commit();
        // With a token the server does not accept, the second upload must still leave both rows,
        // and opening Gamma KG afterwards must still work despite the stored workspaces' new ids.
        run(new HandleDraftsCommand(true, false));
        assertEquals(List.of("Alpha GmbH", "Gamma KG"), rows(drafts).stream().sorted().collect(Collectors.toList()));
        TaskListTest.row(drafts.mRecyclerView, rows(drafts).indexOf("Gamma KG")).performClick();
        run();
        assertEquals("Gamma KG", level().getDisplayName(mMain.getContext()));
        mMain.getActivity().onBackPressed();
        run();

        // The unlock sent by the command is read back from the database.
        run(new UpdateDraftLockedStateCommand(locked.pk, false));
        assertFalse(DatabaseManager.getInstance().readSingleEntry(DraftParcelable.class, new Predicate(new Condition("PK", locked.pk))).isLocked);
    }

    @Test
    public void theNextLoginOfTheUserUploadsTheDraftsAndKeepsARefusedOne() {
        WorkSpaceParcelable cockpit = ((AbstractWorkSpaceLevelFragment) level()).getWorkSpace();
        DatabaseManager.getInstance().create(draft(cockpit, 1, "City.Customer", "Bremen"), true);
        DatabaseManager.getInstance().create(draft(cockpit, 2, "Name.Customer", ""), true);
        // A fresh login starts a new main screen, and its upload must store Bremen on the server.
        FragmentActivity activity = (FragmentActivity) LoginSupport.startMain(LoginSupport.login("anna", "secret")).get();
        mMain = (CursorMainFragment) activity.getSupportFragmentManager().findFragmentByTag(CursorMainFragment.class.getName());
        assertTrue(((String) TestSupport.server("dataJson", "records.json")).contains("Bremen"));
        // The empty Predicate reads the single draft that is left, the refused one, with its
        // message.
        assertEquals("Name is required.", DatabaseManager.getInstance().readSingleEntry(DraftParcelable.class, new Predicate()).status.messages.get(0).message);
        TextView badge = mMain.mNavigationView.getMenu().findItem(R.id.drafts).getActionView().findViewById(R.id.textView_menuItemCount);
        // the badge counts the kept draft, and the notices tell of the saved and the refused one
        waitUntil(() -> mMain.mNotificationMessageListAdapter.getCount() == 2 && "1".equals(badge.getText().toString()));
    }

    @Test
    public void leavingWithTheNetworkBackThrowsNothingAndTheNextLoginUploadsTheDrafts() {
        // Exceptions of any thread are collected through the default handler, which the finally
        // block restores.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            WorkSpaceParcelable cockpit = ((AbstractWorkSpaceLevelFragment) level()).getWorkSpace();
            NetworkInfo network = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            setNetwork(null);
            DefaultObservable.getInstance().setOfflineEnabled(true);
            run();
            DatabaseManager.getInstance().create(draft(cockpit, 1, "City.Customer", "Bremen"), true);
            DatabaseManager.getInstance().create(draft(cockpit, 2, "Name.Customer", ""), true);
            // the exit's logout answers online, which starts the upload on the closing screen
            setNetwork(network);
            // Waits until an exception is caught or no command chain is left, then requires that
            // none was thrown.
            leave(mController);
            waitUntil(() -> !thrown.isEmpty() || CommandLogicController.getINSTANCE().getCommandChains().isEmpty());
            assertEquals(List.of(), thrown);
            // right after the login's upload (before its notices)
            leave(LoginSupport.startMain(LoginSupport.login("anna", "secret")));
            // Parks 1.5 s without driving the looper, so the upload started by the login runs on
            // after its screen was left; run then waits for the rest.
            LockSupport.parkNanos(1500_000_000L);
            run();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(List.of(), thrown);
        assertTrue(((String) TestSupport.server("dataJson", "records.json")).contains("Bremen"));
        // Exactly one draft remains in the database after both uploads.
        assertEquals(1, DatabaseManager.getInstance().readEntries(DraftParcelable.class, new Predicate()).size());
    }

    /**
     * Leaves the main screen with the second back; as on a device, it is destroyed as soon as it finishes.
     */
    private static void leave(ActivityController<? extends Activity> main) {
        // The second back press leaves the screen; the loop then runs main-looper tasks one at a
        // time, sleeping 5 ms while the looper is idle, until the activity finishes, and fails
        // after 15 s.
        main.get().onBackPressed();
        main.get().onBackPressed();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (!main.get().isFinishing()) {
            assertTrue(System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                LockSupport.parkNanos(5_000_000L);
            } else {
                looper.runOneTask();
            }
        }
        // Finishing alone does not destroy a Robolectric activity, so the lifecycle is driven
        // through to destroy.
        main.pause().stop().destroy();
    }

    /**
     * A draft of the workspace's record at index with the value of the attribute changed.
     */
    private static DraftParcelable draft(WorkSpaceParcelable workSpace, int index, String attribute, String value) {
        // The draft is resolved from the workspace element at index and tied to the workspace
        // through baseWspId; the attribute gets a string value, so an empty value tests a required
        // field.
        DraftParcelable draft = WorkSpaceLogicController.resolveDraft(workSpace.elements.get(index));
        draft.baseWspId = workSpace.metaData.id;
        AttributeValueStringParcelable text = new AttributeValueStringParcelable();
        text.value = value;
        draft.values.put(attribute, text);
        return draft;
    }

    @Test
    public void circumSearchRunsASearchOfTheSettings() {
        menu(R.id.circum_search);
        ListView searches = level().getView().findViewById(R.id.circum_search_list);
        assertTrue(level() instanceof CircumSearchLevelFragment);
        // Item 1 of the searches taken from the settings is "All contact persons"; clicking it
        // must open its list of three contacts.
        assertEquals("All contact persons", searches.getAdapter().getItem(1));
        searches.performItemClick(null, 1, 1);
        run();
        assertEquals(List.of("Anna Alpha", "Bert Beta", "Carla Alpha"), rows((WorkSpaceListLevelFragment) level()));
    }
}
