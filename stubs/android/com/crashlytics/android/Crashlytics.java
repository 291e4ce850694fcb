/*
 * Stand-in for the Crashlytics crash-reporting kit (a third-party service, not rebuilt): LoginCommand hands it the
 * user's server and name when the userLogging preference is set. It only keeps them; nothing is reported.
 */
package com.crashlytics.android;

public class Crashlytics {

    private static String sUserIdentifier;

    private static String sUserName;

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }

    public static void setUserName(String name) {
        sUserName = name;
    }
}
