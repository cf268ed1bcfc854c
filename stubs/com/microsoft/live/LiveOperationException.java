/*
 * Stand-in for the cloud drive SDK, which no registry serves (only the members the app calls,
 * written from its backup and restore screens): a transfer that failed on this side (a file that cannot be read or written).
 */
package com.microsoft.live;

public class LiveOperationException extends Exception {

    public LiveOperationException(String message) {
        super(message);
    }
}
