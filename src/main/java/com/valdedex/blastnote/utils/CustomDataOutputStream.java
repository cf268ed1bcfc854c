/*
 * Wraps an output stream and reports the running byte count to a listener after every write.
 */
package com.valdedex.blastnote.utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CustomDataOutputStream extends DataOutputStream {

    private long transferred;
    ProgressListener progressListener;
    public interface ProgressListener {
        void transferred(long num);
    }
    public CustomDataOutputStream(OutputStream out,ProgressListener listener) {
        super(out);
        // The listener must be non-null, because each write calls it.
        this.progressListener = listener;
    }
    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        out.write(buffer, offset, count);
        // The listener gets the cumulative total, not the chunk size: writes of 1024 and then 512
        // bytes report 1024, then 1536.
        transferred += count;
        progressListener.transferred(transferred);
    }
    @Override
    public void write(int data) throws IOException {
        out.write(data);
        transferred++;
        progressListener.transferred(transferred);
    }
}
