/*
 * Stand-in for the cloud drive SDK, which no registry serves (only the members the app calls,
 * written from its backup and restore screens): a request in progress, with its JSON answer once complete.
 */
package com.microsoft.live;

import org.json.JSONObject;

public class LiveOperation {

    JSONObject result;
    boolean cancelled;

    public JSONObject getResult() {
        return result;
    }

    public void cancel() {
        cancelled = true;
    }
}
