/*
 * Stand-in for Parse's crash-reporting add-on, which was never published on a package registry
 * and whose service no longer exists. It only keeps the on/off flag that SplashActivity asks for.
 */
package com.parse;

import android.content.Context;

public final class ParseCrashReporting {
    private static boolean enabled;

    private ParseCrashReporting() {
    }

    public static boolean isCrashReportingEnabled() {
        return enabled;
    }

    public static void enable(Context context) {
        enabled = true;
    }
}
