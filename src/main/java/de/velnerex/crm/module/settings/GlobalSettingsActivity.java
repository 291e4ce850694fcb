package de.velnerex.crm.module.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import de.velnerex.crm.R;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.session.LoginStatus;

import java.util.Map;

/**
 * Server settings: the server name and port that ConnectionSettings builds the server URL from (preferences
 * "serverName" and "serverPort"). An empty server name is the demo mode.
 */
public class GlobalSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_settings);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        ((EditText) findViewById(R.id.settings_serverName)).setText(preferences.getString("serverName", ""));
        ((EditText) findViewById(R.id.settings_serverPort)).setText(preferences.getString("serverPort", ""));
    }

    /**
     * The values are stored whenever the screen is left.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putString("serverName", ((EditText) findViewById(R.id.settings_serverName)).getText().toString().trim())
            .putString("serverPort", ((EditText) findViewById(R.id.settings_serverPort)).getText().toString().trim())
            .apply();
    }

    /**
     * Once the screen is left the login screen is in front again and learns of the new settings (demo mode or
     * credentials).
     */
    @Override
    protected void onStop() {
        super.onStop();
        DefaultObservable.getInstance().handleLogin(LoginStatus.LOGIN_UPDATED);
    }

    /**
     * @return the server's version from the versionInfo of the app settings, e.g. "19.1.0" (productVersion and
     * productRelease), or "" when there is none
     */
    public static String getServerVersionInfo(Map<String, Object> versionInfo) {
        if (versionInfo == null || versionInfo.get("productVersion") == null) {
            return "";
        }
        Object release = versionInfo.get("productRelease");
        return versionInfo.get("productVersion") + (release != null && !String.valueOf(release).isEmpty() ? "." + release : "");
    }
}
