/*
 * Shows each piece of a note being edited as one row of a list, building a different layout per
 * content kind: text, image, audio, quote, link, video, checklist and location. getView picks a
 * setup method by the item's runtime type, and each setup method inflates a fresh row and wires
 * its listeners. Long presses, or plain taps for video and location rows, copy the row's id, index
 * and file name, link or coordinates into the shared global fields and then show that kind's icon
 * context menu, built once in setupContextMenu; the menu listeners read those fields back. Field
 * edits are written into the content object when focus is lost, and deletes remove from the shared
 * contents list, store it on the activity's note, persist it through db.updateNote and call
 * redraw. The Activity passed in must be an ActivityAdd, because the handlers cast it to that
 * type.
 */
package com.valdedex.blastnote.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FakeOptionMenu;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.CheckListItem;
import com.valdedex.blastnote.data.note.NoteAudio;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteLink;
import com.valdedex.blastnote.data.note.NoteList;
import com.valdedex.blastnote.data.note.NoteLocation;
import com.valdedex.blastnote.data.note.NoteQuote;
import com.valdedex.blastnote.data.note.NoteText;
import com.valdedex.blastnote.data.note.NoteVideo;
import com.valdedex.blastnote.menu.context.IconContextMenu;
import com.valdedex.blastnote.menu.context.IconContextMenu.IconContextItemSelectedListener;
import com.valdedex.blastnote.ui.ActivityAdd;
import com.valdedex.blastnote.ui.ActivityAddAudio;
import com.valdedex.blastnote.ui.ActivityAddLink;
import com.valdedex.blastnote.ui.ActivityAddList;
import com.valdedex.blastnote.ui.ActivityAddLocation;
import com.valdedex.blastnote.ui.ActivityAddQuote;
import com.valdedex.blastnote.ui.ActivityAddText;
import com.valdedex.blastnote.ui.ActivityPicViewer;
import com.valdedex.blastnote.ui.ActivityVidPlayer;
import com.valdedex.blastnote.utils.AudioRecorder;
import com.valdedex.blastnote.utils.ux;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListNoteAddAdapter extends BaseAdapter{

	/**
	 * Holds the caller's list by reference, so every remove and set done here changes the caller's
	 * list as well. Delete handlers also assign this same list to the activity's note.Contents.
	 */
	private List<ANoteContent> contents;
	private LayoutInflater inflater = null;
	private Activity activity;
	ImageLoader img_uni;
	/**
	 * Scratch state shared between rows and menus. A row's long-press or click handler writes
	 * these fields just before showing a menu, and the menu listener reads them. They describe
	 * only the most recently pressed row.
	 */
	String globalidcontent="",globalpicfilename,globallat,globallng,globalaudiofilename,globalvideoname,globallink;
	/**
	 * Index into contents of the pressed row. The delete confirmations remove at this index, so it
	 * must still point at that row when Yes is pressed.
	 */
	int globalitempos;
	/**
	 * One menu per content kind. cmquote and cmlist are built from the text menu resource, so
	 * their switches match on the text menu's item ids.
	 */
	IconContextMenu cmtext,cmimage,cmaudio,cmquote,cmlink,cmvideo,cmlist,cmlocation;
	/**
	 * Maps each content Id to its index in contents. It is filled once in the constructor, and
	 * later inserts or removals do not update it; getItemId reads from it.
	 */
	HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
	private DBHandler db;
	Bundle extras = new Bundle();
	AudioRecorder audioRecorder;
	/**
	 * Value getItemId returns for out-of-range positions and for content of none of the eight
	 * known kinds.
	 */
	int INVALID_ID = -1,pos;
	/**
	 * Set when focusing the last checklist item appends a blank item. On the next rebuild of the
	 * checklist row, the item at size-2 requests focus and this flag is cleared.
	 */
	boolean new_list = false;
    
	public ListNoteAddAdapter(Activity act, List<ANoteContent> contents,DBHandler db,ImageLoader img_uni,AudioRecorder audiorecorder) {
		activity = act;
		this.contents = contents;
		// Records the index of each content object under its Id. Content that is none of the eight
		// kinds gets no entry. With duplicate Ids the later index overwrites the earlier one; for
		// example, two items with Id "x" at 0 and 3 leave x→3.
		for (int i = 0; i < contents.size(); ++i) {
			if(contents.get(i) instanceof NoteText) mIdMap.put(((NoteText)contents.get(i)).Id, i);
			else if(contents.get(i) instanceof NoteImage) mIdMap.put(((NoteImage)contents.get(i)).Id, i);
			else if(contents.get(i) instanceof NoteLocation) mIdMap.put(((NoteLocation)contents.get(i)).Id, i);
			else if(contents.get(i) instanceof NoteAudio) mIdMap.put(((NoteAudio)contents.get(i)).Id, i);
			else if(contents.get(i) instanceof NoteVideo) mIdMap.put(((NoteVideo)contents.get(i)).Id, i);
			else if(contents.get(i) instanceof NoteList) mIdMap.put(((NoteList)contents.get(i)).Id, i);
			else if(contents.get(i) instanceof NoteLink) mIdMap.put(((NoteLink)contents.get(i)).Id, i);
			else if(contents.get(i) instanceof NoteQuote) mIdMap.put(((NoteQuote)contents.get(i)).Id, i);
		}
		this.db = db;
		this.audioRecorder = audiorecorder;
		// Every setup method below inflates its row with this inflater.
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.img_uni = img_uni;
		// The menus are built once, here. Their listeners read the global fields at click time, so
		// one set of menus serves every row.
		setupContextMenu();
	}
	/**
	 * Builds the eight context menus. Each listener switches on the chosen MenuItem's id, and most
	 * branches first call the activity's simpannote(false) before starting another screen or
	 * changing insert state.
	 */
	private void setupContextMenu()
	{
		cmtext = new IconContextMenu(activity, R.menu.menu_note_add_text);
        cmtext.setTitle(R.string.text_option);
        cmtext.setOnIconContextItemSelectedListener(new IconContextItemSelectedListener() {
			public void onIconContextItemSelected(MenuItem item, Object info) {
				// The id comes from the menu resource inflated for this IconContextMenu, so the
				// cases must match that resource's items.
				int menuItemIndex = item.getItemId();
				switch (menuItemIndex) {
				
				case R.id.action_note_add_text_edit:
					
					((ActivityAdd)activity).simpannote(false);
					// Opens the text editor for the pressed content. It passes the content id and
					// the note's idGen, and uses request code CODE_ADD_TEXT so the result returns
					// to the activity under that code.
					Intent i = new Intent(activity, ActivityAddText.class);
		    		Bundle b = new Bundle();
		    		b.putString("idcontent", globalidcontent);
		    		b.putString("idgen", ((ActivityAdd)activity).idGen);
		    		i.putExtras(b);
		    		activity.startActivityForResult(i, ActivityAdd.CODE_ADD_TEXT);
					break;
					
				case R.id.action_note_add_text_delete:
					
					// Nothing changes until Yes is pressed; No only closes the dialog.
					new AlertDialog.Builder(activity)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setTitle(R.string.delete_text_note)
				    .setMessage(R.string.confirmation)
				    .setPositiveButton(R.string.yes_small, new DialogInterface.OnClickListener() {

				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	         		
				    		// Removes by the stored index, not by Id, so globalitempos must still
				    		// match the pressed row. The same list is then stored on the note
				    		// before it is persisted.
				    		contents.remove(globalitempos);
				    		((ActivityAdd)activity).note.Contents=contents;
				    		// A failed database update is only printed. The in-memory list has
				    		// already changed, and redraw still runs.
				    		try {
								db.updateNote(((ActivityAdd)activity).idGen,((ActivityAdd)activity).note);
							} catch (Exception e) {
								e.printStackTrace();
							}
				    		// Refreshes the list so the removed row disappears.
				    		redraw();
				        }

				    })
				    .setNegativeButton(R.string.no_small, null)
				    .show();
					break;
					
				// Inserting new content is left to the activity. This branch records the
				// above/below choice and the anchor content id on it, then toggles its sliding
				// menu.
				case R.id.action_note_add_text_add_above:

					((ActivityAdd)activity).simpannote(false);
					((ActivityAdd)activity).add_above=true;
					((ActivityAdd)activity).add_bellow=false;
					((ActivityAdd)activity).idcontent=globalidcontent;
					((ActivityAdd)activity).getSlidingMenu().toggle();
					break;
				case R.id.action_note_add_text_add_bellow:

					((ActivityAdd)activity).simpannote(false);
					((ActivityAdd)activity).add_above=false;
					((ActivityAdd)activity).add_bellow=true;
					((ActivityAdd)activity).idcontent=globalidcontent;
					((ActivityAdd)activity).getSlidingMenu().toggle();
					break;
				}

			}
		});
        
        // image menu
        cmimage = new IconContextMenu(activity, R.menu.menu_note_add_image);
        cmimage.setTitle(R.string.image_option);
        cmimage.setOnIconContextItemSelectedListener(new IconContextItemSelectedListener() {
			
			@Override
			public void onIconContextItemSelected(MenuItem item, Object info) {
				int menuItemIndex = item.getItemId();
				switch (menuItemIndex) {
				
				// The viewer receives the image file name under "idpic". It is started without a
				// request code, so no result comes back.
				case R.id.action_note_add_image_view:
					((ActivityAdd)activity).simpannote(false);
					Bundle bundle;
			        bundle = new Bundle();
			        bundle.putString("idpic", globalpicfilename);
			        Intent intent = new Intent(activity, ActivityPicViewer.class);
			        intent.putExtras(bundle);
			        activity.startActivity(intent);
					break;
					
				// The pressed image's content id is placed in idGenContent before the gallery pick
				// starts, under the replace request code rather than an add code.
				case R.id.action_note_add_image_galery:
					((ActivityAdd)activity).simpannote(false);
					((ActivityAdd)activity).idGenContent = globalidcontent;
		        	((ActivityAdd)activity).setupGaleryPick(ActivityAdd.CODE_REPLACE_GALERY);
					break;
					
				// Same as the gallery branch, but it goes through the camera pick with
				// CODE_REPLACE_CAMERA.
				case R.id.action_note_add_image_camera:
					((ActivityAdd)activity).simpannote(false);
					((ActivityAdd)activity).idGenContent = globalidcontent;
					((ActivityAdd)activity).setupCameraPick(ActivityAdd.CODE_REPLACE_CAMERA);
					break;
				case R.id.action_note_add_image_delete:
					new AlertDialog.Builder(activity)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setTitle(R.string.delete_image_note)
				    .setMessage(R.string.confirmation)
				    .setPositiveButton(R.string.yes_small, new DialogInterface.OnClickListener() {

				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	// Deletes the image file from the app's private "blastnote" directory
				        	// before removing the entry; the result of delete() is ignored. The
				        	// image loader's memory cache is cleared so no cached bitmap lingers.
				        	final File oldPic = new File(activity.getDir("blastnote", Context.MODE_PRIVATE), globalpicfilename);
							oldPic.delete();
							img_uni.clearMemoryCache();
				    		
				    		contents.remove(globalitempos);
				    		((ActivityAdd)activity).note.Contents=contents;
				    		try {
								db.updateNote(((ActivityAdd)activity).idGen,((ActivityAdd)activity).note);
							} catch (Exception e) {
								e.printStackTrace();
							}
				    		redraw();
				        }

				    })
				    .setNegativeButton(R.string.no_small, null)
				    .show();
					break;
				// The add-above and add-below branches here match the text menu's: they set the
				// flags and the anchor id, then toggle the sliding menu.
				case R.id.action_note_add_image_add_above:

					((ActivityAdd)activity).simpannote(false);
					((ActivityAdd)activity).add_above=true;
					((ActivityAdd)activity).add_bellow=false;
					((ActivityAdd)activity).idcontent=globalidcontent;
					((ActivityAdd)activity).getSlidingMenu().toggle();
					break;
				case R.id.action_note_add_image_add_bellow:

					((ActivityAdd)activity).simpannote(false);
					((ActivityAdd)activity).add_above=false;
					((ActivityAdd)activity).add_bellow=true;
					((ActivityAdd)activity).idcontent=globalidcontent;
					((ActivityAdd)activity).getSlidingMenu().toggle();
					break;
				}
			}
		});
        
        // audio menu
        cmaudio = new IconContextMenu(activity, R.menu.menu_note_add_audio);
        cmaudio.setTitle(R.string.audio_option);
        cmaudio.setOnIconContextItemSelectedListener(new IconContextItemSelectedListener() {
			
			@Override
			public void onIconContextItemSelected(MenuItem item, Object info) {
				int menuItemIndex = item.getItemId();
				switch (menuItemIndex) {
					
				case R.id.action_note_add_audio_delete:
					new AlertDialog.Builder(activity)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setTitle(R.string.delete_audio_note)
				    .setMessage(R.string.confirmation)
				    .setPositiveButton(R.string.yes_small, new DialogInterface.OnClickListener() {

				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	// Although the variable is named oldPic, this is the audio file
				        	// recorded for the pressed row. It is deleted before the entry is
				        	// removed.
				        	final File oldPic = new File(activity.getDir("blastnote", Context.MODE_PRIVATE), globalaudiofilename);
							oldPic.delete();
				    		
				    		contents.remove(globalitempos);
				    		((ActivityAdd)activity).note.Contents=contents;
				    		try {
								db.updateNote(((ActivityAdd)activity).idGen,((ActivityAdd)activity).note);
							} catch (Exception e) {
								e.printStackTrace();
							}
				    		redraw();
				        }

				    })
				    .setNegativeButton(R.string.no_small, null)
				    .show();
					break;
				case R.id.action_note_add_audio_add_above:

					((ActivityAdd)activity).simpannote(false);
					((ActivityAdd)activity).add_above=true;
					((ActivityAdd)activity).add_bellow=false;
					((ActivityAdd)activity).idcontent=globalidcontent;
					((ActivityAdd)activity).getSlidingMenu().toggle();
					break;
				case R.id.action_note_add_audio_add_bellow:

					((ActivityAdd)activity).simpannote(false);
					((ActivityAdd)activity).add_above=false;
					((ActivityAdd)activity).add_bellow=true;
					((ActivityAdd)activity).idcontent=globalidcontent;
					((ActivityAdd)activity).getSlidingMenu().toggle();
					break;
				}
			}
		});
        
        // quote menu
        cmquote = new IconContextMenu(activity, R.menu.menu_note_add_text);
        cmquote.setTitle(R.string.quote_option);
        cmquote.setOnIconContextItemSelectedListener(new IconContextItemSelectedListener() {
			public void onIconContextItemSelected(MenuItem item, Object info) {
				int menuItemIndex = item.getItemId();
				switch (menuItemIndex) {
				
				case R.id.action_note_add_text_edit:

					((ActivityAdd)activity).simpannote(false);
					// Opens the quote editor with the same extras the text editor gets.
					Intent i = new Intent(activity, ActivityAddQuote.class);
		    		Bundle b = new Bundle();
		    		b.putString("idcontent", globalidcontent);
		    		b.putString("idgen", ((ActivityAdd)activity).idGen);
		    		i.putExtras(b);
		    		// The quote editor is started with request code 0, not one of ActivityAdd's
		    		// named codes.
		    		activity.startActivityForResult(i, 0);
					break;
					
				case R.id.action_note_add_text_delete:
					
					new AlertDialog.Builder(activity)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setTitle(R.string.delete_quote)
				    .setMessage(R.string.confirmation)
				    .setPositiveButton(R.string.yes_small, new DialogInterface.OnClickListener() {

				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	contents.remove(globalitempos);
				    		((ActivityAdd)activity).note.Contents=contents;
				    		try {
								db.updateNote(((ActivityAdd)activity).idGen,((ActivityAdd)activity).note);
							} catch (Exception e) {
								e.printStackTrace();
							}
				    		redraw();
				        }

				    })
				    .setNegativeButton(R.string.no_small, null)
				    .show();
					break;
					
				case R.id.action_note_add_text_add_above:

					((ActivityAdd)activity).simpannote(false);
					((ActivityAdd)activity).add_above=true;
					((ActivityAdd)activity).add_bellow=false;
					((ActivityAdd)activity).idcontent=globalidcontent;
					((ActivityAdd)activity).getSlidingMenu().toggle();
					break;

				case R.id.action_note_add_text_add_bellow:

					((ActivityAdd)activity).simpannote(false);
					((ActivityAdd)activity).add_above=false;
					((ActivityAdd)activity).add_bellow=true;
					((ActivityAdd)activity).idcontent=globalidcontent;
					((ActivityAdd)activity).getSlidingMenu().toggle();
					break;
				}

			}
		});
        
        // link menu
        cmlink = new IconContextMenu(activity, R.menu.menu_note_add_link);
        cmlink.setTitle(R.string.link_option);
        cmlink.setOnIconContextItemSelectedListener(new IconContextItemSelectedListener() {
			public void onIconContextItemSelected(MenuItem item, Object info) {
				int menuItemIndex = item.getItemId();
				switch (menuItemIndex) {
					
				case R.id.action_note_add_link_browser:
					
					((ActivityAdd)activity).simpannote(false);
					// Opens the stored link with any app that handles ACTION_VIEW. If no app
					// matches, ActivityNotFoundException is caught and the content_not_valid toast
					// is shown.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(globallink));
					try {
						activity.startActivity(browserIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(activity, R.string.content_not_valid, Toast.LENGTH_LONG).show();
					}
					break;

				case R.id.action_note_add_link_edit:
					

					((ActivityAdd)activity).simpannote(false);
					// Opens the link editor for the pressed content under CODE_ADD_LINK.
					Intent i = new Intent(activity, ActivityAddLink.class);
		    		Bundle b = new Bundle();
		    		b.putString("idcontent", globalidcontent);
		    		b.putString("idgen", ((ActivityAdd)activity).idGen);
		    		i.putExtras(b);
		    		activity.startActivityForResult(i, ActivityAdd.CODE_ADD_LINK);
					break;
					
				case R.id.action_note_add_link_delete:
					
					new AlertDialog.Builder(activity)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setTitle(R.string.delete_link)
				    .setMessage(R.string.confirmation)
				    .setPositiveButton(R.string.yes_small, new DialogInterface.OnClickListener() {

				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	contents.remove(globalitempos);
				    		((ActivityAdd)activity).note.Contents=contents;
				    		try {
								db.updateNote(((ActivityAdd)activity).idGen,((ActivityAdd)activity).note);
							} catch (Exception e) {
								e.printStackTrace();
							}
				    		redraw();
				        }

				    })
				    .setNegativeButton(R.string.no_small, null)
				    .show();
					break;
					
				case R.id.action_note_add_link_add_above:

					((ActivityAdd)activity).simpannote(false);
					((ActivityAdd)activity).add_above=true;
					((ActivityAdd)activity).add_bellow=false;
					((ActivityAdd)activity).idcontent=globalidcontent;
					((ActivityAdd)activity).getSlidingMenu().toggle();
					break;

				case R.id.action_note_add_link_add_bellow:

					((ActivityAdd)activity).simpannote(false);
					((ActivityAdd)activity).add_above=false;
					((ActivityAdd)activity).add_bellow=true;
					((ActivityAdd)activity).idcontent=globalidcontent;
					((ActivityAdd)activity).getSlidingMenu().toggle();
					break;
				}

			}
		});
        
        
        // This title is a literal string instead of a resource. Neither video branch calls
        // simpannote first.
        cmvideo = new IconContextMenu(activity, R.menu.menu_note_add_video);
        cmvideo.setTitle("Video option");
        cmvideo.setOnIconContextItemSelectedListener(new IconContextItemSelectedListener() {
			
			@Override
			public void onIconContextItemSelected(MenuItem item, Object info) {
				int menuItemIndex = item.getItemId();
				switch (menuItemIndex) {
				
				case R.id.action_note_add_video_view:
					
					Intent i = new Intent(activity,ActivityVidPlayer.class);
		    		Bundle b = new Bundle();
		    		// The player gets an absolute path under "pathvideo", built from the private
		    		// "blastnote" directory and the stored file name.
		    		b.putString("pathvideo", new File(activity.getDir("blastnote", Context.MODE_PRIVATE), globalvideoname).getAbsolutePath());
		    		i.putExtras(b);
		    		activity.startActivity(i);
					break;
					
				// Stores the content id in idGenContent, then starts video recording with the
				// replace code so the new clip takes this content's place.
				case R.id.action_note_add_video_replace:

					((ActivityAdd)activity).idGenContent = globalidcontent;
	        		((ActivityAdd)activity).setupVideoRec(ActivityAdd.CODE_REPLACE_VIDEO);
					break;
				}
			}
		});
        
        
        // The checklist menu is also built from the text menu resource, so the text item ids
        // select its branches.
        cmlist = new IconContextMenu(activity, R.menu.menu_note_add_text);
        cmlist.setTitle(R.string.list_option);
        cmlist.setOnIconContextItemSelectedListener(new IconContextItemSelectedListener() {
			public void onIconContextItemSelected(MenuItem item, Object info) {
				int menuItemIndex = item.getItemId();
				switch (menuItemIndex) {
				
				case R.id.action_note_add_text_edit:
					
					((ActivityAdd)activity).simpannote(false);
					// Opens the checklist editor under CODE_ADD_LIST, with the same content id and
					// idGen extras as the other editors.
					Intent i = new Intent(activity, ActivityAddList.class);
		    		Bundle b = new Bundle();
		    		b.putString("idcontent", globalidcontent);
		    		b.putString("idgen", ((ActivityAdd)activity).idGen);
		    		i.putExtras(b);
		    		activity.startActivityForResult(i, ActivityAdd.CODE_ADD_LIST);
					break;
					
				case R.id.action_note_add_text_delete:
					
					new AlertDialog.Builder(activity)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setTitle(R.string.delete_list_note)
				    .setMessage(R.string.confirmation)
				    .setPositiveButton(R.string.yes_small, new DialogInterface.OnClickListener() {

				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	
				        	contents.remove(globalitempos);
				    		((ActivityAdd)activity).note.Contents=contents;
				    		try {
								db.updateNote(((ActivityAdd)activity).idGen,((ActivityAdd)activity).note);
							} catch (Exception e) {
								e.printStackTrace();
							}
				    		redraw();
				        }

				    })
				    .setNegativeButton(R.string.no_small, null)
				    .show();
					break;
					
				case R.id.action_note_add_text_add_above:
				
					((ActivityAdd)activity).simpannote(false);
					((ActivityAdd)activity).add_above=true;
					((ActivityAdd)activity).add_bellow=false;
					((ActivityAdd)activity).idcontent=globalidcontent;
					((ActivityAdd)activity).getSlidingMenu().toggle();
				
					break;
				case R.id.action_note_add_text_add_bellow:

					((ActivityAdd)activity).simpannote(false);
					((ActivityAdd)activity).add_above=false;
					((ActivityAdd)activity).add_bellow=true;
					((ActivityAdd)activity).idcontent=globalidcontent;
					((ActivityAdd)activity).getSlidingMenu().toggle();
					break;
				}

			}
		});
        
        
        // The location menu offers edit, map, delete, add above and add below.
        cmlocation = new IconContextMenu(activity, R.menu.menu_note_add_location);
        cmlocation.setTitle(R.string.location_option);
        cmlocation.setOnIconContextItemSelectedListener(new IconContextItemSelectedListener() {
			
			@Override
			public void onIconContextItemSelected(MenuItem item, Object info) {
				int menuItemIndex = item.getItemId();
				switch (menuItemIndex) {
				
				case R.id.action_note_add_location_edit:
					
					((ActivityAdd)activity).simpannote(false);
					Intent i = new Intent(activity, ActivityAddLocation.class);
		    		Bundle b = new Bundle();
		    		b.putString("idcontent", globalidcontent);
		    		b.putString("idgen", ((ActivityAdd)activity).idGen);
		    		i.putExtras(b);
		    		activity.startActivityForResult(i, ActivityAdd.CODE_ADD_LOCATION);
					break;
					
				case R.id.action_note_add_location_map:
					
					((ActivityAdd)activity).simpannote(false);
					try {
						// Builds a geo: URI from the raw coordinate strings; for example, "-6.2"
						// and "106.8" give "geo:-6.2,106.8". Any exception here, not only a
						// missing maps app, shows the dont_have_maps toast.
						String uri = "geo:"+globallat+","+globallng;
				        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				        activity.startActivity(intent);
					}
					catch(Exception e1)
					{
						Toast.makeText(activity, R.string.dont_have_maps, Toast.LENGTH_LONG).show();
					}
					
					break;
					
				case R.id.action_note_add_location_delete:
					
					new AlertDialog.Builder(activity)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setTitle(R.string.delete_location_note)
				    .setMessage(R.string.confirmation)
				    .setPositiveButton(R.string.yes_small, new DialogInterface.OnClickListener() {

				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	contents.remove(globalitempos);
				    		((ActivityAdd)activity).note.Contents=contents;
				    		try {
								db.updateNote(((ActivityAdd)activity).idGen,((ActivityAdd)activity).note);
							} catch (Exception e) {
								e.printStackTrace();
							}
				    		redraw();
				        }

				    })
				    .setNegativeButton(R.string.no_small, null)
				    .show();
					break;
					
				case R.id.action_note_add_location_add_above:

					((ActivityAdd)activity).simpannote(false);
					((ActivityAdd)activity).add_above=true;
					((ActivityAdd)activity).add_bellow=false;
					((ActivityAdd)activity).idcontent=globalidcontent;
					((ActivityAdd)activity).getSlidingMenu().toggle();
					break;

				case R.id.action_note_add_location_add_bellow:

					((ActivityAdd)activity).simpannote(false);
					((ActivityAdd)activity).add_above=false;
					((ActivityAdd)activity).add_bellow=true;
					((ActivityAdd)activity).idcontent=globalidcontent;
					((ActivityAdd)activity).getSlidingMenu().toggle();
					break;
				}
			}
		});
	}
	
    /**
     * One row per content object, including kinds getView does not recognise.
     */
    public int getCount() {
        return contents.size();
    }

	public Object getItem(int position) {
		return contents.get(position);
	}

	/**
	 * Returns the index stored in mIdMap at construction for the item's Id. The range check uses
	 * the map's size, not the list's. For example, after building with three items, a fourth
	 * position gives INVALID_ID even if contents now has four entries.
	 */
	public long getItemId(int position) {
		
		if(position>=0 && position<mIdMap.size())
		{
			return contents.get(position) instanceof NoteText? mIdMap.get(((NoteText)contents.get(position)).Id):
    			contents.get(position) instanceof NoteImage? mIdMap.get(((NoteImage)contents.get(position)).Id):
    			contents.get(position) instanceof NoteLocation? mIdMap.get(((NoteLocation)contents.get(position)).Id):
    			contents.get(position) instanceof NoteAudio? mIdMap.get(((NoteAudio)contents.get(position)).Id):
    			contents.get(position) instanceof NoteVideo? mIdMap.get(((NoteVideo)contents.get(position)).Id):
    			contents.get(position) instanceof NoteList? mIdMap.get(((NoteList)contents.get(position)).Id):
    			contents.get(position) instanceof NoteLink ? mIdMap.get(((NoteLink)contents.get(position)).Id):
    			contents.get(position) instanceof NoteQuote ? mIdMap.get(((NoteQuote)contents.get(position)).Id):
				INVALID_ID;
		}
		else
		{
			return INVALID_ID;
		}
	}

	/**
	 * Tells the list that item ids stay with their items across changes. The ids come from mIdMap,
	 * which is frozen at construction.
	 */
	public boolean hasStableIds() {
	    return true;
	}

	/**
	 * Ignores convertView: every call inflates a new row through one of the setup methods. If the
	 * content matches none of the eight kinds, vi stays null and null is returned.
	 */
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi=null;
		ANoteContent c;
		
        c = contents.get(position);

        if(c instanceof NoteText)
        {
        	vi = setupTextNote(position);
        }
        else if(c instanceof NoteImage)
        {
        	vi = setupPictureNote(position);
        }
        else if(c instanceof NoteAudio)
        {
        	vi = setupAudioNote(position);
        }
        else if(c instanceof NoteQuote)
        {
        	vi = setupQuoteNote(position);
        }
        else if(c instanceof NoteLink)
        {
        	vi = setupLinkNote(position);
        }
        else if(c instanceof NoteVideo)
        {
        	vi = setupVideoNote(position);
        }
        else if(c instanceof NoteList)
        {
        	vi = setupListNote(position);
        }
        else if(c instanceof NoteLocation)
        {
        	vi = setupLocationNote(position);
        }
        return vi;
    }
	
	/**
	 * Builds a text row with a bold title and a normal body, both editable in place. Focus loss
	 * writes the edit back, and long presses open the text menu.
	 */
	private View setupTextNote(final int position)
	{
		View vi = inflater.inflate(R.layout.row_note_add_text, null);
        final EditText title = (EditText)vi.findViewById(R.id.txt_note_add_text_title);
        final EditText isi    = (EditText)vi.findViewById(R.id.txt_note_add_text_content);
        title.setTypeface(FontManager.getBold(activity.getApplicationContext()));
        isi.setTypeface(FontManager.getNormal(activity.getApplicationContext()));
        // Captured by the listeners below. contents.contains(nt) lets them skip writing back once
        // this item has been removed from the list.
        final NoteText nt = (NoteText)contents.get(position);
        title.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus, the edited title is written back into nt at the same position,
				// and updateNote is called, unless the item has been deleted meanwhile.
				if(!hasFocus && contents.contains(nt))
				{
					nt.Title = title.getText().toString();
					contents.set(position,nt);
					((ActivityAdd)activity).updateNote();
				}
			}
		});
        isi.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same write-back as the title, but for the body text.
				if(!hasFocus && contents.contains(nt))
				{
					nt.Text = isi.getText().toString();
					contents.set(position,nt);
					((ActivityAdd)activity).updateNote();
				}
			}
		});
        
        // The header area is a third long-press target for the same menu.
        LinearLayout ll_note_add_text_atas = (LinearLayout)vi.findViewById(R.id.ll_note_add_text_atas);
        // A null title hides the field entirely, while an empty string shows an empty field. The
        // body follows the same rule below.
        if(nt.Title!=null)
		{
			title.setText(nt.Title);
		}
        else
		{
			title.setVisibility(View.GONE);
		}
		if(nt.Text!=null)
		{
			isi.setText(nt.Text);
		}
		else
		{
			isi.setVisibility(View.GONE);
		}
		
		// The title, the body and the header all set the same globals and show cmtext, so a long
		// press anywhere on the row opens the text menu.
		title.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				globalidcontent = nt.Id;
				globalitempos = position;
				// The soft keyboard is hidden before the menu is shown over the row.
				ux.hideSoftKeyboard(activity);
				cmtext.show();
				return true;
			}
		});
		
		isi.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				globalidcontent = nt.Id;
				globalitempos = position;
				ux.hideSoftKeyboard(activity);
				cmtext.show();
				return true;
			}
		});
		
		ll_note_add_text_atas.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				globalidcontent = nt.Id;
				globalitempos = position;
				ux.hideSoftKeyboard(activity);
				cmtext.show();
				return true;
			}
		});
		return vi;
	}
	
	/**
	 * Builds an image row sized from the screen width. The image is loaded asynchronously through
	 * the image loader.
	 */
	private View setupPictureNote(final int position)
	{
		View vi = inflater.inflate(R.layout.row_note_add_picture, null);
        ImageView img_note = (ImageView)vi.findViewById(R.id.img_note_add_pic);
        final NoteImage nt = (NoteImage)contents.get(position);
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Display.getWidth gives the default display's width in pixels; it is deprecated but still
        // used here.
        int width = display.getWidth();
        // The width is the screen width minus the value FakeOptionMenu.dipToPixels returns for 32.
        // The height is 55% of the full screen width; for example, 1080 gives 1080 - 1080*45/100 =
        // 1080 - 486 = 594 with integer division.
        img_note.getLayoutParams().width = width-(int)FakeOptionMenu.dipToPixels(activity, 32);
        img_note.getLayoutParams().height = (width- (width*45/100));
        final File f = new File(activity.getDir("blastnote", Context.MODE_PRIVATE), nt.ImageName);
        String path = "file://"+f.getAbsolutePath();
        img_uni.displayImage(path, img_note);	       
		
        LinearLayout ll_note_add_picture_atas = (LinearLayout)vi.findViewById(R.id.ll_note_add_picture_atas);
  
        ll_note_add_picture_atas.setOnLongClickListener(new OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				globalidcontent = nt.Id;
				globalitempos = position;
				// The file name is captured so the menu's view and delete branches can find the
				// file.
				globalpicfilename=nt.ImageName;
				ux.hideSoftKeyboard(activity);
				cmimage.show();
				return true;
			}
		});

		return vi;
	}
	
	@SuppressWarnings("deprecation")
	private View setupAudioNote(final int position)
	{
		// Builds an audio row with a play/stop toggle and a replace button. The row, the play
		// button and the replace button all open the audio menu on long press.
		View vi = inflater.inflate(R.layout.row_note_add_audio, null);    
		final NoteAudio na = (NoteAudio)contents.get(position);
		LinearLayout ll_note_add_audio_atas = (LinearLayout)vi.findViewById(R.id.ll_note_add_audio_atas);
		ll_note_add_audio_atas.setOnLongClickListener(new OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				globalaudiofilename=na.filename;
				globalidcontent = na.Id;
				globalitempos = position;
				ux.hideSoftKeyboard(activity);
				cmaudio.show();
				return true;
			}
		});
		
		final ImageView img_note_add_audio_play  = (ImageView)vi.findViewById(R.id.img_note_add_audio_play);
		final ImageView img_note_add_audio_replace  = (ImageView)vi.findViewById(R.id.img_note_add_audio_replace);
		
		img_note_add_audio_play.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// There are three cases. If a player exists and is idle, it plays and shows the
				// stop icon. If it is playing, it stops and shows the play icon. If there is no
				// player yet, it plays, and then attaches the completion listener only if a player
				// now exists.
				if(audioRecorder.getmPlayer()!=null)
				{
					if(!audioRecorder.getmPlayer().isPlaying())
					{
						audioRecorder.playRecord(na.filename);
						img_note_add_audio_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_media_stop));
						// The listener is attached after playRecord, to whatever getmPlayer
						// returns at that moment. It switches the icon back to play when playback
						// ends on its own.
						audioRecorder.getmPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		                    public void onCompletion(MediaPlayer mp) {
		                    	img_note_add_audio_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_media_play));
		                    }
		                });
					}
					else
					{
						audioRecorder.stopPlaying();
						img_note_add_audio_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_media_play));
					}
				}
				else
				{
					audioRecorder.playRecord(na.filename);
					img_note_add_audio_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_media_stop));
					if(audioRecorder.getmPlayer()!=null)
					{
						audioRecorder.getmPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		                    public void onCompletion(MediaPlayer mp) {
		                    	img_note_add_audio_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_media_play));
		                    }
		                });
					}
				}
			}
		});
		
		
		img_note_add_audio_play.setOnLongClickListener(new OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				globalaudiofilename=na.filename;
				globalidcontent = na.Id;
				globalitempos = position;
				ux.hideSoftKeyboard(activity);
				cmaudio.show();
				return true;
			}
		});
		
		// A long press on the replace button opens the audio menu instead of replacing.
		img_note_add_audio_replace.setOnLongClickListener(new OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				globalaudiofilename=na.filename;
				globalidcontent = na.Id;
				globalitempos = position;
				ux.hideSoftKeyboard(activity);
				cmaudio.show();
				return true;
			}
		});
		
		// A plain tap on replace opens ActivityAddAudio for this row's own Id, read from na rather
		// than from the globals, under CODE_REPLACE_AUDIO.
		img_note_add_audio_replace.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity,ActivityAddAudio.class);
				Bundle b = new Bundle();
				b.putString("idcontent", na.Id);
				b.putString("idgen", ((ActivityAdd)activity).idGen);
				i.putExtras(b);
				activity.startActivityForResult(i, ActivityAdd.CODE_REPLACE_AUDIO);
			}
		});
		
		return vi;
	}
	
	/**
	 * Builds a quote row with an italic quote and a bold source, both editable. Focus loss writes
	 * back as the text row does, and long presses open the quote menu.
	 */
	private View setupQuoteNote(final int position)
	{
		View vi = inflater.inflate(R.layout.row_note_add_quote, null);    
		final EditText text    = (EditText)vi.findViewById(R.id.txt_note_add_quote_text);
		final EditText source    = (EditText)vi.findViewById(R.id.txt_note_add_quote_source);
		
		text.setTypeface(FontManager.getItalic(activity.getApplicationContext()));
		source.setTypeface(FontManager.getBold(activity.getApplicationContext()));
	     
		LinearLayout  ll_note_add_quote_atas = (LinearLayout)vi.findViewById(R.id.ll_note_add_quote_atas);
		
		final NoteQuote nq = (NoteQuote)contents.get(position);
		
		// A null source shows as an empty field. The quote text itself is set as-is.
		if(nq.Source!=null)
		{
			source.setText(""+nq.Source);
		}
		else
		{
			source.setText("");
		}
		text.setText(nq.Quote);
		
		text.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus && contents.contains(nq))
				{
					nq.Quote = text.getText().toString();
					contents.set(position,nq);
					((ActivityAdd)activity).updateNote();
				}
			}
		});
		source.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss the source is stored as the field's text. A field the user leaves
				// empty therefore stores "" rather than null.
				if(!hasFocus && contents.contains(nq))
				{
					nq.Source = source.getText().toString();
					contents.set(position,nq);
					((ActivityAdd)activity).updateNote();
				}
			}
		});
		// The header, the source and the quote text each open cmquote with the same globals.
		ll_note_add_quote_atas.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				globalidcontent = nq.Id;
				globalitempos = position;
				ux.hideSoftKeyboard(activity);
				cmquote.show();
				return true;
			}
		});
		
		source.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				globalidcontent = nq.Id;
				globalitempos = position;
				ux.hideSoftKeyboard(activity);
				cmquote.show();
				return true;
			}
		});
		
		text.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				globalidcontent = nq.Id;
				globalitempos = position;
				ux.hideSoftKeyboard(activity);
				cmquote.show();
				return true;
			}
		});
		return vi;
	}
	
	/**
	 * Builds a link row that shows the title if there is one, otherwise the URL, underlined across
	 * its whole length.
	 */
	@SuppressWarnings("deprecation")
	private View setupLinkNote(final int position)
	{
		View vi = inflater.inflate(R.layout.row_note_add_link, null); 
		final TextView link = (TextView)vi.findViewById(R.id.txt_note_add_link);
		link.setTypeface(FontManager.getBold(activity.getApplicationContext()));
	     
		RelativeLayout ll_note_add_link_atas = (RelativeLayout)vi.findViewById(R.id.ll_note_add_link_atas);
		
		final NoteLink nl = (NoteLink)contents.get(position);
		
		SpannableString content;
		
		// A null title falls back to the link itself. In both cases the underline spans from 0 to
		// the string's length.
		if(nl.Title!=null)
		{
			content = new SpannableString(nl.Title);
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			link.setText(content);
		}
		else
		{
			content = new SpannableString(nl.Link);
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			link.setText(content);
		}
	
		link.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				globalidcontent = nl.Id;
				// The link is captured so the menu's browser branch can open it.
				globallink = nl.Link;
				globalitempos = position;
				ux.hideSoftKeyboard(activity);
				cmlink.show();
				return true;
			}
		});
		
		ll_note_add_link_atas.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				globalidcontent = nl.Id;
				globallink = nl.Link;
				globalitempos = position;
				ux.hideSoftKeyboard(activity);
				cmlink.show();
				return true;
			}
		});
		return vi;
	}
	
	/**
	 * Builds a video row. A tap opens the video menu, and a separate button deletes after
	 * confirmation.
	 */
	private View setupVideoNote(final int position)
	{
		View vi = inflater.inflate(R.layout.row_note_add_video, null);
		final NoteVideo nv = (NoteVideo)contents.get(position);
		
		LinearLayout ll_note_add_video_atas = (LinearLayout)vi.findViewById(R.id.ll_note_add_video_atas);
		ll_note_add_video_atas.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the file name and Id are stored here; globalitempos is left alone because
				// the video menu's branches do not read it.
				globalvideoname=nv.filename;
				globalidcontent = nv.Id;
				cmvideo.show();
			}
		});
		
		ImageView btn_delete = (ImageView)vi.findViewById(R.id.btn_note_add_video_del);
		// Unlike the other kinds, deletion is on a row button with literal dialog strings. It
		// removes by the position captured when the row was built, not by globalitempos.
		btn_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity)
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .setTitle("Delete Video Note")
			    .setMessage("Are you sure ?")
			    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {
					   
			        	// The video file is deleted from the private directory before the entry is
			        	// removed and the note is persisted.
			        	final File oldPic = new File(activity.getDir("blastnote", Context.MODE_PRIVATE), nv.filename);
						oldPic.delete();
			        	     		
			    		contents.remove(position);
			    		((ActivityAdd)activity).note.Contents=contents;
			    		try 
			    		{
							db.updateNote(((ActivityAdd)activity).idGen,((ActivityAdd)activity).note);
						} 
			    		catch (Exception e) 
						{
							e.printStackTrace();
						}
			    		redraw();
			        }

			    })
			    .setNegativeButton("No", null)
			    .show();
			}
		});
		
		
		return vi;
	}
	
	/**
	 * Builds one horizontal checklist line with a 10dp coloured square followed by an EditText
	 * holding item. On focus loss, non-empty text replaces entry i of datatemp, stores the list on
	 * noteList, puts noteList at positionlocal and calls updateNote. Empty text instead removes
	 * the last child view of linearLayout.
	 */
	private LinearLayout additem (final LinearLayout linearLayout,String item,final List<CheckListItem> datatemp,final int i,final int positionlocal,final NoteList noteList)
	{
		LinearLayout.LayoutParams setting_ll_item = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout ll_item = new LinearLayout(activity);
		setting_ll_item.gravity=Gravity.CENTER_VERTICAL;
		ll_item.setLayoutParams(setting_ll_item);
		// Converts 20dp to pixels for the left padding using the display's metrics.
		int paddingleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
		ll_item.setPadding(paddingleft, 0, 0, 0);
		ll_item.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView imageView = new ImageView(activity);       
        int width =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());
        int height = width;
        LinearLayout.LayoutParams settingimg = new LinearLayout.LayoutParams(width, height);
        settingimg.gravity=Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(settingimg);
        imageView.setBackgroundColor(activity.getResources().getColor(R.color.bg_add));
		
		LinearLayout.LayoutParams settingtt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The text's left margin equals the square's width, putting a square-sized gap between
		// them.
		settingtt.leftMargin = width;      
		final EditText tt = (EditText)activity.getLayoutInflater().inflate(R.layout.row_note_add_list_text, null);
		tt.setHint(R.string.add_text_text);
		tt.setTypeface(FontManager.getNormal(activity.getApplicationContext()));
		settingtt.gravity=Gravity.CENTER_VERTICAL;
        tt.setLayoutParams(settingtt);
        tt.setText(item);
        tt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
				{
					if(tt.getText().toString().length()>0)
					{
						// Each non-empty edit replaces the item with a new CheckListItem carrying
						// a freshly generated id, so the item's id changes on every save.
						datatemp.set(i,new CheckListItem(DBHandler.generateIDContent(),tt.getText().toString()));
						noteList.Items=datatemp;
						contents.set(positionlocal, noteList);

						((ActivityAdd)activity).updateNote();
					}
					else
					{
						linearLayout.removeViewAt(linearLayout.getChildCount()-1);
					}
				}
			}
		});
		
		ll_item.addView(imageView);
        ll_item.addView(tt);
        
        return ll_item;
	}
	
	/**
	 * Builds a checklist row: an optional title, then one editable line with a delete button per
	 * item, always ending in a blank line for new input. Item and title edits are written into
	 * noteList on focus loss, and long presses open the list menu.
	 */
	private View setupListNote(final int position)
	{
		View vi = inflater.inflate(R.layout.row_note_add_list, null);
		final NoteList noteList = (NoteList)contents.get(position);
		LinearLayout linearLayout = (LinearLayout)vi.findViewById(R.id.row_note_add_list_ll);
		final EditText title = (EditText)vi.findViewById(R.id.txt_note_add_list_title);
		title.setTypeface(FontManager.getBold(activity.getApplicationContext()));
		if(noteList.Title==null)
		{
			title.setVisibility(View.GONE);
		}
		else
		{
			title.setVisibility(View.VISIBLE);
			title.setText(noteList.Title);
		}
		
		// keep an empty item at the end for new input
		if(noteList.Items.size()==0)
		{
			// notifyDataSetChanged here makes the list rebuild. On that rebuild the last item is
			// blank, so no further item is added; for example, ["milk"] becomes ["milk", ""].
			noteList.Items.add(new CheckListItem(DBHandler.generateID(), ""));
			notifyDataSetChanged();
		}
		else if(noteList.Items.get(noteList.Items.size()-1).Text.length()>0)
		{
			noteList.Items.add(new CheckListItem(DBHandler.generateID(), ""));
			notifyDataSetChanged();
		}

		for (int i=0; i<noteList.Items.size(); i++) 
		{
			// Each item, including the trailing blank, gets its own inflated form row added to
			// linearLayout.
			RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.form_add_list_item, null);
			final EditText editItemList = (EditText)view.findViewById(R.id.edt_form_add_list_item);
			editItemList.setTypeface(FontManager.getNormal(activity));
			editItemList.setText(noteList.Items.get(i).Text);
			// The loop index is copied into a final variable so each listener keeps its own item's
			// index.
			final int finalI = i;
			editItemList.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					if(!hasFocus)
					{
						// Only the item object is updated here; unlike the text and quote rows, no
						// updateNote call follows.
						noteList.Items.get(finalI).Text=editItemList.getText().toString();
					}
					else
					{
						// Focusing the last, blank item appends another blank and sets new_list.
						// For example, ["a", ""] focused at 1 becomes ["a", "", ""]. On rebuild,
						// index 1 (size 3 - 2) requests focus again.
						if(finalI ==(noteList.Items.size()-1))
						{
							noteList.Items.add(new CheckListItem(DBHandler.generateID(), ""));
							notifyDataSetChanged();
							new_list = true;
						}
					}
				}
			});
			editItemList.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					globalidcontent = noteList.Id;
					globalitempos = position;
					ux.hideSoftKeyboard(activity);
					cmlist.show();
					return true;
				}
			});
			
			ImageView btn_form_add_list_item_del = (ImageView)view.findViewById(R.id.btn_form_add_list_item_del);
			btn_form_add_list_item_del.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes the item at this line's index and rebuilds the rows, so each line's
					// listeners are recreated with fresh indices.
					noteList.Items.remove(finalI);
					notifyDataSetChanged();
				}
			});
			if(new_list)
			{
				// This targets the item that was focused before the blank was appended, so typing
				// continues in the same line after the rebuild.
				if((noteList.Items.size()-2)==finalI)
				{
					new_list = false;
					editItemList.requestFocus();
				}
			}
			
			linearLayout.addView(view);
		}
		
		
		title.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
				{
					// The title edit is stored on the object only; nothing is persisted here.
					noteList.Title = title.getText().toString();
				}
			}
		});
		
		linearLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				globalidcontent = noteList.Id;
				globalitempos = position;
				ux.hideSoftKeyboard(activity);
				cmlist.show();
				return true;
			}
		});
		
		title.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				globalidcontent = noteList.Id;
				globalitempos = position;
				ux.hideSoftKeyboard(activity);
				cmlist.show();
				return true;
			}
		});
		return vi;
	}
	
	/**
	 * Finds the first NoteList in contents whose Id equals note's and replaces it with note, after
	 * dropping note's empty items. If no Id matches, contents is left unchanged.
	 */
	public static void replaceNoteContent(NoteList note, List<ANoteContent> contents)
	{
		for(int i=0;i<contents.size();i++)
		{
			if(contents.get(i) instanceof NoteList && ((NoteList)contents.get(i)).Id.equals(note.Id))
			{
				// Assigns a new filtered list to note.Items before the swap, so any trailing blank
				// line is not stored.
				note.Items = sharingList(note.Items);
				contents.set(i, note);
				break;
			}
		}
	}
	
	/**
	 * Returns a new list of the items whose Text is non-empty, in their original order; the item
	 * objects themselves are reused. For example, ["a", "", "b"] gives ["a", "b"]. Every Text must
	 * be non-null.
	 */
	public static List<CheckListItem> sharingList(List<CheckListItem> data)
	{
		List<CheckListItem> datatemp = new ArrayList<>();
		for(int i=0;i<data.size();i++)
		{
			if(data.get(i).Text.length()>0)
			{
				datatemp.add(data.get(i));
			}
		}
		return datatemp;
	}
	
	/**
	 * Builds a location row with a title and a map image fetched for the stored coordinates. A tap
	 * on the header opens the location menu.
	 */
	private View setupLocationNote(final int position)
	{
		View vi = inflater.inflate(R.layout.row_note_add_location, null);
		final NoteLocation noteLocation = (NoteLocation)contents.get(position);
		
		LinearLayout atas = (LinearLayout)vi.findViewById(R.id.ll_note_add_location_atas);
		TextView title = (TextView)vi.findViewById(R.id.txt_note_add_location_title);
		final ImageView img_map = (ImageView)vi.findViewById(R.id.img_note_add_location_map);
		title.setTypeface(FontManager.getBold(activity.getApplicationContext()));
		title.setText(noteLocation.Title);
		
		WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The width is the screen width minus the value FakeOptionMenu.dipToPixels returns for 24.
        // The height is 40% of that width; for example, a width of 1000 gives 1000 - 600 = 400.
        int width = display.getWidth()-(int)FakeOptionMenu.dipToPixels(activity, 24);
        int height = (width- (width*60/100));
		// Commas in the coordinate strings become periods before they go into the URL; for
		// example, "-6,2" becomes "-6.2". The size fields carry the computed width and height.
		String uri = "http://m.nokia.me/?c="+
		        		noteLocation.Coordinate.Latitude.replaceAll(",", ".")+","+
		        		noteLocation.Coordinate.Longitude.replaceAll(",", ".")+"&t=0&z="+
		        		15+"&h="+height+"&w="+width+"&nord";
		
		// Loads asynchronously and sets the bitmap only on success. On failure or cancellation the
		// ImageView keeps whatever the layout gave it.
		img_uni.loadImage(uri, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				img_map.setImageBitmap(bitmap);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});			
		
	
		
		// A tap, not a long press, opens this menu. The raw coordinate strings are stored for the
		// map branch, which does no comma replacement.
		atas.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				globallat=noteLocation.Coordinate.Latitude;
				globallng=noteLocation.Coordinate.Longitude;
				globalidcontent = noteLocation.Id;
				globalitempos = position;
				cmlocation.show();
			}
		});
		return vi;
	}
	
	/**
	 * Refreshes all rows by calling notifyDataSetChanged on the UI thread. runOnUiThread runs it
	 * at once when already on that thread, and posts it otherwise.
	 */
	private void redraw()
	{
		// The adapter is captured in a local because `this` inside the Runnable would refer to the
		// Runnable.
		final ListNoteAddAdapter adapter = this;
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}
}
