/*
 * Stand-in for the Fabric SDK that starts reporting kits such as Crashlytics (a third-party service, not rebuilt):
 * LoginCommand starts it before it logs the user. It starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
        // nothing to start: no reporting service here
    }
}
