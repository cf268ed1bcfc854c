package com.valdedex.blastnote.brixzen;

import android.os.Build;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Sets up the action bar of a plain screen: shows the given title, on the support bar before
 * API 14 and on the platform bar after.
 */
public class SetupAction {
	public static void setNormalFragment(SherlockActivity activity, String title) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			activity.getSupportActionBar().setTitle(title);
		} else {
			activity.getActionBar().setTitle(title);
		}
	}

	public static void setNormalFragment(SherlockFragmentActivity activity, String title) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			activity.getSupportActionBar().setTitle(title);
		} else {
			activity.getActionBar().setTitle(title);
		}
	}
}
