/*
 * Edits one text item (a title plus a body) inside a stored note, adds a new one, or starts a
 * whole new note around it. With a "template" extra, onCreate generates an id, stores an empty
 * note with a default title and later appends the typed text to it. Otherwise it loads the note
 * named by "idgen" and, like the quote screen, chooses insert above, insert below, edit or append
 * from the extras. Save and back both change the shared contenthasil list by that mode, call
 * updateNote, close the DBHandler and finish. Only non-template runs return RESULT_OK with the
 * extras.
 */
package com.valdedex.blastnote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.brixzen.SetupAction;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteText;
import com.valdedex.blastnote.system.Reminder;
import com.valdedex.blastnote.utils.Util;
import com.valdedex.blastnote.utils.ux;

import java.util.ArrayList;
import java.util.List;

public class ActivityAddText extends SherlockActivity {
	DBHandler db;
	Activity activity;
	EditText edt_form_add_text_title, edt_form_add_text_content; 
	String idGen,idcontent=null;
	NoteText itemtext;
	Note note;
	Bundle extras;
	/**
	 * Once a note is loaded or created, this is the same list object as note.Contents, so the
	 * edits on save change the note directly.
	 */
	List<ANoteContent> contenthasil = new ArrayList<ANoteContent>();
	/**
	 * Set only when this screen created the note. It makes a typed title become the note's title,
	 * and it suppresses the result sent back to the caller.
	 */
	boolean template = false;
	boolean add_above = false;
	boolean add_bellow = false;
	int index_content = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_add_text);
		
		db = new DBHandler(this);
		activity = this;
		
		edt_form_add_text_title = (EditText)findViewById(R.id.edt_form_add_text_title);
		edt_form_add_text_content = (EditText)findViewById(R.id.edt_form_add_text_content);
		
		edt_form_add_text_title.setTypeface(FontManager.getBold(this));
		edt_form_add_text_content.setTypeface(FontManager.getNormal(this));
		
		SetupAction.setNormalFragment(this, "文本内容");
		
		extras = getIntent().getExtras(); 
		// Without extras there is neither a template request nor an idgen, so the screen shows a
		// message and closes.
		if(extras == null){
			Toast.makeText(activity, "Can't find valid id", Toast.LENGTH_LONG).show();
			finish();
		}else{
			if(extras.getBoolean("template",false)){
				// create a fresh empty note to hold the text
				template = true;
				// The new note is stored at once with contenthasil as its contents, so saving
				// later uses the same updateNote call as for a loaded note. The add flags and
				// idcontent stay unset, so the typed text is appended. Leaving with both fields
				// empty does not remove this stored note.
				idGen = db.generateID();
				contenthasil = new ArrayList<ANoteContent>();
				note = new Note(idGen, "无标题", db.getNowDate(), 0, contenthasil, "0001-01-01T00:00:00.0000000+00:00", new Reminder("0001-01-01T00:00:00.0000000+00:00", -1));
				db.addNote(idGen, note);
			}else{
				idGen = extras.getString("idgen");
				try{
					add_above = extras.getBoolean("add_above");
				}catch(Exception e){}
				try{
					add_bellow = extras.getBoolean("add_bellow");
				}catch(Exception e){}
				
				// add_above is checked before add_bellow. Edit mode applies only when neither flag
				// is set and idcontent is present, and it fills both fields from the matching
				// item.
				try{
					note = db.getNoteByGen(idGen);
					contenthasil = note.Contents;
					if(contenthasil == null)
						contenthasil = new ArrayList<ANoteContent>();
					
					idcontent = extras.getString("idcontent");
					// when inserting above/below, idcontent names the neighbouring content
					if(add_above)
						index_content = Util.cariIndexContent(contenthasil,idcontent);
					else if(add_bellow)
						index_content = Util.cariIndexContent(contenthasil,idcontent);
					else if(idcontent != null){
						itemtext = cariContent();
						if(itemtext != null){
							edt_form_add_text_title.setText(itemtext.Title);
							edt_form_add_text_content.setText(itemtext.Text);
						}else{
							// If the id does not belong to a text item in this note, the screen
							// closes, since a save would find nothing to replace.
							Toast.makeText(activity, R.string.content_not_valid, Toast.LENGTH_LONG).show();
							finish();
						}
					}
				}catch(Exception e){
					// A note that cannot be loaded is treated like unknown content: a message, then
					// close.
					e.printStackTrace();
					Toast.makeText(activity, R.string.content_not_valid, Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}
	}
	
	/**
	 * Returns the first NoteText whose Id equals idcontent, in list order, or null if there is
	 * none. Items of other types are skipped even if their id matches.
	 */
	private NoteText cariContent(){
		NoteText data = null;
		for(int i=0;i<contenthasil.size();i++){
			if(contenthasil.get(i) instanceof NoteText){
				if(((NoteText)contenthasil.get(i)).Id.equals(idcontent)){
					data = (NoteText)contenthasil.get(i);
					break;
				}
			}
		}
		return data;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// give the title field focus first
		if(edt_form_add_text_title != null)
			edt_form_add_text_title.requestFocus();
	}
	
	/**
	 * Puts the given item in place of the first NoteText whose Id equals idcontent, keeping its
	 * position. With no match the list is unchanged and nothing is added.
	 */
	private void replaceContent(NoteText note){
		for(int i=0;i<contenthasil.size();i++){
			if(contenthasil.get(i) instanceof NoteText){
				if(((NoteText)contenthasil.get(i)).Id.equals(idcontent)){
					contenthasil.set(i,note);
					break;
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.menu_note_add_text_input, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_note_add_text_input_save:
			// either a title or a text (or both) is enough
			if(edt_form_add_text_content.getText().toString().length() > 0 || edt_form_add_text_title.getText().toString().length() > 0 ){
				ux.hideSoftKeyboard(activity);
				// With the title "Shopping" and an empty body, a NoteText with empty text is
				// saved, and in template mode the note is also retitled "Shopping".
				String judul = edt_form_add_text_title.getText().toString();
				// A shallow copy is taken before the change so that a failed update can restore
				// the earlier items.
				List<ANoteContent> sebelum = new ArrayList<ANoteContent>(contenthasil);
				// NoteText takes id, then title, then body. Inserted and appended items get a new
				// id, while an edit reuses idcontent.
				if(add_above)
					contenthasil.add(index_content, new NoteText(db.generateID(), judul, edt_form_add_text_content.getText().toString()));
				else if(add_bellow)
					contenthasil.add(index_content+1, new NoteText(db.generateID(), judul, edt_form_add_text_content.getText().toString()));
				else if(idcontent != null)
					replaceContent(new NoteText(idcontent, judul, edt_form_add_text_content.getText().toString()));
				else
					contenthasil.add(new NoteText(db.generateID(), judul, edt_form_add_text_content.getText().toString()));

				// Only a note created here takes its title from this item, when one is typed.
				// Existing notes, and a new one with no title typed, keep their own title.
				if (template && judul.length() > 0)
					note.Title = judul;

				note.Contents = contenthasil;

				// On an update failure the list is put back and the screen stays open with the text.
				try {
					db.updateNote(idGen, note);
				} catch (Exception e) {
					e.printStackTrace();
					contenthasil = sebelum;
					Toast.makeText(activity, R.string.internalerror, Toast.LENGTH_LONG).show();
					break;
				}
				// The handler is closed only after a successful update; on failure it stays open,
				// so the user can try again.
				db.close();
				// A template run sets no result, so the caller sees the activity's default result
				// code.
				if(!template ){
					Intent i = new Intent();
					i.putExtras(extras);
					setResult(Activity.RESULT_OK, i);
				}
				finish();
			}else{
				Toast.makeText(activity, R.string.enter_text, Toast.LENGTH_LONG).show();
			}
			
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// Back saves like the save item when either field has text, staying open if the update
		// fails.
		if(edt_form_add_text_content.getText().toString().length() > 0 || edt_form_add_text_title.getText().toString().length() > 0 ){
			ux.hideSoftKeyboard(activity);
			String judul = edt_form_add_text_title.getText().toString();
			List<ANoteContent> sebelum = new ArrayList<ANoteContent>(contenthasil);
			if(add_above)
				contenthasil.add(index_content, new NoteText(db.generateID(), judul, edt_form_add_text_content.getText().toString()));
			else if(add_bellow)
				contenthasil.add(index_content+1, new NoteText(db.generateID(), judul, edt_form_add_text_content.getText().toString()));
			else if(idcontent != null)
				replaceContent(new NoteText(idcontent, judul, edt_form_add_text_content.getText().toString()));
			else 
				contenthasil.add(new NoteText(db.generateID(), judul, edt_form_add_text_content.getText().toString()));

			if(template && judul.length() > 0)
				note.Title = judul;
			note.Contents= contenthasil;
			
			try{ db.updateNote(idGen, note); }catch(Exception e){
				e.printStackTrace();
				contenthasil = sebelum;
				Toast.makeText(activity, R.string.internalerror, Toast.LENGTH_LONG).show();
				return;
			}
			if(!template){
				Intent i = new Intent();
				i.putExtras(extras);
				setResult(Activity.RESULT_OK, i);
			}
			finish();
		}
		// Runs on every back press that leaves the screen, after any save above.
		db.close();
		super.onBackPressed();
	}
}
