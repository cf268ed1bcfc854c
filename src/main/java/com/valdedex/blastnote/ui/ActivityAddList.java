/*
 * Builds or edits one checklist block inside a stored note, then writes the whole note back.
 * onCreate picks a mode from the intent extras: template creates and stores a new empty note,
 * add_above or add_bellow prepare an insert beside the block named by idcontent, a bare idcontent
 * loads that block for editing, and no idcontent appends a new block. The rows live in data, which
 * is given to the list adapter, while contenthasil holds the note's blocks. Saving, from the menu
 * or from back press, runs adaIsi, strips blank rows with sharingList, places the block and calls
 * updateNote, restoring both lists if the update fails.
 */
package com.valdedex.blastnote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.brixzen.SetupAction;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.CheckListItem;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteList;
import com.valdedex.blastnote.system.Reminder;
import com.valdedex.blastnote.ui.adapter.ActivityAddListAdapter;
import com.valdedex.blastnote.utils.Util;
import com.valdedex.blastnote.utils.ux;

import java.util.ArrayList;
import java.util.List;

public class ActivityAddList extends SherlockActivity
{
	DBHandler db;
	EditText edt_form_add_list_title;
	public ListView lst_form_add_list;
	/**
	 * Rows given to the adapter; during a save, sharingList points this field at a filtered copy
	 * without changing the list object the adapter was given.
	 */
	List<CheckListItem> data = new ArrayList<CheckListItem>();
	ActivityAddListAdapter la;
	Activity activity;
	String idGen, idcontent;
	Note note;
	NoteList noteList;

	/**
	 * Every content block of the note in order; blocks are inserted or replaced here by position,
	 * and the list is assigned to note.Contents before updateNote.
	 */
	List<ANoteContent> contenthasil = new ArrayList<ANoteContent>();

