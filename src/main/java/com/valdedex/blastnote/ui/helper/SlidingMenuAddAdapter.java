package com.valdedex.blastnote.ui.helper;

import android.content.Context;

import com.valdedex.blastnote.utils.Section;

import java.util.List;

/**
 * Rows of the editor's add menu, shown as the side menu's rows are.
 */
public class SlidingMenuAddAdapter extends SlidingMenuAdapter {

	public SlidingMenuAddAdapter(Context context, List<Section> sections) {
		super(context, sections);
	}
}
