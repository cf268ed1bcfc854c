/*
 * Multipart entity that counts the bytes it writes, by passing its output through a
 * CustomDataOutputStream.
 */
package com.valdedex.blastnote.utils;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart entity that reports the bytes written so far to its ProgressListener.
 */
public class CustomMultiPartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public interface ProgressListener {
		void transferred(long num);
	}

	public CustomMultiPartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// Wraps the target stream for each writeTo call, and forwards the wrapper's counts to this
		// entity's listener.
		super.writeTo(new CustomDataOutputStream(outstream, new CustomDataOutputStream.ProgressListener() {
			@Override
			public void transferred(long num) {
				listener.transferred(num);
			}
		}));
	}
}
