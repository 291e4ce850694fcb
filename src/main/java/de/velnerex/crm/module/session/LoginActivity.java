/*
 * Hosts the login screen. On creation it first forwards a viewable CRM link to the main screen
 * when preferences say the app is in login mode, and finishes if the intent asks to exit.
 * Otherwise it puts a LoginFragment in the content frame. The running instance is kept in a static
 * field so handleConfig can write configuration bundles into the default shared preferences.
 */
package de.velnerex.crm.module.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.velnerex.crm.R;
import de.velnerex.crm.core.configuration.AppConnectConfigService;
import de.velnerex.crm.core.connectivity.ConnectionChangeReceiverActivity;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.util.LinkHandler;

/**
 *  Login Activity
 */
public class LoginActivity extends ConnectionChangeReceiverActivity {

    /**
     * Set only once onCreate has passed the link and exit checks. handleConfig uses it as its
     * preferences context and does nothing while it is null.
     */
    public static LoginActivity CONFIG_ACTIVITY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Link forwarding runs before any layout work, so a forwarded link closes this screen
        // before it is shown.
        if (handleLinks(getBaseContext(), getIntent())) {
            finish();
            return;
        }

        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        }
        else {
            CONFIG_ACTIVITY = this;

            setContentView(R.layout.activity_view);

            // Only on first creation: after recreation the fragment manager restores the
            // LoginFragment itself, and the config request is not repeated.
            if (savedInstanceState == null) {
                if (AppConnectConfigService.isAppWrapped()) {
                    // Process existing configuration
                    AppConnectConfigService.requestConfig(this);
                }

                if (findViewById(R.id.content_frame) != null) {
                    LoginFragment fragment = LoginFragment.newInstance();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content_frame, fragment, LoginFragment.class.getName());
                    transaction.commit();
                }
            }
        }
    }

    /**
     * Handles a AppConnect Configuration.
     */
    public static void handleConfig(Bundle bundle) {
        // Each non-null string value is stored under its own key. A case-insensitive "true" or
        // "false" becomes a boolean ("TRUE" is stored as true), and anything else, such as "8080",
        // stays a string. Entries where getString gives null are skipped.
        if (CONFIG_ACTIVITY != null && bundle != null && bundle.keySet() != null) {
            SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(CONFIG_ACTIVITY);
            SharedPreferences.Editor editor = defaultPreferences.edit();
            for (String key : bundle.keySet()) {
                String value = bundle.getString(key);
                if (value != null) {
                    if (value.equalsIgnoreCase(String.valueOf(Boolean.TRUE)) || value.equalsIgnoreCase(String.valueOf(Boolean.FALSE))) {
                        editor.putBoolean(key, Boolean.valueOf(value));
                    }
                    else {
                        editor.putString(key, value);
                    }
                }
            }
            editor.apply();
        }
    }

    private static boolean handleLinks(final Context context, final Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLoginMode = preferences.getBoolean("appIsInLoginMode", false);
        if (isLoginMode && intent != null && intent.getDataString() != null && LinkHandler.isCrmLink(intent.getDataString(), context) && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Intent mainIntent = new Intent(context, CursorMainActivity.class);
            mainIntent.setAction(intent.getAction());
            mainIntent.setData(intent.getData());
            // NEW_TASK is needed because this is started from a base context rather than an
            // activity. SINGLE_TOP with CLEAR_TOP lets an existing main screen in the task take
            // the link instead of a new one being stacked.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mainIntent);
            return true;
        }
        else {
            return false;
        }
    }

}
