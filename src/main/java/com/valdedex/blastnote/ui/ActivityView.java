/*
 * Displays one stored note as a list and lets the user edit, delete or share it. onCreate sets up
 * the database, image, audio and connection helpers and takes the note id from the intent. Each
 * onResume reloads the note and rebuilds the list adapter. The action bar opens a two-item pop-up
 * menu; its callback, onMenuClick, either starts editing or asks before deleting the note along
 * with its media files. A second action starts the share screen with the same id.
 */
package com.valdedex.blastnote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FakeOptionMenu;
import com.valdedex.blastnote.brixzen.SetupAction;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteAudio;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteProperties;
import com.valdedex.blastnote.data.note.NoteVideo;
import com.valdedex.blastnote.ui.adapter.ListNoteViewAdapter;
import com.valdedex.blastnote.utils.AudioRecorder;
import com.valdedex.blastnote.utils.ConnectionDetector;
import com.valdedex.blastnote.utils.ImageLoaderMe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivityView extends SherlockActivity implements
		FakeOptionMenu.MenuListener {

	ListNoteViewAdapter lnva;
	DBHandler db;
	ConnectionDetector connectionDetector;

	/**
	 * Starts as an empty bundle but is replaced in onCreate by the intent extras, which may be
	 * null.
	 */
	Bundle extras = new Bundle();
	String idnote;
	Activity activity;
	ListView lv_view;
	ImageView btn_edit,btn_delete,btn_share;
	ImageLoaderMe img;
	AudioRecorder audioRecorder;
	Note note;
	NoteProperties noteProperties;
	/**
	 * Holds what the adapter shows; after loadData it may begin with a title-and-date header item.
	 */
	List<ANoteContent> content =new ArrayList<ANoteContent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_view);
		activity = this;
		db = new DBHandler(this);
		img = new ImageLoaderMe(this);
		audioRecorder = new AudioRecorder(this);
		connectionDetector = new ConnectionDetector(this);
		extras = getIntent().getExtras();
		if (extras != null) {
			idnote = extras.getString("idnote");
		}
		SetupAction.setNormalFragment(this, "");

	}

	/**
	 * Below Ice Cream Sandwich the title goes through the Sherlock support bar, otherwise through
	 * the platform action bar.
	 */
	public void changeActionTitle(String title) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getSupportActionBar().setTitle(title);
		} else {
			getActionBar().setTitle(title);
		}
	}

	/**
	 * Any exception while loading, such as an id with no stored note, shows an error toast and
	 * finishes the screen.
	 */
	private void loadData() {
		try{
		note = db.getNoteByGen(idnote);
		changeActionTitle(note.Title);
		
		content =note.Contents;
		
		// Put the title and formatted date in front of the note contents
		SimpleDateFormat fjam = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
		// The header is added only when the stored date parses; otherwise content stays as the
		// note's own contents.
		if(db.stringtoDate(note.Date)!=null){
			String datenya = fjam.format(db.stringtoDate(note.Date));
			noteProperties = new NoteProperties(
					note.Title,
					datenya);
			
			// Builds a new list instead of inserting at index 0 of note.Contents, so the note's
			// own list is left unchanged.
			List<ANoteContent> tempcontent = new ArrayList<ANoteContent>();
			tempcontent.add(noteProperties);
			for(int i=0;i<content.size();i++){
				tempcontent.add(content.get(i));
			}
			content =tempcontent;
			}
		}catch(Exception e){
			Toast.makeText(activity, R.string.internalerror, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void initView() {
		lv_view = (ListView) this.findViewById(R.id.lv_note_view);
		
		lnva = new ListNoteViewAdapter(activity, content, audioRecorder);
		lv_view.setAdapter(lnva);
	}

	@Override
	protected void onResume() {
		// Loading here rather than in onCreate refreshes the list each time the screen returns to
		// the front, for example after editing.
		loadData();
		initView();
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_view, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_menu:
			// Index 0 of these labels maps to editing and index 1 to deleting in onMenuClick.
			new FakeOptionMenu(this, new String[] { "编辑", "删除" }, this);
			break;
		case R.id.action_view_share:
			Intent i = new Intent(activity, ActivityShare.class);
			Bundle b = new Bundle();
			b.putString("idnote", idnote);
			i.putExtras(b);
			startActivity(i);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Stops any audio the list left playing; failures are ignored because the screen is
			// going away.
			audioRecorder.stopPlaying();
		} catch (Exception e) {

		}
	}

	@Override
	public void onMenuClick(int index) {
		switch (index) {
		case 0:
			Intent ii = new Intent(activity, ActivityAdd.class);
			Bundle bundle = new Bundle();
			bundle.putString("idnote", idnote);
			ii.putExtras(bundle);
			db.close();
			activity.startActivity(ii);
			break;
		case 1:
			new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.delete_note))
					.setMessage(getString(R.string.confirmation))
					.setPositiveButton(getString(R.string.yes_small),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The header item at index 0 matches none of the types and is
									// skipped; only image, audio and video items have files, all
									// resolved in the image loader's folder.
									for (int i1 = 0; i1 < content.size(); i1++) {
										if (content.get(i1) instanceof NoteImage) {
											File f = new File(img.getPath(),
													((NoteImage) content.get(i1)).ImageName);
											f.delete();
										} else if (content.get(i1) instanceof NoteAudio) {
											File f = new File(img.getPath(),
													((NoteAudio) content.get(i1)).filename);
											f.delete();
										}else if (content.get(i1) instanceof NoteVideo) {
											File f = new File(img.getPath(),
													((NoteVideo) content.get(i1)).filename);
											f.delete();
										}
									}
									// The row is removed after its files, and the screen closes
									// since the note no longer exists.
									db.deleteNote(idnote);
									finish();
								}
							}).setNegativeButton(getString(R.string.no_small), null)
					.show();
			break;

		}
	}

}
