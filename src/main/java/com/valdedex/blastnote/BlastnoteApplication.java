package com.valdedex.blastnote;

import android.app.Application;

import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveConnectClient;

/**
 * The application: keeps the cloud drive's sign-in and connection clients that the backup and
 * restore screens hand it.
 */
public class BlastnoteApplication extends Application {
	private LiveAuthClient mAuthClient;
	private LiveConnectClient mConnectClient;

	public void setAuthClient(LiveAuthClient authClient) {
		mAuthClient = authClient;
	}

	public void setConnectClient(LiveConnectClient connectClient) {
		mConnectClient = connectClient;
	}
}
