/*
 * Stand-in for the cloud drive SDK, which no registry serves (only the members the app calls,
 * written from its backup and restore screens): what login answers.
 */
package com.microsoft.live;

public interface LiveAuthListener {

    void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState);

    void onAuthError(LiveAuthException exception, Object userState);
}
