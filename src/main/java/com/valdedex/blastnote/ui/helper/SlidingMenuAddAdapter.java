package com.valdedex.blastnote.ui.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdedex.blastnote.utils.Section;

import java.util.List;

/**
 * Rows of a side menu: each Section's icon (the drawable of its name) and title. The item id is
 * the Section's id, which the menu's click handler switches on.
 */
public class SlidingMenuAddAdapter extends BaseAdapter {
	Context context;
	List<Section> sections;

	public SlidingMenuAddAdapter(Context context, List<Section> sections) {
		this.context = context;
		this.sections = sections;
	}

	@Override
	public int getCount() {
		return sections.size();
	}

	@Override
	public Object getItem(int position) {
		return sections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return sections.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			row = new TextView(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			row.setCompoundDrawablePadding(pad);
		}
		Section section = sections.get(position);
		int icon = context.getResources().getIdentifier(section.getIcon(), "drawable", context.getPackageName());
		row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		row.setText(section.getTitle());
		return row;
	}
}