	Bundle extras;
	/**
	 * add_above is checked before add_bellow in every branch, so if both are set only add_above is
	 * acted on.
	 */
	boolean template = false, add_above = false, add_bellow = false;
	/**
	 * Position of the idcontent block, used only by the insert modes: with index_content 2,
	 * add_above inserts at 2 and add_bellow at 3.
	 */
	int index_content = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_add_list);
		db = new DBHandler(this);
		activity = this;

		edt_form_add_list_title = (EditText) findViewById(R.id.edt_form_add_list_title_a);
		lst_form_add_list = (ListView) findViewById(R.id.lst_form_add_list_a);

		edt_form_add_list_title.setTypeface(FontManager.getBold(this));

		SetupAction.setNormalFragment(this, "列表内容");

		extras = getIntent().getExtras();
		if (extras != null) {
			// Template mode stores a brand-new note at once, with the default title, placeholder
			// dates and an empty content list, so the later updateNote has a record to overwrite.
			if (extras.getBoolean("template", false)) {
				template = true;
				idGen = DBHandler.generateID();
				// define content
				contenthasil = new ArrayList<ANoteContent>();
				// define note
				note = new Note(idGen, "无标题", db.getNowDate(), 0,
						contenthasil, "0001-01-01T00:00:00.0000000+00:00",
						new Reminder("0001-01-01T00:00:00.0000000+00:00", 0));
				// push data
				db.addNote(idGen, note);

				// Three blank rows give the user somewhere to type.
				data.add(new CheckListItem(DBHandler.generateID(), ""));
				data.add(new CheckListItem(DBHandler.generateID(), ""));
				data.add(new CheckListItem(DBHandler.generateID(), ""));
			} else {
				idGen = extras.getString("idgen");

				try {
					add_above = extras.getBoolean("add_above");
				} catch (Exception e) {
				}
				try {
					add_bellow = extras.getBoolean("add_bellow");
				} catch (Exception e) {
				}
				try {
					note = db.getNoteByGen(idGen);
					// set hasil content
					contenthasil = note.Contents;
					// A stored note with no contents gets an empty list, so the lookups and
					// inserts below work.
					if (contenthasil == null) {
						contenthasil = new ArrayList<ANoteContent>();
					}
					idcontent = extras.getString("idcontent");
					if (add_above) {
						index_content = Util.cariIndexContent(contenthasil,
								idcontent);
					} else if (add_bellow) {
						index_content = Util.cariIndexContent(contenthasil,
								idcontent);
					} else if (idcontent != null) {
						noteList = cariContent();
						if (noteList != null) {
							// An existing block with null Items gets two blank rows; either way
							// one more blank row is appended, so a block of three items shows four
							// rows.
							if (noteList.Items != null) {
								data = noteList.Items;
							} else {
								data.add(new CheckListItem(DBHandler
										.generateID(), ""));
								data.add(new CheckListItem(DBHandler
										.generateID(), ""));
							}
							// set the title
							edt_form_add_list_title.setText(noteList.Title);
							data.add(new CheckListItem(DBHandler.generateID(),
									""));
						} else {
							// An idcontent that matches no checklist block closes the screen.
							Toast.makeText(activity,
									R.string.content_not_valid,
									Toast.LENGTH_LONG).show();
							finish();
						}
					} else {
						data.add(new CheckListItem(DBHandler.generateID(), ""));
						data.add(new CheckListItem(DBHandler.generateID(), ""));
						data.add(new CheckListItem(DBHandler.generateID(), ""));
					}
				} catch (Exception e) {
					// A note that cannot be loaded is treated like unknown content: a message,
					// then close.
					e.printStackTrace();
					Toast.makeText(activity, R.string.content_not_valid,
							Toast.LENGTH_LONG).show();
					finish();
				}
			}
		} else {
			Toast.makeText(activity, R.string.content_not_valid,
					Toast.LENGTH_LONG).show();
			finish();
		}

		// The save paths read the row text back from this same data list.
		la = new ActivityAddListAdapter(activity, data, db);
		lst_form_add_list.setAdapter(la);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.menu_note_add_text_input, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_note_add_text_input_save:
			ux.hideSoftKeyboard(activity);
			// Focus leaves the row being typed in first, so its text is stored before the check.
			edt_form_add_list_title.requestFocus();
			if (adaIsi()) {
				String judul = edt_form_add_list_title.getText().toString();
				// Shallow copy of the blocks taken before any insert, so a failed update can put
				// the field back; baris keeps the unfiltered row list for the same reason.
				List<ANoteContent> sebelum = new ArrayList<ANoteContent>(contenthasil);
				List<CheckListItem> baris = data;
				// Each branch filters blank rows first, so rows "milk", "", "eggs" are saved as
				// just milk and eggs.
				if (add_above) {
					sharingList();
					// push new content
					contenthasil
							.add(index_content, new NoteList(DBHandler
									.generateID(), judul, data));
				} else if (add_bellow) {
					sharingList();
					// push new content
					contenthasil.add(index_content + 1, new NoteList(
							DBHandler.generateID(), judul, data));
				} else if (idcontent != null) {
					sharingList();
					// replace existing content
					replaceContent(new NoteList(idcontent, judul, data));
				} else {
					sharingList();
					// push new content
					contenthasil.add(new NoteList(DBHandler.generateID(), judul,
							data));
				}
				// Only a template note takes its title from the list title; an empty title falls
				// back to the default.
				if (template) {
					if (judul.length() == 0) {
						note.Title = "无标题";
					} else {
						note.Title = judul;
					}
				}

				// On an update failure the lists are put back and the screen stays open.
				note.Contents = contenthasil;
				try {
					db.updateNote(idGen, note);
				} catch (Exception e) {
					e.printStackTrace();
					contenthasil = sebelum;
					data = baris;
					Toast.makeText(activity, R.string.internalerror, Toast.LENGTH_LONG).show();
					// break skips finish, so the screen stays open with the user's rows.
					break;
				}

				// Callers that opened an existing note get RESULT_OK and their own extras back;
				// template mode finishes without setting a result.
				if (!template) {
					Intent i = new Intent();
					i.putExtras(extras);
					setResult(Activity.RESULT_OK, i);
				}
				finish();
			} else {
				Toast.makeText(activity, R.string.add_list, Toast.LENGTH_LONG)
						.show();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Finds the checklist block whose Id equals idcontent, skipping blocks of other types; null
	 * when none matches.
	 */
	private NoteList cariContent() {
		for (int i = 0; i < contenthasil.size(); i++) {
			if (contenthasil.get(i) instanceof NoteList) {
				NoteList temp = (NoteList) contenthasil.get(i);
				if (temp.Id.equals(idcontent)) {
					return temp;
				}
			}
		}

		return null;
	}

	/**
	 * Puts the new block at the position of the first checklist block with Id idcontent; with no
	 * match the contents are left unchanged.
	 */
	private void replaceContent(NoteList note) {
		for (int i = 0; i < contenthasil.size(); i++) {
			if (contenthasil.get(i) instanceof NoteList) {
				NoteList temp = (NoteList) contenthasil.get(i);
				if (temp.Id.equals(idcontent)) {
					contenthasil.set(i, note);
					break;
				}
			}
		}
	}

	/**
	 * True when the title or any row has text; blank rows alone are nothing to save.
	 */
	private boolean adaIsi() {
		if (edt_form_add_list_title.getText().length() > 0)
			return true;
		for (int i = 0; i < data.size(); i++) {
			// Row text is read without a null check, so each CheckListItem is expected to carry a
			// non-null Text.
			if (data.get(i).Text.length() > 0)
				return true;
		}
		return false;
	}

	// drop items with empty text
	private void sharingList() {
		// Builds a new list rather than removing in place, so baris in the save paths still refers
		// to the full row list.
		List<CheckListItem> datatemp = new ArrayList<CheckListItem>();
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).Text.length() > 0) {
				datatemp.add(data.get(i));
			}
		}
		data = datatemp;
	}

	@Override
	public void onBackPressed() {
		// Saves exactly as the save menu item does, staying open if the update fails. With nothing
		// typed, back press only does the default action.
		edt_form_add_list_title.requestFocus();
		if (adaIsi()) {
			ux.hideSoftKeyboard(activity);
			String judul = edt_form_add_list_title.getText().toString();
			List<ANoteContent> sebelum = new ArrayList<ANoteContent>(contenthasil);
			List<CheckListItem> baris = data;
			if (add_above) {
				sharingList();
				// push new content
				contenthasil.add(index_content,
						new NoteList(DBHandler.generateID(), judul, data));
			} else if (add_bellow) {
				sharingList();
				// push new content
				contenthasil.add(index_content + 1, new NoteList(DBHandler
						.generateID(), judul, data));
			} else if (idcontent != null) {
				sharingList();
				// replace existing content
				replaceContent(new NoteList(idcontent, judul, data));
			} else {
				sharingList();
				// push new content
				contenthasil.add(new NoteList(DBHandler.generateID(), judul,
						data));
			}
			if (template) {
				if (judul.length() == 0) {
					note.Title = "无标题";
				} else {
					note.Title = judul;
				}
			}

			note.Contents = contenthasil;
			try {
				db.updateNote(idGen, note);
			} catch (Exception e) {
				e.printStackTrace();
				contenthasil = sebelum;
				data = baris;
				Toast.makeText(activity, R.string.internalerror, Toast.LENGTH_LONG).show();
				// return skips both finish and the default back handling.
				return;
			}

			if (!template) {
				Intent i = new Intent();
				i.putExtras(extras);
				setResult(Activity.RESULT_OK, i);
			}
			finish();
		}
		super.onBackPressed();
	}

}
