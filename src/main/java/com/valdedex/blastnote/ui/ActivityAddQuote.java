/*
 * Edits one quote item inside a stored note's list of contents, or adds a new one. onCreate loads
 * the note named by the "idgen" extra through DBHandler and picks a mode from the extras: insert
 * above or below the item named by "idcontent", edit that item in place, or append when no item is
 * named. The save menu item and the back key both do the same work. Each builds a NoteQuote from
 * the two fields, changes the shared contenthasil list according to that mode, writes the note
 * back with updateNote and returns RESULT_OK with the original extras.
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
import com.valdedex.blastnote.data.note.NoteQuote;
import com.valdedex.blastnote.utils.Util;
import com.valdedex.blastnote.utils.ux;

import java.util.ArrayList;
import java.util.List;

public class ActivityAddQuote extends SherlockActivity {
	DBHandler db;
	Activity activity;
	EditText edt_form_add_quote_text, edt_form_add_quote_source; 
	String idGen,idcontent;
	Note note;
	Bundle extras; 
	NoteQuote itemquote;
	/**
	 * Once a note loads, this is the same list object as note.Contents, so the adds and
	 * replacements below change the note itself. A fresh list is made only when the note has none.
	 */
	List<ANoteContent> contenthasil = new ArrayList<ANoteContent>();
	boolean add_above = false;
	boolean add_bellow = false;
	/**
	 * In the insert modes, this is the position of the item named by idcontent. Above inserts at
	 * this index and below at index plus one: with [A, B, C] and B at 1, above gives [A, new, B,
	 * C] and below gives [A, B, new, C].
	 */
	int index_content = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_add_quote);
		
		db = new DBHandler(this);
		activity = this;
		
		edt_form_add_quote_text = (EditText)findViewById(R.id.edt_form_add_quote_text);
		edt_form_add_quote_source = (EditText)findViewById(R.id.edt_form_add_quote_source);

		edt_form_add_quote_source.setTypeface(FontManager.getBold(this));
		edt_form_add_quote_text.setTypeface(FontManager.getNormal(this));
		
		SetupAction.setNormalFragment(this, "引用内容");
		
		extras = getIntent().getExtras(); 
		idGen = extras.getString("idgen");
		try{
			add_above = extras.getBoolean("add_above");
		}catch(Exception e){}
		try{
			add_bellow = extras.getBoolean("add_bellow");
		}catch(Exception e){}
		
		// add_above is checked first, so if both flags are set the quote goes above. Edit mode is
		// entered only when neither flag is set and idcontent is present.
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
				// If the id does not belong to a quote in this note, the screen closes, since a
				// save would find nothing to replace.
				itemquote = cariContent();
				if(itemquote != null){
					edt_form_add_quote_text.setText(itemquote.Quote);
					edt_form_add_quote_source.setText(itemquote.Source);
				}else{
					Toast.makeText(activity, R.string.content_not_valid, Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}catch(Exception e){
			// A note that cannot be loaded is treated like unknown content: a message, then close.
			e.printStackTrace();
			Toast.makeText(activity, R.string.content_not_valid, Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	/**
	 * Returns the first NoteQuote whose Id equals idcontent, scanning in list order. Items of
	 * other types are skipped even if their id matches, and null means no match.
	 */
	private NoteQuote cariContent(){
		NoteQuote data = null;
		for(int i=0;i<contenthasil.size();i++){
			if(contenthasil.get(i) instanceof NoteQuote){
				if(((NoteQuote)contenthasil.get(i)).Id.equals(idcontent)){
					data = (NoteQuote)contenthasil.get(i);

					break;
				}
			}
		}
		return data;
	}
	
	/**
	 * Puts the given quote in place of the first quote whose Id equals idcontent, at the same
	 * position, so item order is kept. With no match the list is left unchanged and the quote is
	 * not added.
	 */
	private void replaceContent(NoteQuote note){
		for(int i=0;i<contenthasil.size();i++){
			if(contenthasil.get(i) instanceof NoteQuote){
				if(((NoteQuote)contenthasil.get(i)).Id.equals(idcontent)){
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
			// Only the quote text is required; an empty source is saved as an empty string.
			if(edt_form_add_quote_text.getText().toString().length() > 0){
				ux.hideSoftKeyboard(activity);
				String source = edt_form_add_quote_source.getText().toString();
				// A shallow copy is taken before the change so that a failed update can restore
				// the earlier items.
				List<ANoteContent> sebelum = new ArrayList<ANoteContent>(contenthasil);
				// The constructor takes id, then source, then quote text. New items get a fresh id
				// from db.generateID, while an edit reuses idcontent so the item keeps its
				// identity.
				if(add_above)
					contenthasil.add(index_content, new NoteQuote(db.generateID(), source, edt_form_add_quote_text.getText().toString()));
				else if(add_bellow)
					contenthasil.add(index_content+1, new NoteQuote(db.generateID(), source, edt_form_add_quote_text.getText().toString()));
				else if(idcontent != null)
					replaceContent(new NoteQuote(idcontent, source, edt_form_add_quote_text.getText().toString()));
				else
					contenthasil.add(new NoteQuote(db.generateID(), source, edt_form_add_quote_text.getText().toString()));

				note.Contents= contenthasil;
				
				// On an update failure the list is put back and the screen stays open with the quote.
				try{ db.updateNote(idGen, note); }catch(Exception e){
					e.printStackTrace();
					contenthasil = sebelum;
					Toast.makeText(activity, R.string.internalerror, Toast.LENGTH_LONG).show();
					break;
				}
				// The caller gets back the same extras it sent, including idgen and idcontent,
				// together with RESULT_OK.
				Intent i = new Intent();
				i.putExtras(extras);
				setResult(Activity.RESULT_OK, i);
				finish();
			}else{
				Toast.makeText(activity, R.string.enter_quote, Toast.LENGTH_LONG).show();
			}
			
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// Back saves exactly like the save item when there is quote text, staying open if the
		// update fails. With empty text, it leaves without saving.
		if(edt_form_add_quote_text.getText().toString().length() > 0){
			ux.hideSoftKeyboard(activity);
			String source = edt_form_add_quote_source.getText().toString();
			List<ANoteContent> sebelum = new ArrayList<ANoteContent>(contenthasil);
			if(add_above)
				contenthasil.add(index_content, new NoteQuote(db.generateID(), source, edt_form_add_quote_text.getText().toString()));
			else if(add_bellow)
				contenthasil.add(index_content+1, new NoteQuote(db.generateID(), source, edt_form_add_quote_text.getText().toString()));
			else if(idcontent != null)
				replaceContent(new NoteQuote(idcontent, source, edt_form_add_quote_text.getText().toString()));
			else
				contenthasil.add(new NoteQuote(db.generateID(), source, edt_form_add_quote_text.getText().toString()));
			
			note.Contents= contenthasil;
			
			try{ db.updateNote(idGen, note);}catch(Exception e) {
				e.printStackTrace();
				contenthasil = sebelum;
				Toast.makeText(activity, R.string.internalerror, Toast.LENGTH_LONG).show();
				return;
			}
			Intent i = new Intent();
			i.putExtras(extras);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
		super.onBackPressed();
	}
}
