/*
 * Each method checks the global flag at call time, so changing App.analyticsEnabled takes effect
 * on the next call.
 */
package com.solsavia.appshare.skytrait;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.solsavia.appshare.App;

/**
 * Records events, exceptions and user properties to the log, only while App.analyticsEnabled.
 */
public class AnalyticsLogger {

    public static void logEvent(Context context, String event, Bundle params, String tag) {
        // params is printed through Bundle.toString, for example Bundle[{id=3}]; a null Bundle
        // prints as null.
        if (App.analyticsEnabled)
            Log.i(tag, "event " + event + " " + params);
    }

    public static void logException(Context context, String tag, Exception exception) {
        if (App.analyticsEnabled)
            Log.e(tag, "exception", exception);
    }

    public static void setUserProperty(Context context, String name, String value) {
        if (App.analyticsEnabled)
            Log.i("AnalyticsLogger", "user property " + name + " = " + value);
    }
}
