/*
 * Stand-in for the cloud drive SDK, which no registry serves (only the members the app calls,
 * written from its backup and restore screens): a signed-in session; it carries the app context whose files dir holds the drive.
 */
package com.microsoft.live;

import android.content.Context;

public class LiveConnectSession {

    private final Context mContext;

    LiveConnectSession(Context context) {
        mContext = context;
    }

    Context getContext() {
        return mContext;
    }
}
