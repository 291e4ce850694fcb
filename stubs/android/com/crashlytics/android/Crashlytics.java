/*
 * Stand-in for the Crashlytics crash-reporting kit (a third-party service, not rebuilt): LoginCommand hands it the
 * user's server and name when the userLogging preference is set. Nothing is reported.
 */
package com.crashlytics.android;

public class Crashlytics {

    public static void setUserIdentifier(String identifier) {
        // nothing is reported
    }

    public static void setUserName(String name) {
        // nothing is reported
    }
}
