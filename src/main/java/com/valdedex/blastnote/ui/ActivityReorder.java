/*
 * Lets the user drag the content blocks of one note into a new order, and saves the result when
 * Back is pressed. initView loads the note and its content list from the "idnote" extra. The
 * adapter shows that same list, so the drop listener reorders it in place and only has to notify
 * the adapter. On Back the note is saved with its title and the current date, or deleted when it
 * has no content. The activity also sets up the shared image loader, stores and reloads the note
 * id through preferences, and can attach keyboard hiding to a view tree.
 */
package com.valdedex.blastnote.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteText;
import com.valdedex.blastnote.ui.adapter.ListNoteReorderAdapter;
import com.valdedex.blastnote.utils.AudioRecorder;
import com.valdedex.blastnote.utils.ConnectionDetector;
import com.valdedex.blastnote.utils.ux;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ActivityReorder extends SherlockActivity {
	
	public static final int REMINDER = 13;
	/**
	 * Starts empty so the adapter always has a list; after a load it is the note's own Contents
	 * list, so reordering it changes the note object that Back saves.
	 */
	List<ANoteContent> content = new ArrayList<ANoteContent>();
	DragSortListView lv_reorder;
	ListNoteReorderAdapter lnra;
	Activity activity;
	Bundle extras;
	DBHandler db;
	ImageLoader img_uni;
	String idGen;
	ConnectionDetector connectionDetector;
	/**
	 * Preferences file where saveTempId and loadTempId keep the note id under the key "idgen".
	 */
	public static final String PREFS_NAME = "TempGenId";
	String title_global;
	AudioRecorder audioRecorder;
	Note note;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_reorder);

		activity = this;
		db = new DBHandler(this);
		
		audioRecorder = new AudioRecorder(this);
		
		connectionDetector = new ConnectionDetector(this);
		
		// Images are cached in memory only, decoded as RGB_565, and start loading after 200 ms.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(false)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.delayBeforeLoading(200).build();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(defaultOptions).build();
		
		img_uni = ImageLoader.getInstance();

		img_uni.init(config);

		initView();
	}
	
	private void initView(){
		extras = getIntent().getExtras();
		// A missing extra or id, or a failed lookup, leaves content as the empty list and note
		// null, so the list shows nothing and Back saves nothing.
		if (extras != null) {
			idGen = extras.getString("idnote");
			if(idGen!=null){
				try {
					note = db.getNoteByGen(idGen);
					content = note.Contents;
					title_global=note.Title;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		
		lv_reorder = (DragSortListView) findViewById(R.id.lv_reorder);
		lnra = new ListNoteReorderAdapter(activity,content,db,img_uni,audioRecorder);
		lv_reorder.setAdapter(lnra);
		lv_reorder.setDropListener(onDrop);
		DragSortController controller = new DragSortController(lv_reorder);
		// Drags start on touch-down of the view with id note_add inside a row; sorting is on and
		// swipe removal is off.
		controller.setDragHandleId(R.id.note_add);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DOWN);
		lv_reorder.setFloatViewManager(controller);
		lv_reorder.setOnTouchListener(controller);
		lv_reorder.setDragEnabled(true);
	}
	
	/**
	 * Replaces the first NoteImage whose Id equals idGentemp with ni; text blocks are passed over,
	 * and with no matching image the list is unchanged.
	 */
	public void replaceContent(String idGentemp,ANoteContent ni){
		for (int i = 0; i < content.size(); i++) {
			if(content.get(i) instanceof NoteImage){
				if(((NoteImage)content.get(i)).Id.equals(idGentemp)){
					content.set(i, ni);
					break;
				}	
			}else if(content.get(i) instanceof NoteText){
				
			}
		}
	}
	
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			// Example: for [A, B, C] with from 0 and to 2, removing A gives [B, C], then inserting
			// at 2 gives [B, C, A]; remove(item) drops the first element equal to item.
			if (from != to) {
				ANoteContent item = content.get(from);
				content.remove(item);
				content.add(to, item);
				activity.runOnUiThread(new Runnable() {
				    public void run() {
				    	lnra.notifyDataSetChanged();
				    }
				});
			}
		}
	};
	
	/**
	 * Reads the id stored by saveTempId (an empty string if none), reloads that note and rebuilds
	 * the list through initView; initView reads the intent extras again, so an id in the extras
	 * takes over from the stored one.
	 */
	private void loadTempId(){
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        idGen = settings.getString("idgen", "");
		try {
			note = db.getNoteByGen(idGen);
			content = note.Contents;
			initView();
			reDraw();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void saveTempId(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	  	SharedPreferences.Editor editor = settings.edit();
	  	editor.putString("idgen", idGen);
	  	editor.commit();
	}
	
	private void reDraw(){
		runOnUiThread(new Runnable() {
			 
            @Override
            public void run() {
            	lnra.notifyDataSetChanged();
            }
        });
	}

	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // The save-or-delete work runs before super, so it is done before the default Back
        // handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
	            if(note != null){
	            	if(content.size()>0){
	            		String judul;
	            		// An empty title is stored as the placeholder "无标题".
	            		if(title_global.length() == 0){
	            			judul = "无标题";
	            		}else{
	            			judul = title_global;
	            		}
	            		
	            		note.Title = judul;
	            		note.Date = db.getNowDate();
	            		try {
	            			db.updateNote(idGen, note);
						} catch (Exception e) {
							e.printStackTrace();
						}
	            		
	            		// Errors from stopping playback are swallowed, so they cannot block
	            		// leaving the screen.
	            		try {
		            		if(audioRecorder.isPlay()){
		            			audioRecorder.stopPlaying();
		                	}
	            		} catch (Exception e) {
							
						}
	            	}else{
	            		// A note whose content list is empty is deleted instead of saved.
	            		if(idGen!=null){
	            			db.deleteNote(idGen);
	            		}	
	            	}
	            }
        }
        return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Walks the view tree recursively; every view that is not an ImageView gets a touch listener
	 * that hides the soft keyboard and returns false, so the view still gets its normal touch
	 * handling.
	 */
	public void setupUI(View view) {

	    //Set up touch listener for non-image views to hide keyboard.
	    if(!(view instanceof ImageView)) {

	        view.setOnTouchListener(new View.OnTouchListener() {

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {

	            		ux.hideSoftKeyboard(ActivityReorder.this);

	                return false;
	            }

	        });
	    }

	    //If a layout container, iterate over children and seed recursion.
	    if (view instanceof ViewGroup) {

	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

	            View innerView = ((ViewGroup) view).getChildAt(i);

	            setupUI(innerView);
	        }
	    }
	}

}
