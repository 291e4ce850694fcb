/*
 * Performs the mobile login against the session endpoint and keeps the login state in the default
 * shared preferences. beforeCommandCall reads the username, password and auto-login switch from
 * the LoginFragment's view into fields. runCommandCall then sends the GET request with credentials
 * and, on success, writes the session token, usernames, password and a per-user preferences file
 * name. When the server cannot be reached, executeOfflineRequest instead checks the typed
 * credentials against the stored ones and builds a local session. The UI callbacks clear
 * LoginActivity.CONFIG_ACTIVITY, log user data to Crashlytics when enabled, and on error return
 * the fragment to the credentials or demo state.
 */
package de.velnerex.crm.module.session.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.session.LoginActivity;
import de.velnerex.crm.module.session.LoginFragment;
import de.velnerex.crm.module.session.parcelable.metadata.SessionParcelable;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.vo.OfflineErrorVO;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

/**
 * This command will send the login parameters for performing the login the a given Cursor-Backend Server.
 *
 * On successful execution it will store all login information in the shared preferences.
 *
 */
public class LoginCommand extends AbstractLoginCommand<SessionParcelable> {

    /**
     * Credentials used for the request: the typed values, or the stored ones when a field is empty
     * and auto login is on. Both are set in beforeCommandCall.
     */
    private String mUserName;
    private String mPassword;
    /**
     * Raw text of the two input fields, without the auto-login fallback; only these are compared
     * in the offline check.
     */
    private String mEnteredUserName;
    private String mEnteredPassword;
    /**
     * State of the auto-login switch, read only while the network is reachable, so offline it
     * keeps its earlier value (false for a new command).
     */
    private boolean mIsAutoLoginActivated;

    /**
     * Creates a new instance of {@link LoginCommand} to perform a login.
     */
    public LoginCommand(String fragmentTag) {
        super("session/v1/session", RestHttpRequestMethod.GET, SessionParcelable.class, fragmentTag);
        setUseCredentials(true);

        // Query parameters sent with every login request; deviceName is the device model string
        // from Build.
        mQueryParams.put("loginType", "MOBILE");
        mQueryParams.put("deviceName", Build.MODEL);
    }

    @Override
    protected boolean runCommandCall() {

        // mUserName and mPassword are set only in beforeCommandCall, so it must run before this
        // method, or toLowerCase below fails on null.
        boolean isSuccess = super.runCommandCall();

        // If login was successful store session information
        if (isSuccess && mReachable) {
            // AutoLogin is stored as false in demo mode whatever the switch says. Username keeps
            // the server's shortCut, while EnteredUsername keeps what the user typed. Both are
            // lowercased, so a later fallback in getUsername returns the lowercase form.
            PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putBoolean("AutoLogin",
                    !ConnectionSettings.isDemoMode(mContext) && mIsAutoLoginActivated)
                .putString("Username",
                    mResultParcelable.shortCut.toLowerCase(Locale.getDefault()))
                .putString("EnteredUsername", mUserName.toLowerCase(Locale.getDefault()))
                .putString("Password", mPassword)
                .putString("sessionToken", mResultParcelable.sessionToken)
                .putBoolean("appIsInLoginMode", true)
                .apply();
        }

        // save preferences file name
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Unlike the block above, this is not gated on mReachable. Example: user a.b, server
        // host-1, port 443 gives a.b_host-1_443, and removing every character other than letters,
        // digits, underscore and space leaves ab_host1_443.
        if (!ConnectionSettings.isDemoMode(mContext) && isSuccess) {
            String serverName = prefs.getString("serverName", "");
            String port = prefs.getString("serverPort", "");
            String preferencesFileName = mUserName+"_"+serverName+"_"+port;
            preferencesFileName = preferencesFileName.replaceAll("[^A-Za-z0-9_ ]", "");

            prefs.edit().putString("preferencesFileName", preferencesFileName).apply();
        }

        return isSuccess;
    }

    @Override
    protected String getUsername() {
        // Requires getLoginFragment to return a LoginFragment whose view exists. An empty field
        // falls back to the stored username only when AutoLogin is set.
        EditText editTextUser = getLoginFragment().getView().findViewById(R.id.textview_username);
        String username = editTextUser.getText().toString();
        //fall back to the stored username for auto login
        if (Utilities.isEmpty(username) && PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("AutoLogin", false)) {
            username = PreferenceManager.getDefaultSharedPreferences(mContext).getString("EnteredUsername", "");
        }
        return username;
    }

    @Override
    protected String getPassword() {
        EditText editTextPassword = getLoginFragment().getView().findViewById(R.id.textview_password);
        String password = editTextPassword.getText().toString();
        //fall back to the stored password for auto login
        if (Utilities.isEmpty(password) && PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("AutoLogin", false)) {
            password = PreferenceManager.getDefaultSharedPreferences(mContext).getString("Password", "");
        }
        return password;
    }

