/*
 * Stand-in for the crash-reporting service's client, which no registry serves: the app only
 * starts a session, and here that does nothing.
 */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

    public static void initAndStartSession(Context context, String apiKey) {
    }
}
