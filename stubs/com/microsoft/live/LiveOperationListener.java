/*
 * Stand-in for the cloud drive SDK, which no registry serves (only the members the app calls,
 * written from its backup and restore screens): what a get or post answers.
 */
package com.microsoft.live;

public interface LiveOperationListener {

    void onComplete(LiveOperation operation);

    void onError(LiveOperationException exception, LiveOperation operation);
}
