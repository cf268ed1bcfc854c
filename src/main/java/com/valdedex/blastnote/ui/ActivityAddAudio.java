/*
 * Records one audio clip and stores it as a NoteAudio entry in a note's content list, then writes
 * the note back through DBHandler. onCreate reads the intent extras to choose a mode: "template"
 * creates and stores a new untitled note, "add_above"/"add_bellow" place the clip next to the
 * content named by "idcontent", and otherwise the clip replaces the audio with that id or is
 * appended. onCreate also fixes the file name, which the button handler and onDestroy then share.
 * The first tap starts recording and a timer display, and the second tap stops, saves and closes
 * the screen.
 */
package com.valdedex.blastnote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.brixzen.SetupAction;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteAudio;
import com.valdedex.blastnote.system.Reminder;
import com.valdedex.blastnote.utils.AudioRecorder;
import com.valdedex.blastnote.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityAddAudio extends SherlockActivity{
	/**
	 * Kept so the result intent can send the same extras back to the caller.
	 */
	Bundle extras;
	/**
	 * The loaded note's content list, edited in place and assigned back to note.Contents before
	 * the update.
	 */
	List<ANoteContent> contenthasil = new ArrayList<ANoteContent>();
	DBHandler db;
	String idGen;
	Note note;
	String idcontent;
	NoteAudio itemaudio;
	/**
	 * True only between the first and second tap; the click handler and onDestroy branch on it.
	 */
	boolean rec = false;
	Handler timerHandler = new Handler();
	private long startTime = 0;
	 long timeInMilliseconds = 0L;
		/**
		 * Never changed in this class, so updatedTime always equals the elapsed time since
		 * startTime.
		 */
		long timeSwapBuff = 0L;
		long updatedTime = 0L;
	/**
	 * Set on the first tap and never reset; false in onDestroy means no recording was ever
	 * started.
	 */
	boolean isrecord=false;
	String filename;
	AudioRecorder audioRecorder;
	Activity activity;
	ImageView btn_action;
	TextView txt_info,txt_time;
	
	boolean template=false;
	boolean add_above=false;
	boolean add_bellow=false;
	/**
	 * Position of the "idcontent" entry, found in onCreate and used as the insert point in the
	 * click handler.
	 */
	int index_content=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_add_audio);
		
		db = new DBHandler(this);
		activity=this;
		audioRecorder=new AudioRecorder(activity);
		SetupAction.setNormalFragment(this, "\u58f0\u97f3\u5185\u5bb9");
		
		extras = getIntent().getExtras();
		if (null!=extras){
			if(extras.getBoolean("template", false)==true){
				template=true;
				// The new note's id; the note is stored at once so the later updateNote has a row
				// to change.
				idGen= db.generateID();
				contenthasil = new ArrayList<ANoteContent>();
			
		    	note = new Note(idGen, "\u65e0\u6807\u9898", db.getNowDate(), 
		    			0, contenthasil, "0001-01-01T00:00:00.0000000+00:00", new Reminder("0001-01-01T00:00:00.0000000+00:00", -1));
				
		    	
		    	// Every mode except editing an existing clip gets a fresh "rec_" name; writing and
		    	// deletion both use this same name.
		    	filename = "rec_"+db.generateIDContent()+".aac";
		    	db.addNote(idGen, note);
			}else{
				idGen = extras.getString("idgen");
				
				
				
				try {
					// Bundle.getBoolean returns false for a missing key, so both flags default to
					// off.
					add_above=extras.getBoolean("add_above");
				} catch (Exception e) {}
				
				try {
					add_bellow=extras.getBoolean("add_bellow");
				} catch (Exception e) {}
					
					try {
						
						note = db.getNoteByGen(idGen);
						contenthasil = note.Contents;
						if (null==contenthasil) contenthasil = new ArrayList<ANoteContent>();
						idcontent = extras.getString("idcontent");
						// add_above is checked before add_bellow here and in the click handler, so
						// it wins if both are set.
						if(add_above){
							index_content=Util.cariIndexContent(contenthasil,idcontent);
							filename = "rec_"+db.generateIDContent()+".aac";
							
						}else if(add_bellow){
							index_content=Util.cariIndexContent(contenthasil,idcontent);
							filename = "rec_"+db.generateIDContent()+".aac";
							
						}else{
							// Editing an existing clip reuses its file name, so the new recording
							// is written under the old name.
							if (null!=idcontent){
								itemaudio = cariContent();
								if (null!=itemaudio){
										filename=itemaudio.filename;
									
								}else{
									Toast.makeText(activity, R.string.content_not_valid, Toast.LENGTH_LONG).show();
									// finish() does not end onCreate; the view setup below still
									// runs.
									finish();
								}
							}else{
								filename = "rec_"+db.generateIDContent()+".aac";
							}
						}
					} catch (Exception e) {
						// A note that cannot be loaded is treated like unknown content: a message,
						// then close.
						e.printStackTrace();
						Toast.makeText(activity, R.string.content_not_valid, Toast.LENGTH_LONG).show();
						finish();
					}
			}
		}else{
			Toast.makeText(activity, R.string.content_not_valid, Toast.LENGTH_LONG).show();
			finish();
		}

		txt_info = (TextView)findViewById(R.id.txt_note_add_audio_info);
		txt_time = (TextView)findViewById(R.id.txt_note_add_audio_detik);
		
		txt_info.setTypeface(FontManager.getNormal(this));
		txt_time.setTypeface(FontManager.getNormal(this));
		
		btn_action = (ImageView)findViewById(R.id.btn_note_add_audio);
		btn_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!rec){
					audioRecorder.addRecord(filename);
					txt_info.setText(R.string.tap_to_save);
					txt_time.setVisibility(View.VISIBLE);
					startTime = SystemClock.uptimeMillis();
					timerHandler.postDelayed(updateTimerThread, 0);
					rec=true;
					isrecord=true;
				}else{
					audioRecorder.stopRecording();
					audioRecorder.writeAudioToData(filename);
					timerHandler.removeCallbacks(updateTimerThread);
					if(add_above){
						// Inserting at the found index pushes the target down: contents [A,B,C]
						// with idcontent B gives index 1, so above yields [A,X,B,C].
						contenthasil.add(index_content, new NoteAudio(db.generateID(), filename));
					}else if(add_bellow){
						// With the same example, below inserts at index 2, giving [A,B,X,C].
						contenthasil.add(index_content+1, new NoteAudio(db.generateID(), filename));
					}else{
						if (null!=idcontent){
							// The new entry keeps idcontent as its id; if no audio entry has that
							// id, replaceContent changes nothing.
							replaceContent(new NoteAudio(idcontent, filename));
						}else{
							contenthasil.add(new NoteAudio(db.generateID(), filename));	
						}
						
					}
					
					note.Contents = contenthasil;
					// An update failure is only printed; the screen still closes as if saved.
					try {
						db.updateNote(idGen, note);
					} catch (Exception e) {
						e.printStackTrace();
					}
					db.close();
					// Template mode opens ActivityTitleTemplate with the new note's id instead of
					// returning a result.
					if (template) {
						Intent intent = new Intent(ActivityAddAudio.this, ActivityTitleTemplate.class);
						intent.putExtra("idnote", idGen);
						startActivity(intent);
					}else{
						final Intent i = new Intent();
						i.putExtras(extras);
						setResult(RESULT_OK,i);
					}
					finish();
					// Cleared so that onDestroy does not treat the saved clip as an unfinished
					// recording.
					rec=false;
					
				}
				
			}
		});
		
		
		
	
	}
	
	private Runnable updateTimerThread = new Runnable() {

		@Override
		public void run() {
			// Elapsed time since the first tap: 75300 ms gives secs 75, then mins 1 and secs 15,
			// shown as "1:15".
			timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

			updatedTime = timeSwapBuff + timeInMilliseconds;

			int secs = (int) (updatedTime / 1000);
			int mins = secs / 60;
			secs = secs % 60;
			txt_time.setText(mins + ":" + String.format("%02d", secs));
			// Reposts itself with no delay, so the text keeps refreshing until removeCallbacks on
			// the second tap or in onDestroy.
			timerHandler.postDelayed(this, 0);

		}
	};
	@Override
	protected void onDestroy() {
		// A recording still running (back or rotation before the second tap) is stopped, its
		// timer removed and its temp file deleted; nothing of it is kept.
		if(rec){
			timerHandler.removeCallbacks(updateTimerThread);
			audioRecorder.stopRecording();
			new File(new File(audioRecorder.getTempPath()), filename).delete();
		}
		// Applies only when recording never started; any file with the prepared name in the temp
		// folder is removed.
		if(isrecord==false && filename != null){
			
			File f = new File(new File(audioRecorder.getTempPath()), filename);
			f.delete();
		}
		db.close();
		super.onDestroy();
	}


	/**
	 * Linear scan returning the first NoteAudio whose Id equals idcontent, or null; entries of
	 * other types with the same id are skipped.
	 */
	private NoteAudio cariContent() {
		NoteAudio data = null;
		for (int i = 0; i < contenthasil.size(); i++) {
			if (contenthasil.get(i) instanceof NoteAudio) {
				if (((NoteAudio)contenthasil.get(i)).Id.equals(idcontent)){
					data = ((NoteAudio)contenthasil.get(i));
					break;
				}
			}
		}
		return data;
	}
	/**
	 * Same scan as cariContent, but it returns the position, or -1 when nothing matches.
	 */
	private int cariIndexContent() {
		int index = -1;
		for (int i = 0; i < contenthasil.size(); i++) {
			if (contenthasil.get(i) instanceof NoteAudio) {
				if (((NoteAudio)contenthasil.get(i)).Id.equals(idcontent)){
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Replaces only the first matching NoteAudio; with no match the list is left as it was.
	 */
	private void replaceContent(NoteAudio note) {
		for (int i = 0; i < contenthasil.size(); i++) {
			if (contenthasil.get(i) instanceof NoteAudio) {
				if (((NoteAudio)contenthasil.get(i)).Id.equals(idcontent)){
					contenthasil.set(i, note);
					break;
				}
			}
		}
	}
	
}
