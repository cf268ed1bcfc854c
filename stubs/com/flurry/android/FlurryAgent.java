/*
 * Stand-in for the analytics service's client (the served one lacks these calls): starting and
 * ending a session do nothing.
 */
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
