/*
 * Derives the server addresses and the info-board query string, reading the server name, port,
 * user name and session token from default shared preferences. getServerUrl picks one of two fixed
 * servers or builds an https address from the stored name and port. getMobileServerUrl appends the
 * REST path to that address, and LinkHandler compares links against it.
 * buildStaticInfoBoardURLParams adds product data from the stored AppSettings JSON.
 */
package de.velnerex.crm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class ConnectionSettings {

    public static final String DEMO_SERVER = "https://demo-app.example/";
    public static final String INHOUSE_SERVER = "https://internal.example:18443/";


    /**
     * Selects the type parameter of the info-board query, and for RELATIONGRAPH also the chart
     * limits.
     */
    public enum InfoBoardType{
        COCKPIT,
        RELATIONGRAPH,
        ENTITY
    }

    public static final String API_URL = "rest/api/private/";

    /**
     * Every branch of getServerUrl ends in a slash, so API_URL joins with exactly one separator.
     */
    public static String getMobileServerUrl(Context context) {
        return getServerUrl(context) + API_URL;
    }

    @NonNull
    public static String getServerUrl(Context context){

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return isInhouseMode() ? INHOUSE_SERVER :
                (isDemoMode(context) ? DEMO_SERVER :
                        "https://"+sharedPrefs.getString("serverName", "") +":"
                                + resolvePort(sharedPrefs.getString("serverPort", "")) + "443/");
    }

    /**
     * Adds 8 to a numeric port text, so 10 becomes 18. Text that Utilities.isEmpty reports empty
     * comes back unchanged, and non-numeric text makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static String resolvePort(String portString) {
        if(!Utilities.isEmpty(portString)) {
            int port = Integer.valueOf(portString);
            port += 8;
            portString = String.valueOf(port);
        }
        return portString;
    }

    /**
     * Tests a fixed string literal, so the result is the same on every call.
     */
    public static boolean isInhouseMode() {
        return "de.velnerex.crm.v191.enterprise".contains("inhouse");
    }

    /**
     * Demo mode means no inhouse mode and a serverName that Utilities.isEmpty reports empty.
     */
    public static boolean isDemoMode(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String serverName = sharedPrefs.getString("serverName", "");
        return !isInhouseMode() && Utilities.isEmpty(serverName);
    }

    /**
     * Returns query parameters joined by ampersands with no leading question mark; the caller
     * appends them. shortCut, custLayer and token appear only when both the user name and the
     * session token are stored. The product values come lowercased from the versionInfo map of the
     * stored AppSettings. UTF-8 is always supported, so the checked exception only follows the
     * URLEncoder signature.
     */
    public static String buildStaticInfoBoardURLParams(Context context, InfoBoardType boardType) throws UnsupportedEncodingException {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String username = sharedPrefs.getString("Username", "");
        String token = sharedPrefs.getString("sessionToken", "");

        AppSettingsParcelable settings = ObjectMapperHelper.INSTANCE.getMappedParcelable(PersistenceLogicController.getString(context, "AppSettings", ""), AppSettingsParcelable.class);

        StringBuilder builder = new StringBuilder();

        builder.append("client=mobileclient");
        builder.append("&mobileOS=android");
        builder.append("&theme=mobileclient");
        builder.append("&crmType=");
        builder.append(((String) settings.versionInfo.get("productVersion")).toLowerCase());
        builder.append("&style=marina");
        builder.append("&locale="); builder.append(Locale.getDefault());
        builder.append("&productName="); builder.append(((String) settings.versionInfo.get("productName")).toLowerCase());
        builder.append("&productVersion="); builder.append(((String) settings.versionInfo.get("productVersion")).toLowerCase());
        builder.append("&productRelease="); builder.append(((String) settings.versionInfo.get("productRelease")).toLowerCase());
        if(!Utilities.isEmpty(username) && !Utilities.isEmpty(token)) {
            builder.append("&shortCut="); builder.append(URLEncoder.encode(username, "UTF-8"));
            builder.append("&custLayer=C2");
            builder.append("&token=");builder.append(token);

        }
        switch(boardType) {
            case COCKPIT: {
                builder.append("&type=DESKTOP_BOARD");
                break;
            }
            case RELATIONGRAPH: {
                builder.append("&type=INTERACTIVE_CHART");
                builder.append("&maxElAct=100");
                builder.append("&minRelAct=0");
                break;
            }
            case ENTITY: {
                builder.append("&type=ENTITY_BOARD");
                break;
            }
        }
        return builder.toString();
    }
}
