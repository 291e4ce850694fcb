/*
 * Ends the server session with a DELETE on the session endpoint, sending no credentials, then
 * clears the stored session token and the login mode flag. The response body is neither read nor
 * parsed.
 */
package de.velnerex.crm.module.session.command;

import android.preference.PreferenceManager;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.command.rest.RestStatus;
import de.velnerex.crm.module.session.parcelable.metadata.SessionParcelable;
import de.velnerex.crm.util.Utilities;

import java.net.HttpURLConnection;

/**
 * This command will send the logout parameters to terminate the current session from the server.
 */
public class LogoutCommand extends AbstractLoginCommand<SessionParcelable> {

    private boolean mResponseOk;

    /**
     * Creates a new instance of {@link LogoutCommand} to perform a logout.
     */
    public LogoutCommand(String fragmentTag) {
        super("session/v1/session", RestHttpRequestMethod.DELETE, SessionParcelable.class, fragmentTag);
        setUseCredentials(false);
    }

    @Override
    protected boolean runCommandCall() {

        // With no stored token no request is sent, and mResponseOk makes isResponseOk report
        // success.
        if (Utilities.isEmpty(getSessionToken(mRetainedFragment.getTargetFragment().getContext()))) {
            //no sessionToken -> no need to logout
            mResponseOk = true;
            return true;
        }

        boolean result = super.runCommandCall();

        // Token and login mode are reset whatever the request result was.
        PreferenceManager.getDefaultSharedPreferences(mContext)
            .edit()
            .putString("sessionToken", "")
            .apply();
        PreferenceManager.getDefaultSharedPreferences(mContext)
            .edit()
            .putBoolean("appIsInLoginMode", false)
            .apply();


        return result;
    }

    @Override
    public boolean isResponseOk() {
        // An AUTH_FAILED status code also counts as success, so a logout that the server rejects
        // still completes.
        return super.isResponseOk() || mResponseCode == RestStatus.AUTH_FAILED.getStatusCode() || mResponseOk;
    }

    @Override
    protected String handleResponse(HttpURLConnection connection) {
        return "";
    }

    @Override
    protected void resolveParcelable(String jsonResult) {
        //intentionally empty
    }
}
