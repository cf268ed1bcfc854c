/*
 * Stand-in for the cloud drive SDK, which no registry serves (only the members the app calls,
 * written from its backup and restore screens): the state a sign-in ends in.
 */
package com.microsoft.live;

public enum LiveStatus {
    CONNECTED
}
