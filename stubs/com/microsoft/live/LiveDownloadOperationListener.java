/*
 * Stand-in for the cloud drive SDK, which no registry serves (only the members the app calls,
 * written from its backup and restore screens): what a download reports.
 */
package com.microsoft.live;

public interface LiveDownloadOperationListener {

    void onDownloadProgress(int totalBytes, int bytesRemaining, LiveDownloadOperation operation);

    void onDownloadFailed(LiveOperationException exception, LiveDownloadOperation operation);

    void onDownloadCompleted(LiveDownloadOperation operation);
}
