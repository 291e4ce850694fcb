package de.velnerex.crm.core.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import de.velnerex.crm.module.session.LoginActivity;

/**
 * Managed configuration of the app: when the device management hands the app a configuration (its application
 * restrictions), the app counts as wrapped and the configuration goes to {@link LoginActivity#handleConfig(Bundle)}.
 */
public class AppConnectConfigService {

    /**
     * @return whether the device management configures the app; asked through the login activity while it is
     * {@link LoginActivity#CONFIG_ACTIVITY}, otherwise false
     */
    public static boolean isAppWrapped() {
        return LoginActivity.CONFIG_ACTIVITY != null && !resolveConfig(LoginActivity.CONFIG_ACTIVITY).isEmpty();
    }

    /**
     * Hands the current configuration to the login activity, which stores it in the preferences.
     */
    public static void requestConfig(Activity activity) {
        LoginActivity.handleConfig(resolveConfig(activity));
    }

    private static Bundle resolveConfig(Context context) {
        RestrictionsManager manager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle config = manager != null ? manager.getApplicationRestrictions() : null;
        return config != null ? config : new Bundle();
    }
}
