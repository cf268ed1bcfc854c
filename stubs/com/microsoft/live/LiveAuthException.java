/*
 * Stand-in for the cloud drive SDK, which no registry serves (only the members the app calls,
 * written from its backup and restore screens): a failed sign-in (the stand-in never fails).
 */
package com.microsoft.live;

public class LiveAuthException extends Exception {
}
