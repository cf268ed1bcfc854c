/*
 * Stand-in for the cloud drive SDK, which no registry serves (only the members the app calls,
 * written from its backup and restore screens): what an upload reports.
 */
package com.microsoft.live;

public interface LiveUploadOperationListener {

    void onUploadProgress(int totalBytes, int bytesRemaining, LiveOperation operation);

    void onUploadFailed(LiveOperationException exception, LiveOperation operation);

    void onUploadCompleted(LiveOperation operation);
}
