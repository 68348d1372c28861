/*
 * Stand-in for the outside VoIP SDK's Logger, which can't be had here. It holds only the calls
 * this project makes and writes them through android.util.Log under the current tag.
 */
package com.voipswitch.util;

import android.util.Log;

public final class Logger {
    private static String tag = "SipService";

    private Logger() {
    }

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void error(String message) {
        Log.e(tag, message);
    }

    public static void info(String message) {
        Log.i(tag, message);
    }
}
