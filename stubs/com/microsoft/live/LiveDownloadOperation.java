/*
 * Stand-in for the cloud drive SDK, which no registry serves (only the members the app calls,
 * written from its backup and restore screens): a finished download, whose content is read from getStream().
 */
package com.microsoft.live;

import java.io.InputStream;

public class LiveDownloadOperation {

    InputStream stream;

    public InputStream getStream() {
        return stream;
    }
}
