/*
 * Stand-in for the cloud drive SDK, which no registry serves (only the members the app calls,
 * written from its backup and restore screens): signing in always answers CONNECTED with a session.
 */
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LiveAuthClient {

    private final Context mContext;

    public LiveAuthClient(Context context, String clientId) {
        mContext = context.getApplicationContext();
    }

    public void login(Activity activity, Iterable<String> scopes, final LiveAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthComplete(LiveStatus.CONNECTED, new LiveConnectSession(mContext), null);
            }
        });
    }
}
