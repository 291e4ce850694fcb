/*
 * Drives the main screen in Robolectric after a login through its drawer, its tab layouts and its
 * pager adapters, and checks what each action leaves in adapters, views, dialogs and preferences.
 * start binds mController, mActivity and mMain from an activity controller. It must be called
 * again after any step that recreates the activity, such as the configuration changes in
 * classicCockpitListAndUserSettings. Each action that may start commands is followed by idle,
 * which waits until no command runs and the shared controller holds no chain, so the assertions
 * see the finished state. navigate, level and headers read the fragment's package-visible fields
 * directly.
 */
package de.velnerex.crm.core.level;

import static de.velnerex.crm.testsupport.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.command.OpenEntityLevelCommand;
import de.velnerex.crm.core.notification.AbstractNotificationMessage;
import de.velnerex.crm.core.notification.ErrorNotificationMessage;
import de.velnerex.crm.core.notification.InfoNotificationMessage;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.bpm.TaskListTest;
import de.velnerex.crm.module.cockpit.CockpitClassicLevelFragment;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.field.AbstractFieldView;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.NotificationMessageEvent;
import de.velnerex.crm.module.entity.field.ValidVO;
import de.velnerex.crm.module.entity.localCache.ImageHelper;
import de.velnerex.crm.module.mycrm.MyCrmLevelFragment;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.session.LoginActivity;
import de.velnerex.crm.module.session.NetworkStatus;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.settings.UserSettingsLevelFragment;
import de.velnerex.crm.module.view.ProgressIndicatorObserver;
import de.velnerex.crm.testsupport.LoginSupport;
import de.velnerex.crm.testsupport.TestSupport;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.Version;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The main screen behind the licence check: drawer, container tabs, levels, back and exit, the
 * cockpits, the user settings, offline mode and the in-app notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Kept so later steps can drive lifecycle calls and configuration changes on the same
     * activity.
     */
    private ActivityController<? extends Activity> mController;
    private FragmentActivity mActivity;
    private CursorMainFragment mMain;

    /**
     * Call this after each activity recreation; otherwise mActivity and mMain still point at the
     * old instances.
     */
    private void start(ActivityController<? extends Activity> controller) {
        mController = controller;
        mActivity = (FragmentActivity) controller.get();
        mMain = (CursorMainFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void idle() {
        waitUntil(() -> AbstractCommand.isIdle() && CommandLogicController.getINSTANCE().getCommandChains().isEmpty());
    }

    /**
     * The selection listener is called directly with the menu item, which skips opening the
     * drawer, and the method then waits for the commands it starts.
     */
    private void navigate(int itemId) {
        mMain.onNavigationItemSelected(mMain.mNavigationView.getMenu().findItem(itemId));
        idle();
    }

    /**
     * The headers (views with a text_item) that the tab shows.
     */
    private static int headers(TabLayout.Tab tab) {
        // The custom view's parent is the tab's own view. Each direct child counts once if a
        // text_item lies anywhere in its subtree, so a child holding two text_items still adds
        // only 1.
        ViewGroup tabView = (ViewGroup) tab.getCustomView().getParent();
        int headers = 0;
        for (int i = 0; i < tabView.getChildCount(); i++) {
            headers += tabView.getChildAt(i).findViewById(R.id.text_item) != null ? 1 : 0;
        }
        return headers;
    }

    private AbstractLevelFragment level(int container) {
        // Takes the current level of the container at that index in the outer pager.
        return mMain.mLevelContainerPagerAdapter.mFragments.get(container).mLevelPagerAdapter.getCurrentFragment();
    }

    @Test
    public void navigationTabsLevelsAndBack() {
        start(LoginSupport.startBehindLicenceCheck());
        // The retained fragment reports back to the main fragment through its target.
        assertEquals(mMain, mActivity.getSupportFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN").getTargetFragment());
        // The drawer starts with the main menu entities, by display name; the settings choose the classic cockpit.
        Menu menu = mMain.mNavigationView.getMenu();
        assertEquals("Customers", menu.getItem(0).getTitle());
        // At start there is one container, and it holds the classic cockpit.
        assertEquals(1, mMain.mLevelContainerPagerAdapter.getCount());
        assertTrue(level(0) instanceof CockpitClassicLevelFragment);

        // A singleton level reuses its tab.
        navigate(R.id.settings);
        // Opening the settings a second time leaves the count at 2 and only selects tab 1.
        navigate(R.id.settings);
        assertEquals(2, mMain.mLevelContainerPagerAdapter.getCount());
        assertTrue(level(1) instanceof UserSettingsLevelFragment);
        assertEquals(1, mMain.mTabLayout.getSelectedTabPosition());

        // At most 10 containers: the 11th shows the dialog instead.
        for (int i = 0; i < 9; i++) {
            mMain.onNavigationItemSelected(menu.getItem(0));
            idle();
        }
        assertEquals(10, mMain.mLevelContainerPagerAdapter.getCount());
        assertNotNull(mActivity.getSupportFragmentManager().findFragmentByTag("maxLevelContainerReachedTag"));

        // At most 10 levels in a container: the 11th shows the dialog instead.
        LevelContainerFragment container = mMain.mLevelContainerPagerAdapter.getCurrentFragment();
        // The current container starts with its root level, so 9 opens reach 10 levels and the
        // 10th open is refused; the selected tab is 9, the last one counting from zero.
        for (int i = 0; i < 10; i++) {
            // Incrementing mFragmentTagIndex gives each new level its own tag.
            LoginSupport.run(mMain.mRetainedFragment, new OpenEntityLevelCommand(MyCrmLevelFragment.newInstance(mMain.mFragmentTagIndex++, "folder", null), container));
        }
        assertEquals(10, container.mLevelPagerAdapter.getCount());
        assertEquals(9, container.mTabLayout.getSelectedTabPosition());
        assertNotNull(container.getChildFragmentManager().findFragmentByTag("maxLevelReachedTag"));

        // Selecting a level tab closes the levels right of it.
        container.mTabLayout.getTabAt(2).select();
        idle();
        assertEquals(3, container.mLevelPagerAdapter.getCount());

        // Back closes the top level, then the container, and shows the first tab.
        mActivity.onBackPressed();
        idle();
        assertEquals(2, container.mLevelPagerAdapter.getCount());
        // The second back leaves only the root level; the third closes the container, taking the
        // count from 10 to 9.
        mActivity.onBackPressed();
        idle();
        mActivity.onBackPressed();
        idle();
        assertEquals(9, mMain.mLevelContainerPagerAdapter.getCount());
        assertFalse(mMain.mLevelContainerPagerAdapter.mFragments.contains(container));
        assertEquals(0, mMain.mTabLayout.getSelectedTabPosition());
    }

    @Test
    public void secondBackOnTheFirstTabLogsOutAndClosesTheApp() {
        start(LoginSupport.startBehindLicenceCheck());
        navigate(R.id.settings);
        // Tab 0 is selected first, so the back presses below happen on the first tab.
        mMain.mTabLayout.getTabAt(0).select();
        idle();

        // The first back shows only the toast and leaves the activity running.
        mActivity.onBackPressed();
        assertEquals(mActivity.getString(R.string.closeApp_message), ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.isFinishing());
        // The second back closes every container, stores an empty token rather than removing it,
        // and finishes the activity.
        mActivity.onBackPressed();
        idle();
        assertEquals(0, mMain.mLevelContainerPagerAdapter.getCount());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(mActivity).getString("sessionToken", null));
        assertTrue(mActivity.isFinishing());
        // the login screen below is cleared by one that only finishes
        Intent exit = shadowOf(mActivity).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra("EXIT", false) && (exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Started with that intent, the login activity finishes at once and never inflates its
        // username field.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, exit).setup().get();
        assertTrue(login.isFinishing());
        assertNull(login.findViewById(R.id.textview_username));
    }

    @Test
    public void infoboardOfflineModeAndNotifications() {
        // This test logs in on its own so it can change the stored app settings before the main
        // screen starts.
        TestSupport.startServer();
        ActivityController<LoginActivity> login = LoginSupport.login("anna", "secret");
        // The settings are read as JSON, changed and persisted before startMain, so the first
        // cockpit shows the board web view.
        AppSettingsParcelable settings = ObjectMapperHelper.INSTANCE.getMappedParcelable(PersistenceLogicController.getString(login.get(), "AppSettings", ""), AppSettingsParcelable.class);
        settings.showInfoboardDesktop = true;
        PersistenceLogicController.persistString(login.get(), "AppSettings", ObjectMapperHelper.INSTANCE.getMappedJson(settings));
        start(LoginSupport.startMain(login));

        // The infoboard cockpit shows the server's board for the session.
        WebView webView = level(0).getView().findViewById(R.id.webview_board);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ConnectionSettings.getServerUrl(mActivity) + "infoboard/board/index.html?") && url.contains("token="));

        // Offline: every level is offline, the board shows its placeholder, and the infoboard entry is disabled.
        DefaultObservable.getInstance().setOfflineEnabled(true);
        // Waits for any commands that the offline switch starts before checking the main fragment
        // and its first level.
        idle();
        assertTrue(mMain.mIsOfflineModeEnabled && level(0).mOfflineEnabled);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(mActivity.getString(R.string.infoboardCockpit_notAvailable)));
        assertFalse(mMain.mNavigationView.getMenu().findItem(R.id.infoboard).isEnabled());

        // A network change: no network turns the status bar red; connected while offline offers to go online.
        DefaultObservable.getInstance().handleNetworkStatus(new NetworkStatus(null));
        idle();
        assertEquals(mActivity.getResources().getColor(R.color.color_red_A400_transparent), mActivity.getWindow().getStatusBarColor());
        assertNotNull(mMain.mSnackBarGoOnline);
        // Clicking the action goes online: both offline flags clear, the snackbar is dropped, and
        // the board reloads with the current token and DESKTOP_BOARD type.
        mMain.mSnackBarGoOnline.getView().findViewById(R.id.snackbar_action).performClick();
        idle();
        assertFalse(mMain.mIsOfflineModeEnabled || level(0).mOfflineEnabled);
        assertNull(mMain.mSnackBarGoOnline);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("token=" + PreferenceManager.getDefaultSharedPreferences(mActivity).getString("sessionToken", null) + "&type=DESKTOP_BOARD"));

        // Notifications are updated by id and removed after their time-out.
        ValidVO validVO = new ValidVO();
        validVO.mIsUserChange = true;
        validVO.status = ValidVO.STATUS.INFO;
        // The ids are "id", "id2" and "id" again, so the third message replaces the first: 2
        // entries remain, with "two" at position 0.
        DefaultObservable.getInstance().handleNotificationMessage(new NotificationMessageEvent(validVO, new InfoNotificationMessage("one", "id"), "", "", true));
        DefaultObservable.getInstance().handleNotificationMessage(new NotificationMessageEvent(validVO, new InfoNotificationMessage("other", "id2"), "", "", true));
        DefaultObservable.getInstance().handleNotificationMessage(new NotificationMessageEvent(validVO, new ErrorNotificationMessage("two", "id"), "", "", true));
        assertEquals(2, mMain.mNotificationMessageListAdapter.getCount());
        assertEquals("two", mMain.mNotificationMessageListAdapter.getItem(0).mMessage);
        // Running the main looper forward by TIME_OUT executes the pending removals, which empties
        // the list.
        ShadowLooper.idleMainLooper(AbstractNotificationMessage.TIME_OUT, TimeUnit.MILLISECONDS);
        assertEquals(0, mMain.mNotificationMessageListAdapter.getCount());
    }

    @Test
    public void classicCockpitListAndUserSettings() throws Exception {
        start(LoginSupport.startBehindLicenceCheck());
        CockpitClassicLevelFragment cockpit = (CockpitClassicLevelFragment) level(0);
        assertEquals("All customers", ((TextView) cockpit.getView().findViewById(R.id.tv_title_list)).getText());
        // The server returns three customers for this list.
        assertEquals(3, cockpit.mRecyclerView.getAdapter().getItemCount());

        // The filter box and its count, the spinner of the level's commands, the list kept through a saved state.
        ((EditText) cockpit.getView().findViewById(R.id.listView_filter)).setText("alpha");
        // "alpha" matches one of the three rows, giving "1 of 3".
        assertEquals("1 of 3", cockpit.mRecyclerViewFilterCount.getText().toString());
        ((EditText) cockpit.getView().findViewById(R.id.listView_filter)).setText("");
        // The indicator is keyed by the fragment's tag and drives the swipe refresh spinner.
        ProgressIndicatorObserver.getInstance().showProgressIndicator(true, cockpit.getTag());
        assertTrue(cockpit.mSwipeRefreshLayout.isRefreshing());
        ProgressIndicatorObserver.getInstance().showProgressIndicator(false, cockpit.getTag());
        // A saved state without recreation, after which the list still has its 3 rows.
        mController.pause().saveInstanceState(new Bundle()).stop().start().resume();
        assertEquals(3, cockpit.mRecyclerView.getAdapter().getItemCount());

        // A row opens that entity's workspace list.
        cockpit.onItemClicked(cockpit.mRecyclerView, 0, null);
        idle();
        assertTrue(mMain.mLevelContainerPagerAdapter.mFragments.get(1).mRootLevelFragment instanceof WorkSpaceListLevelFragment);
        // With the record that the list opened, a rotation, night mode, a language and back keep the tabs and levels, which still work.
        for (String qualifiers : new String[] {"+land", "+port", "+night", "+notnight", "+de"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            start(mController.configurationChange());
            idle();
        }
        assertEquals(2, mMain.mLevelContainerPagerAdapter.getCount());
        assertSame(cockpit, level(0));
        assertEquals("Alpha GmbH", ((DetailViewLevelFragment) level(1)).getWorkSpace().mCurrentEntry.displayName);
        // The field view is found by its attribute tag, and its edit text still holds the record's
        // name.
        assertEquals("Alpha GmbH", ((AbstractFieldView<?>) level(1).getView().findViewWithTag("Name.Customer")).mEditText.getText().toString());
        // Back returns level 1 to the workspace list, where row 2 then opens a different record.
        mActivity.onBackPressed();
        idle();
        TaskListTest.row(((WorkSpaceListLevelFragment) level(1)).mRecyclerView, 2).performClick();
        idle();
        assertEquals("Gamma KG", ((DetailViewLevelFragment) level(1)).getWorkSpace().mCurrentEntry.displayName);
        mActivity.onBackPressed();
        idle();
        // Back on its tab and scrolled past that row, the cockpit stays there over a level of the drawer and back.
        mMain.mTabLayout.getTabAt(0).select();
        idle();
        // Scrolls by 100 pixels, then checks that the offset survives opening the settings and
        // going back.
        cockpit.mRecyclerView.scrollBy(0, 100);
        int scrolled = cockpit.mRecyclerView.computeVerticalScrollOffset();
        assertTrue(scrolled > 0);
        navigate(R.id.settings);
        mActivity.onBackPressed();
        idle();
        assertEquals(scrolled, cockpit.mRecyclerView.computeVerticalScrollOffset());

        // The user settings, opened from the drawer.
        navigate(R.id.settings);
        // Containers are now 0 cockpit, 1 workspace list and 2 settings.
        View settings = level(2).getView();
        settings.findViewById(R.id.pref_user_settings_auto_login_switch).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("AutoLogin", false));
        // Compact tabs clear the tab text, so tab 0 shows an empty label.
        settings.findViewById(R.id.pref_user_settings_compact_tab_switch).performClick();
        idle();
        assertEquals("", ((TextView) mMain.mTabLayout.getTabAt(0).getCustomView().findViewById(R.id.text_item)).getText().toString());
        // each compact tab, also those of the drafts and the circum search, shows an icon
        navigate(R.id.drafts);
        navigate(R.id.circum_search);
        for (TabLayout tabs : new TabLayout[] {mMain.mTabLayout, mMain.mLevelContainerPagerAdapter.mFragments.get(1).mTabLayout}) {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                assertEquals(1, headers(tabs.getTabAt(i)));
                assertNotNull(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.text_item)).getCompoundDrawablesRelative()[0]);
            }
        }
        EditText bcc = settings.findViewById(R.id.pref_user_settings_mail_sending_text_field);
        bcc.setText("bcc@example.com");
        // The address is stored when the field loses focus, so the listener is called directly
        // with hasFocus false.
        bcc.getOnFocusChangeListener().onFocusChange(bcc, false);
        assertEquals("bcc@example.com", PreferenceManager.getDefaultSharedPreferences(mActivity).getString("bccImporterAddress", null));
        assertEquals("19.1.0", ((TextView) settings.findViewById(R.id.pref_user_settings_server_version)).getText().toString());
        assertEquals(Version.APP_VERSION, ((TextView) settings.findViewById(R.id.pref_user_settings_app_version)).getText().toString());

        // A gallery item that is no picture (which decodes to null, as on a device) leaves the background as it is.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(mActivity.getCacheDir(), "text.txt");
        // A one-byte text file is not an image, so decoding it gives null.
        Files.write(text.toPath(), new byte[] {'t'});
        // Request code 1 carries a content Uri, while request code 0 below carries the bitmap in
        // the "data" extra.
        level(2).onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertEquals("", PersistenceLogicController.getString(mActivity, "background_picture_checksum", ""));
        // A camera picture becomes the background; clearing the image cache after the confirm dialog resets it.
        level(2).onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)));
        // A 40 by 20 bitmap is enough to set a checksum and put data into the image cache.
        assertFalse(PersistenceLogicController.getString(mActivity, "background_picture_checksum", "").isEmpty());
        assertTrue(ImageHelper.getInstance().getUsedCacheSizeInMB(mActivity) > 0);
        settings.findViewById(R.id.user_settings_image_delete).performClick();
        // The confirm dialog is added asynchronously, so the test waits until its tag can be
        // found.
        waitUntil(() -> mActivity.getSupportFragmentManager().findFragmentByTag("crmImages") != null);
        DialogFragment dialog = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("crmImages");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, ImageHelper.getInstance().getUsedCacheSizeInMB(mActivity), 0);
        // The default here is null, so "" shows an empty checksum was stored rather than the key
        // being removed.
        assertEquals("", PersistenceLogicController.getString(mActivity, "background_picture_checksum", null));
    }
}