    @Override
    public boolean executeOfflineRequest() {
        super.executeOfflineRequest();

        // Stored EnteredUsername stays empty until an online login has succeeded, and that case
        // leads to the not-available message.
        String offlineUsername = PreferenceManager.getDefaultSharedPreferences(mContext).getString("EnteredUsername", "");
        String offlinePassword = PreferenceManager.getDefaultSharedPreferences(mContext).getString("Password", "");

        //Username Check
        if (!Utilities.isEmpty(offlineUsername)) {
            // Checks run in order, so only the first failure is reported. The empty-password
            // branch is reached only when the entered password equals the stored one, that is when
            // the stored password is empty as well.
            if (!offlineUsername.equalsIgnoreCase(mEnteredUserName)) {
                mOfflineErrorVO = new OfflineErrorVO();
                mOfflineErrorVO.mOfflineErrorMessage = mContext.getString(R.string.loginView_offlineLogin_wrongUser, offlineUsername);
            } else if (!offlinePassword.equals(mEnteredPassword)) {
                //Password Check
                mOfflineErrorVO = new OfflineErrorVO();
                mOfflineErrorVO.mOfflineErrorMessage = mContext.getString(R.string.loginView_offlineLogin_wrongPassword);
            } else if (Utilities.isEmpty(mEnteredPassword)) {
                //Password must not be empty
                mOfflineErrorVO = new OfflineErrorVO();
                mOfflineErrorVO.mOfflineErrorMessage = mContext.getString(R.string.loginView_offlineLogin_noPassword);
            }

        } else {
            mOfflineErrorVO = new OfflineErrorVO();
            mOfflineErrorVO.mOfflineErrorMessage = mContext.getString(R.string.loginView_offlineLogin_notAvailable);
        }


        // Offline success means no error object is set. The local session reuses the stored
        // password as its token and the stored username as shortCut, with the device language as
        // locale.
        if (mOfflineErrorVO == null) {
            SessionParcelable session = new SessionParcelable();
            session.locale = Locale.getDefault().getLanguage();
            session.sessionToken = offlinePassword;
            session.shortCut = offlineUsername;
            mResultParcelable = session;

            logCrashlyticsUserInformation(mContext);
        }

        mIsOfflineRequest = mOfflineErrorVO == null;
        return mOfflineErrorVO == null;
    }

    @Override
    protected boolean handleResultInUI() {
        LoginActivity.CONFIG_ACTIVITY = null;

        logCrashlyticsUserInformation(mContext);

        return super.handleResultInUI();
    }

    @Override
    public void handleErrorInUI() {
        LoginActivity.CONFIG_ACTIVITY = null;

        // The offline title is added only when the device is unreachable and the offline check
        // left an error.
        if (!Utilities.isReachable(mContext) && mOfflineErrorVO != null) {
            mOfflineErrorVO.mOfflineErrorTitle = mContext.getString(R.string
                .loginView_offlineLogin_failed_title);
        }

        super.handleErrorInUI();

        // After the base handler runs, the form is shown again in demo or credentials state,
        // depending on ConnectionSettings.
        getLoginFragment().setViewState(ConnectionSettings.isDemoMode(mContext) ? LoginFragment.ViewState.DEMO_VERSION : LoginFragment.ViewState.CREDENTIALS);
    }

    @Override
    public void beforeCommandCall() {

        super.beforeCommandCall();

        //the auto login switch is only read when online
        if (Utilities.isReachable(mContext)) {
            SwitchCompat autoLoginSwitch = getLoginFragment().getView().findViewById(
                R.id.switch_autologin);
            mIsAutoLoginActivated = autoLoginSwitch.isChecked();
        }

        // getUsername and getPassword apply the auto-login fallback, while the two fields below
        // keep the raw text for the offline check.
        mUserName = getUsername();
        mPassword = getPassword();

        EditText etUserName = getLoginFragment().getView().findViewById(
            R.id.textview_username);
        mEnteredUserName = etUserName.getText().toString();

        EditText etPassword = getLoginFragment().getView().findViewById(
            R.id.textview_password);
        mEnteredPassword = etPassword.getText().toString();

    }

    /**
     * @return The LoginFragment where this command is executed
     */
    public LoginFragment getLoginFragment() {
        // Returns null when the target fragment is not a LoginFragment, and the view lookups in
        // this class then fail.
        Fragment targetFragment = mRetainedFragment.getTargetFragment();
        return (targetFragment instanceof LoginFragment) ? ((LoginFragment) targetFragment) : null;
    }

    /**
     *  Logs server URL and user name in crashlytics
     */
    private void logCrashlyticsUserInformation(Context context) {
        // Runs only when the userLogging preference is true. It reads the username through
        // getUsername, so it also needs the login fragment's view.
        if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("userLogging", false)) {

            Fabric.with(context, new Crashlytics());
            Crashlytics.setUserIdentifier(ConnectionSettings.getServerUrl(context));
            Crashlytics.setUserName(getUsername());
        }
    }
}
