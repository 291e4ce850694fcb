package de.velnerex.crm.module.session;

import static de.velnerex.crm.testsupport.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.vo.KeytabSetParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.command.LoadUserInformationCommand;
import de.velnerex.crm.module.settings.GlobalSettingsActivity;
import de.velnerex.crm.testsupport.LoginSupport;
import de.velnerex.crm.testsupport.TestSupport;
import de.velnerex.crm.util.Version;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private SharedPreferences mPreferences;

    private LoginActivity mActivity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        DefaultObservable.getInstance().deleteObservers();
        CommandLogicController.getINSTANCE().disposeCommandChains();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theScreenOpensAndItsSettingsButtonOpensTheServerSettings() {
        mPreferences.edit().putString("serverName", "").commit();
        start(null);
        assertVisible(true, R.id.buttonDemoVersion, R.id.button_globalsetttings);
        assertVisible(false, R.id.inputLayout_Username, R.id.progressBar_login);

        mActivity.findViewById(R.id.button_globalsetttings).performClick();
        waitUntil(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        ActivityController<GlobalSettingsActivity> settings = Robolectric.buildActivity(GlobalSettingsActivity.class, startedActivity(GlobalSettingsActivity.class.getName())).setup();
        ((TextView) settings.get().findViewById(R.id.settings_serverName)).setText("crm.example");
        ((TextView) settings.get().findViewById(R.id.settings_serverPort)).setText("7");
        settings.pause().stop();
        assertVisible(true, R.id.inputLayout_Username, R.id.inputLayout_Password, R.id.switch_autologin, R.id.button_login, R.id.button_globalsetttings);
        assertVisible(false, R.id.progressBar_login, R.id.buttonDemoVersion);
        assertEquals("crm.example", mPreferences.getString("serverName", ""));
        assertEquals("7", mPreferences.getString("serverPort", ""));
        assertEquals("19.1.0", GlobalSettingsActivity.getServerVersionInfo(Collections.<String, Object>singletonMap("productVersion", "19.1.0")));
    }

    @Test
    public void anUnreachableServerOffersTheServerSettings() {
        mPreferences.edit().putString("serverPort", "1").commit();
        login("anna", "secret");
        waitUntil(() -> findDialog(null) != null);
        shadowOf(((DialogFragment) findDialog(null)).getDialog()).clickOn(android.R.id.button1);
        waitUntil(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        assertEquals(GlobalSettingsActivity.class.getName(), startedActivity(GlobalSettingsActivity.class.getName()).getComponent().getClassName());
    }

    @Test
    public void theLicenceCheckRefusesAnOnlineLoginAndClearsItsSession() {
        start(null);
        mActivity.findViewById(R.id.switch_autologin).performClick();
        assertEquals(mActivity.getString(R.string.loginView_moduleFailure_message, "SMARTPHONE"), loginAndWaitFor("anna", "secret", DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE));
        assertEquals("ab", mPreferences.getString("Username", ""));
        assertEquals("", mPreferences.getString("sessionToken", ""));
        assertEquals("", mPreferences.getString("Password", ""));
        assertFalse(mPreferences.getBoolean("AutoLogin", true));
        assertFalse(mPreferences.getBoolean("appIsInLoginMode", true));
        assertVisible(true, R.id.button_login);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusalAndTheFormAgain() {
        start(null);
        assertEquals(mActivity.getString(R.string.error_http_401), loginAndWaitFor("anna", "wrong", DialogConfigurationVO.DIALOG_TAG_HTTP_ERROR));
        assertVisible(true, R.id.button_login, R.id.inputLayout_Password);
        // the keyboard's login action logs in as the button does
        ((TextView) mActivity.findViewById(R.id.textview_password)).setText("secret");
        ((TextView) mActivity.findViewById(R.id.textview_password)).onEditorAction(mActivity.getResources().getInteger(R.integer.login));
        waitUntil(() -> findDialog(DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE) != null);
    }

    @Test
    public void behindTheCheckTheChainLoadsTheMetadataAndOpensTheMainScreen() {
        assertEquals("de.velnerex.crm.core.level.CursorMainActivity", LoginSupport.startBehindLicenceCheck().get().getClass().getName());
        assertEquals("ActType", AttributeMetaDataLogicController.resolveAttributeMetaData("ActTypeKey.Activity").keyRange);
        assertEquals(5, MetaDataLogicController.resolveArrayList("ActType", KeytabSetParcelable.class).size());
        assertTrue(PersistenceLogicController.getString(RuntimeEnvironment.getApplication(), "UserInformation", "").contains("Anna Berger"));
        assertNotEquals("", mPreferences.getString("sessionToken", ""));
    }

    @Test
    public void aServerOfANewerMajorVersionStopsTheLogin() throws Exception {
        Object versionInfo = invoke(invoke(TestSupport.server("data", "metadata.json"), "get", "settings"), "get", "versionInfo");
        versionInfo.getClass().getMethod("put", String.class, String.class).invoke(versionInfo, "productVersion", "20.0");
        mActivity = LoginSupport.login("anna", "secret").get();
        assertTrue(findDialog(DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT) != null);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertFalse(new Version(Collections.<String, Object>singletonMap("productVersion", "19.9")).getMajorVersion().isLargerThan(new Version().getMajorVersion()));
    }

    @Test
    public void offlineTheStoredLoginIsCheckedAndTheLicenceStillRefuses() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String failed = DialogConfigurationVO.DIALOG_TAG_OFFLINE_FAILURE;
        assertEquals(string(R.string.loginView_offlineLogin_notAvailable), offline("anna", "secret", failed));
        storeLogin("secret");
        assertEquals(string(R.string.loginView_offlineLogin_wrongUser, "anna"), offline("", "secret", failed));
        assertEquals(string(R.string.loginView_offlineLogin_wrongPassword), offline("anna", "bad", failed));
        assertEquals(string(R.string.loginView_moduleFailure_message, "SMARTPHONE"), offline("anna", "secret", DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE));
        assertEquals(string(R.string.loginView_offlineLogin_noPassword), offline("anna", "", failed));
    }

    @Test
    public void theDemoLogsInAsWwOnTheDemoServer() throws Exception {
        Object demo = Class.forName("stubserver.StubServer", true, ClassLoader.getSystemClassLoader()).getMethod("start", int.class, String.class)
                .invoke(null, 443, System.getProperty("basedir", ".") + "/stubs/server/data");
        demo.getClass().getMethod("reset").invoke(demo);
        mPreferences.edit().putString("serverName", "").commit();
        start(null);
        assertVisible(true, R.id.buttonDemoVersion);
        assertVisible(false, R.id.button_login);
        mActivity.findViewById(R.id.buttonDemoVersion).performClick();
        waitUntil(() -> findDialog(DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE) != null);
        assertEquals("ww", mPreferences.getString("Username", ""));
        assertVisible(true, R.id.buttonDemoVersion);
    }

    @Test
    public void aStoredAutoLoginStartsAtOnce() {
        storeLogin("secret");
        mPreferences.edit().putBoolean("AutoLogin", true).commit();
        start(null);
        assertVisible(true, R.id.progressBar_login);
        waitUntil(() -> findDialog(DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE) != null);
        assertEquals("ab", mPreferences.getString("Username", ""));
        // an empty form falls back to the stored login, which stays stored
        start(null);
        storeLogin("secret");
        mPreferences.edit().putBoolean("AutoLogin", true).commit();
        loginAndWaitFor("", "", DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE);
        assertEquals("anna", mPreferences.getString("EnteredUsername", ""));
    }

    @Test
    public void theSameUserLogsOutFirstAnotherUserLogsInAnew() throws Exception {
        LoginSupport.login("anna", "secret");
        String token = mPreferences.getString("sessionToken", "");
        start(null);
        loginAndWaitFor("ww", "ww", DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE);
        assertEquals(200, statusWith(token));

        LoginSupport.login("anna", "secret");
        token = mPreferences.getString("sessionToken", "");
        start(null);
        loginAndWaitFor("anna", "secret", DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE);
        assertEquals(401, statusWith(token));
    }

    @Test
    public void anExpiredSessionIsRecoveredWithItsWorkSpaces() {
        mActivity = LoginSupport.login("anna", "secret").get();
        WorkSpaceParcelable workSpace = new WorkSpaceParcelable();
        workSpace.metaData = new WorkSpaceMetaDataParcelable("Customer");
        workSpace.metaData.id = "W999";
        workSpace.elements = new ArrayList<>();
        DatabaseManager.getInstance().create(workSpace, false);
        mPreferences.edit().putString("sessionToken", "expired").putString("UserInformation", "").commit();
        LoginSupport.run((RetainedFragment) mActivity.getSupportFragmentManager().findFragmentByTag(LoginFragment.RETAINED_FRAGMENT_LOGIN), new LoadUserInformationCommand());
        assertNotEquals("expired", mPreferences.getString("sessionToken", ""));
        assertNotEquals("W999", DatabaseManager.getInstance().readEntries(WorkSpaceParcelable.class, new Predicate()).get(0).metaData.id);
        assertTrue(PersistenceLogicController.getString(mActivity, "UserInformation", "").contains("Anna Berger"));
    }

    @Test
    public void aLostNetworkTurnsTheStatusBarRed() {
        start(null);
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> mActivity.getWindow().getStatusBarColor() == mActivity.getColor(R.color.color_red_A400_transparent));
    }

    @Test
    public void aManagedConfigurationIsStoredInThePreferences() {
        Bundle config = new Bundle();
        config.putString("serverPort", "7");
        config.putString("userLogging", "TRUE");
        shadowOf((RestrictionsManager) RuntimeEnvironment.getApplication().getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(config);
        start(null);
        assertEquals("7", mPreferences.getString("serverPort", ""));
        assertTrue(mPreferences.getBoolean("userLogging", false));
    }

    @Test
    public void aCrmLinkInLoginModeGoesToTheMainScreen() {
        mPreferences.edit().putBoolean("appIsInLoginMode", true).commit();
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("cursor-crm://ENTITY?Customer&pk=C1")));
        Intent main = startedActivity("de.velnerex.crm.core.level.CursorMainActivity");
        assertEquals("cursor-crm://ENTITY?Customer&pk=C1", main.getDataString());
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName()));
    }

    private void start(Intent intent) {
        mActivity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void login(String user, String password) {
        start(null);
        ((TextView) mActivity.findViewById(R.id.textview_username)).setText(user);
        ((TextView) mActivity.findViewById(R.id.textview_password)).setText(password);
        mActivity.findViewById(R.id.button_login).performClick();
    }

    /**
     * Logs in on the started screen and waits for the dialog of the tag.
     *
     * @return its message
     */
    private String loginAndWaitFor(String user, String password, String tag) {
        ((TextView) mActivity.findViewById(R.id.textview_username)).setText(user);
        ((TextView) mActivity.findViewById(R.id.textview_password)).setText(password);
        mActivity.findViewById(R.id.button_login).performClick();
        waitUntil(() -> findDialog(tag) != null);
        TextView message = ((DialogFragment) findDialog(tag)).getDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    private String offline(String user, String password, String tag) {
        start(null);
        return loginAndWaitFor(user, password, tag);
    }

    private void storeLogin(String password) {
        mPreferences.edit().putString("EnteredUsername", "anna").putString("Password", password)
                .putString("preferencesFileName", "anna_localhost_" + TestSupport.PORT).commit();
    }

    private Object findDialog(String tag) {
        for (Object fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && (tag == null ? ((DialogFragment) fragment).getTag() == null : tag.equals(((DialogFragment) fragment).getTag()))) {
                return fragment;
            }
        }
        return null;
    }

    private Intent startedActivity(String className) {
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(className, intent.getComponent().getClassName());
        return intent;
    }

    private void assertVisible(boolean visible, int... ids) {
        for (int id : ids) {
            assertEquals(mActivity.getResources().getResourceEntryName(id), visible ? View.VISIBLE : View.GONE, mActivity.findViewById(id).getVisibility());
        }
    }

    private String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static Object invoke(Object target, String method, String arg) throws Exception {
        return target.getClass().getMethod(method, String.class).invoke(target, arg);
    }

    /** @return the HTTP status of a token call with the given session token */
    private static int statusWith(String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://localhost:" + (Integer.parseInt(TestSupport.PORT) + 8) + "443/rest/api/private/settings/v1/user/information").openConnection();
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((token + ":" + token).getBytes()));
        return connection.getResponseCode();
    }
}
