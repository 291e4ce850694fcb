/*
 * Drives the command search, CRM links and the MyCRM navigation of the logged-in main screen
 * through Robolectric. Each test starts from a main activity that has passed the licence check and
 * reaches its screens through the main fragment's toolbar menu, its navigation menu or new view
 * intents. The helpers then read the outcome back from the fragment tree: the open workspace lists
 * with their loaded keys, the current level of the current container, and the MyCRM list inside
 * it. The tests wait with waitUntil, so commands that finish later can still complete before the
 * assertions run.
 */
package de.velnerex.crm.module.commandsearch;

import static de.velnerex.crm.module.bpm.TaskListTest.row;
import static de.velnerex.crm.testsupport.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;
import de.velnerex.crm.module.bpm.CommandSearchLevelFragment;
import de.velnerex.crm.module.entity.DetailViewTest;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.mycrm.MyCrmLevelFragment;
import de.velnerex.crm.module.mycrm.MyCrmStatus;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.testsupport.LoginSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The command search, CRM links and MyCRM, behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandSearchTest {

    /**
     * Controller of the main activity; the tests deliver new intents through it and drive
     * lifecycle steps such as pause, save state, stop and resume.
     */
    private ActivityController<? extends Activity> mController;

    /**
     * Main fragment of the activity; its container pager adapter holds the open level containers
     * that the helpers walk through.
     */
    private CursorMainFragment mMain;

    /**
     * Runs before each test, so every test starts logged in on a fresh main screen with its own
     * controller and main fragment.
     */
    @Before
    public void start() {
        mController = LoginSupport.startBehindLicenceCheck();
        // The main fragment is registered under its own class name as tag; if that lookup found
        // nothing, mMain would be null and the first helper call would throw.
        mMain = (CursorMainFragment) ((FragmentActivity) mController.get()).getSupportFragmentManager().findFragmentByTag(CursorMainFragment.class.getName());
    }

    /**
     * @return "entity:pk,pk" of each open workspace list, once it is loaded
     */
    private List<String> openWorkSpaces() {
        // Entries look like "Customer:C1,C3": the entity of the list, a colon, then the keys of
        // its loaded rows in list order.
        List<String> workSpaces = new ArrayList<>();
        for (LevelContainerFragment container : mMain.mLevelContainerPagerAdapter.mFragments) {
            // Containers whose pager adapter is not set yet have no root level, so they are
            // skipped instead of throwing.
            AbstractLevelFragment root = container.mLevelPagerAdapter != null ? container.mLevelPagerAdapter.getItem(0) : null;
            // Only lists whose content has arrived are reported, so waitUntil keeps polling until
            // the wanted list is loaded; a loaded list with no rows gives "entity:" because
            // joining no keys yields an empty string.
            if (root instanceof WorkSpaceListLevelFragment && ((WorkSpaceListLevelFragment) root).mListContentParcelables != null) {
                List<String> pks = new ArrayList<>();
                for (AttributeContainerParcelable entry : ((WorkSpaceListLevelFragment) root).mListContentParcelables) {
                    pks.add(entry.pk);
                }
                workSpaces.add(((WorkSpaceListLevelFragment) root).mWorkSpaceTableModel.entity + ":" + String.join(",", pks));
            }
        }
        return workSpaces;
    }

    private CommandSearchLevelFragment openCommandSearch() {
        // Selecting the toolbar item goes through the same handler that a tap on the menu uses.
        mMain.onOptionsItemSelected(((Toolbar) mController.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.command_search));
        // The history list is set once the fragment has read its history, so the caller can assert
        // on it right away.
        waitUntil(() -> commandSearch() != null && commandSearch().mHistoryResultList != null);
        return commandSearch();
    }

    private CommandSearchLevelFragment commandSearch() {
        // The search lives in the activity's fragment manager under this tag, not in the main
        // fragment's children; after the search closes, this returns null, which the first test
        // relies on.
        return (CommandSearchLevelFragment) ((FragmentActivity) mController.get()).getSupportFragmentManager().findFragmentByTag("CommandSearchFragment");
    }

    @Test
    public void commandSearchFindsRecordsOpensOneAndKeepsTheSearchInTheHistory() {
        CommandSearchLevelFragment search = openCommandSearch();
        assertTrue(search.mHistoryResultList.isEmpty());
        EditText text = search.getView().findViewById(R.id.command_search_text);
        text.setText("alpha");
        // The search runs from the keyboard's search action, as it would from the soft keyboard.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The server data answers "alpha" with seven adapter entries; the wait ends once the
        // answer has been bound.
        waitUntil(() -> search.mCommandListView.getAdapter().getItemCount() == 7);
        assertEquals("Results", ((TextView) search.getView().findViewById(R.id.command_result_title)).getText().toString());
        assertEquals(View.GONE, search.getView().findViewById(R.id.command_entities_cardview).getVisibility());
        // A row of a record bound again to a "more matches" entry keeps nothing of the record.
        CommandResultListAdapter adapter = (CommandResultListAdapter) search.mCommandListView.getAdapter();
        // Laying out the row first gives a view holder that has already shown a record, so the
        // rebind below reuses it.
        View hit = row(search.mCommandListView, 3);
        adapter.getItem(3).selectable = false;
        adapter.getItem(3).moreMatches = true;
        // Binding the changed entry into the same holder copies what happens when a recycled row
        // moves to a non-selectable "more matches" entry.
        adapter.onBindViewHolder(search.mCommandListView.getChildViewHolder(hit), 3);
        assertEquals(View.GONE, hit.findViewById(R.id.textView_appendix_item).getVisibility());

        // Row 2 is the contact person Anna Alpha: the search closes and her record opens.
        row(search.mCommandListView, 2).performClick();
        // Both conditions together show that the search closed and that the contact's workspace
        // list loaded with key P1.
        waitUntil(() -> commandSearch() == null && openWorkSpaces().contains("ContactPerson:P1"));

        CommandSearchLevelFragment again = openCommandSearch();
        // The most recent search is expected as the first history entry.
        assertEquals("alpha", again.mHistoryResultList.get(0).data.query);
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.command_history_cardview).getVisibility());
    }

    @Test
    public void crmLinksOpenTheirRecordOrRunTheirSearchOrShowTheirToast() {
        // The ENTITY form names an entity and a key, and it opens that single record.
        mController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cursor-crm://ENTITY?Customer&pk=C2")));
        waitUntil(() -> openWorkSpaces().contains("Customer:C2"));
        // The SEARCH form runs a search; the server data returns the two customers C1 and C3.
        mController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cursor-crm://SEARCH&CU&pk=Berlin")));
        waitUntil(() -> openWorkSpaces().contains("Customer:C1,C3"));
        // A path-style link is not understood, so only the toast appears and no list opens.
        mController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cursor-crm://Customer/C2")));
        waitUntil(() -> "The link cannot be opened.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myCrmOpensFoldersAndRunsEntriesWhichAreDisabledOffline() {
        // MyCRM is opened from the navigation drawer's item, the same way as a tap on it.
        mMain.onNavigationItemSelected(mMain.mNavigationView.getMenu().findItem(R.id.mycrm));
        waitUntil(() -> currentLevel() instanceof MyCrmLevelFragment && myCrmList().getAdapter().getItemCount() == 2);
        // A folder opens a nested level, also after the screen saved its state; its entries open their records.
        mController.pause().saveInstanceState(new Bundle()).stop().start().resume();
        row(myCrmList(), 0).performClick();
        waitUntil(() -> "Key accounts".equals(currentLevel().getDisplayName(mController.get())) && myCrmList().getAdapter().getItemCount() == 2);
        assertEquals("Alpha GmbH", text(myCrmList(), 0));
        // A sync that ends keeps the folder's entries.
        DefaultObservable.getInstance().handleMyCrmStatus(new MyCrmStatus(true));
        assertEquals("Alpha GmbH", text(myCrmList(), 0));
        row(myCrmList(), 1).performClick();
        waitUntil(() -> openWorkSpaces().contains("Customer:C2"));
        // the record's commands end first, so none of them reports the app online again
        DetailViewTest.idle();

        // Offline only folders react.
        mMain.mLevelContainerPagerAdapter.switchToLevel(mMain, 1);
        // Clearing the active network makes the app see no connection; together with offline mode
        // this switches the MyCRM rows to their offline state.
        shadowOf((ConnectivityManager) mController.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DefaultObservable.getInstance().setOfflineEnabled(true);
        waitUntil(() -> currentLevel() instanceof MyCrmLevelFragment);
        assertFalse(row(myCrmList(), 0).isEnabled());
        // Counts the open containers before the click, so an unchanged count proves that the
        // disabled entry row opened nothing.
        int open = mMain.mLevelContainerPagerAdapter.getCount();
        row(myCrmList(), 0).performClick();
        // A condition that holds at once still passes through waitUntil, which gives any work
        // posted by the click a chance to run before the count is compared.
        waitUntil(() -> true);
        assertEquals(open, mMain.mLevelContainerPagerAdapter.getCount());
        // Back on the root, a row that showed an entry and shows a folder again is enabled.
        mController.get().onBackPressed();
        waitUntil(() -> myCrmList().getAdapter().getItemCount() == 2 && "MyCRM".equals(currentLevel().getDisplayName(mController.get())));
        // The holder at position one showed a disabled entry; binding position zero, a folder,
        // into it checks that rebinding enables the row again.
        RecyclerView.ViewHolder entry = myCrmList().findViewHolderForAdapterPosition(1);
        myCrmList().getAdapter().onBindViewHolder(entry, 0);
        assertTrue(entry.itemView.isEnabled());
        // the back's commands end before the next test
        DetailViewTest.idle();
    }

    private static String text(RecyclerView list, int position) {
        // Reads the label of a laid-out row; row lets a frame pass first, so the holder exists.
        return ((TextView) row(list, position).findViewById(R.id.textView_item)).getText().toString();
    }

    private AbstractLevelFragment currentLevel() {
        // The level on top of the container now shown in the main pager.
        return mMain.mLevelContainerPagerAdapter.getCurrentFragment().mLevelPagerAdapter.getCurrentFragment();
    }

    private RecyclerView myCrmList() {
        // Returns null when the current level has no MyCRM list, for example while another level
        // is still on top.
        return currentLevel().getView().findViewById(R.id.mycrmlist);
    }
}
