/*
 * About screen showing one centered line: the app name followed by its version name.
 */
package com.valdedex.blastnote.ui.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.valdedex.blastnote.R;

/**
 * The About section of the side menu: the app's name and version.
 */
public class FragmentAbout extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String text = getString(R.string.app_name);
		try {
			// If the package lookup fails, the exception is swallowed and only the app name is
			// shown.
			text += " " + getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		TextView about = new TextView(getActivity());
		about.setGravity(Gravity.CENTER);
		about.setText(text);
		return about;
	}
}
