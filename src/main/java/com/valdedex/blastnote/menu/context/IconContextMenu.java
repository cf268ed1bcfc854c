/*
 * Shows a menu resource as a list dialog with an icon and title on each row, and passes the tapped
 * item to a listener. The constructor inflates the menu once. setTitle and
 * setOnIconContextItemSelectedListener must be called before show, because show reads the title
 * and, on a tap, the listener. Each show call builds a new adapter over the same Menu.
 */
package com.valdedex.blastnote.menu.context;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * A context menu shown as a dialog: the items of a menu resource, each with its icon and title.
 * The picked item goes to the IconContextItemSelectedListener.
 */
public class IconContextMenu {

	public interface IconContextItemSelectedListener {
		void onIconContextItemSelected(MenuItem item, Object info);
	}

	private Activity activity;
	private Menu menu;
	private CharSequence title;
	private IconContextItemSelectedListener listener;

	public IconContextMenu(Activity activity, int menuRes) {
		this.activity = activity;
		// The PopupMenu has no anchor view. It is used only to get an empty Menu and an inflater,
		// and it is never shown.
		PopupMenu holder = new PopupMenu(activity, null);
		menu = holder.getMenu();
		holder.getMenuInflater().inflate(menuRes, menu);
	}

	public void setTitle(int titleRes) {
		title = activity.getString(titleRes);
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setOnIconContextItemSelectedListener(IconContextItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Needs a listener to be set first: the click handler calls it with no null check.
	 */
	public void show() {
		final BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return menu.size();
			}

			public Object getItem(int position) {
				return menu.getItem(position);
			}

			public long getItemId(int position) {
				return menu.getItem(position).getItemId();
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row only when it is a TextView; otherwise it makes a new one.
				TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
				// Converts 12 dp to pixels for the padding and the gap between icon and text. For
				// example, a density of 2.0 gives 24 px.
				int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
				row.setPadding(pad, pad, pad, pad);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setCompoundDrawablePadding(pad);
				MenuItem item = menu.getItem(position);
				row.setText(item.getTitle());
				row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
				return row;
			}
		};
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The dialog's which is the adapter position, and the adapter maps position i
					// to menu.getItem(i), so this is the tapped row's item. The info argument is
					// always null here.
					listener.onIconContextItemSelected(menu.getItem(which), null);
				}
			})
			.show();
	}
}
