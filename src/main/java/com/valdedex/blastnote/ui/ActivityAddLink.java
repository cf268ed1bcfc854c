/*
 * Adds, inserts or edits a NoteLink (title plus URL) in a note's content list and saves the note
 * through DBHandler. onCreate loads the note named by the "idgen" extra and picks a mode from
 * "add_above", "add_bellow" and "idcontent", pre-filling the fields when an existing link is
 * edited. The save menu action and the back key follow the same path. Each prefixes a scheme when
 * none is present, changes the list by mode and updates the note, keeping a copy of the list to
 * restore if the update throws. It then returns the original extras with RESULT_OK.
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
import com.valdedex.blastnote.data.note.NoteLink;
import com.valdedex.blastnote.utils.Util;
import com.valdedex.blastnote.utils.ux;

import java.util.ArrayList;
import java.util.List;

public class ActivityAddLink extends SherlockActivity{
	List<ANoteContent> contenthasil = new ArrayList<ANoteContent>();
	Bundle extras;
	DBHandler db;
	String idGen;
	Note note;
	String idcontent;
	Activity activity;
	NoteLink itemlink;
	EditText edt_form_add_link_title,edt_form_add_link_content;
	
	/**
	 * Chosen once in onCreate and read again on save to choose between insert, replace and append.
	 */
	boolean add_above=false;
	boolean add_bellow=false;
	/**
	 * Position of the "idcontent" entry; above inserts at it, below at the slot after it.
	 */
	int index_content=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_add_link);
		
		db = new DBHandler(this);
		activity=this;
		
		
		edt_form_add_link_title = (EditText)findViewById(R.id.edt_form_add_link_title);
		edt_form_add_link_content = (EditText)findViewById(R.id.edt_form_add_link_content);
		
		edt_form_add_link_title.setTypeface(FontManager.getBold(this));
		edt_form_add_link_content.setTypeface(FontManager.getNormal(this));
		
		
		
		SetupAction.setNormalFragment(this, "\u94fe\u63a5\u5185\u5bb9");
		
		
		extras = getIntent().getExtras();
		idGen = extras.getString("idgen");
		try {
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
					// add_above is tested first, so it wins if both flags are set.
					if(add_above){
						index_content=Util.cariIndexContent(contenthasil,idcontent);
						
					}else if(add_bellow){
						index_content=Util.cariIndexContent(contenthasil,idcontent);
						
					}else{
						// With no idcontent the fields stay empty and saving appends a new link at
						// the end.
						if (null!=idcontent){
							itemlink= cariContent();
							if (null!=itemlink){
								edt_form_add_link_title.setText(itemlink.Title);
								edt_form_add_link_content.setText(itemlink.Link);
							}else{
								
								Toast.makeText(activity, R.string.content_not_valid, Toast.LENGTH_LONG).show();
								// finish() does not stop onCreate from returning normally; the
								// fields remain set up.
								finish();
							}
						}
					}
					
				} catch (Exception e) {
					// A note that cannot be loaded is treated like unknown content: a message, then close.
					e.printStackTrace();
					Toast.makeText(activity, R.string.content_not_valid, Toast.LENGTH_LONG).show();
					finish();
				}
	
		
		
	
	}


	/**
	 * Returns the first NoteLink whose Id equals idcontent, or null; entries of other types are
	 * skipped even with a matching id.
	 */
	private NoteLink cariContent() {
		NoteLink data = null;
		for (int i = 0; i < contenthasil.size(); i++) {
			if (contenthasil.get(i) instanceof NoteLink) {
				if (((NoteLink)contenthasil.get(i)).Id.equals(idcontent)){
					data = ((NoteLink)contenthasil.get(i));
					break;
				}
			}
		}
		return data;
	}

	/**
	 * Swaps in the edited link at the matching position, so order and id are kept; with no match
	 * nothing changes.
	 */
	private void replaceContent(NoteLink note) {
		for (int i = 0; i < contenthasil.size(); i++) {
			if (contenthasil.get(i) instanceof NoteLink) {
				if (((NoteLink)contenthasil.get(i)).Id.equals(idcontent)){
					contenthasil.set(i, note);
					break;
				}
			}
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getSupportMenuInflater().inflate(R.menu.menu_note_add_text_input, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		switch (id) {
		case R.id.action_note_add_text_input_save:
			ux.hideSoftKeyboard(activity);
			// Only the link must be non-empty; an empty title is saved as is.
			if(edt_form_add_link_content.getText().toString().length()>0){
				String judul = edt_form_add_link_title.getText().toString();
				String link = edt_form_add_link_content.getText().toString();
				if(!link.contains("http://") && !link.contains("https://") && !link.contains("ftp://")){
					link="http://"+link;
				}
				// A copy of the list taken before the change, so contenthasil can be put back if
				// the update throws.
				List<ANoteContent> sebelum = new ArrayList<ANoteContent>(contenthasil);
				if(add_above){
					// Same placement rule as for audio: [A,B,C] with idcontent B gives index 1, so
					// above yields [A,X,B,C] and below yields [A,B,X,C].
					contenthasil.add(index_content, new NoteLink(db.generateID(),judul, link));
				}else if(add_bellow){
					contenthasil.add(index_content+1, new NoteLink(db.generateID(),judul, link));
				}else{
					if (null!=idcontent){
						replaceContent(new NoteLink(idcontent,judul, link));
					}else{
						contenthasil.add(new NoteLink(db.generateID(),judul, link));
					}
					
				}
				
				// On an update failure the list is put back and the screen stays open with the input.
				note.Contents = contenthasil;
				try {
					db.updateNote(idGen, note);
				} catch (Exception e) {
					e.printStackTrace();
					contenthasil = sebelum;
					Toast.makeText(activity, R.string.internalerror, Toast.LENGTH_LONG).show();
					// Leaves the switch, so the superclass handler below still runs and the screen
					// stays open.
					break;
				}
				
				final Intent i = new Intent();
				i.putExtras(extras);
				setResult(RESULT_OK,i);
				finish();
				
			}else{
				Toast.makeText(activity, R.string.enter_text, Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
		// Every item, handled or not, also goes to the superclass handler.
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onBackPressed() {
		// Back with a non-empty link saves exactly as the save action does, staying open if the
		// update fails. With an empty link it closes without saving or setting a result.
		if(edt_form_add_link_content.getText().toString().length()>0){
			ux.hideSoftKeyboard(activity);
			String judul = edt_form_add_link_title.getText().toString();
			String link = edt_form_add_link_content.getText().toString();
			if(!link.contains("http://") && !link.contains("https://") && !link.contains("ftp://")){
				link="http://"+link;
			}
			List<ANoteContent> sebelum = new ArrayList<ANoteContent>(contenthasil);
			if(add_above){
				contenthasil.add(index_content, new NoteLink(db.generateID(),judul, link));
			}else if(add_bellow){
				contenthasil.add(index_content+1, new NoteLink(db.generateID(),judul, link));
			}else{
				if (null!=idcontent){
					replaceContent(new NoteLink(idcontent,judul, link));
				}else{
					contenthasil.add(new NoteLink(db.generateID(),judul, link));
				}
				
			}
			
			note.Contents = contenthasil;
			try {
				db.updateNote(idGen, note);
			} catch (Exception e) {
				e.printStackTrace();
				contenthasil = sebelum;
				Toast.makeText(activity, R.string.internalerror, Toast.LENGTH_LONG).show();
				// Returning here skips super.onBackPressed, which is what keeps the screen open
				// after a failed update.
				return;
			}
			
			final Intent i = new Intent();
			i.putExtras(extras);
			setResult(RESULT_OK,i);
			finish();
			
		}
		// Also reached after a successful save has already called finish().
		super.onBackPressed();
	}
	
}
