/*
 * Turns a note's content items into list rows, choosing the row builder in getView by each item's
 * runtime type and inflating a fresh layout for every call. Each setup method reads its item from
 * the shared contents list by position, fills the views, and where needed attaches a click
 * listener that opens a viewer activity, a browser or maps intent, or plays audio through the
 * shared AudioRecorder. Images (pictures and map previews) go through one ImageLoader instance
 * that the constructor configures and initialises, so that loader must be set up before any row is
 * built.
 */
package com.valdedex.blastnote.ui.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.CheckListItem;
import com.valdedex.blastnote.data.note.NoteAudio;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteLink;
import com.valdedex.blastnote.data.note.NoteList;
import com.valdedex.blastnote.data.note.NoteLocation;
import com.valdedex.blastnote.data.note.NoteProperties;
import com.valdedex.blastnote.data.note.NoteQuote;
import com.valdedex.blastnote.data.note.NoteText;
import com.valdedex.blastnote.data.note.NoteVideo;
import com.valdedex.blastnote.ui.ActivityPicViewer;
import com.valdedex.blastnote.ui.ActivityVidPlayer;
import com.valdedex.blastnote.utils.AudioRecorder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.List;

public class ListNoteViewAdapter extends BaseAdapter
{
	private Activity activity;
	/**
	 * Held by reference and read by position on every getView, so changes the caller makes to this
	 * list appear after notifyDataSetChanged.
	 */
	private List<ANoteContent> contents;
	private LayoutInflater inflater = null;
	
	
	AudioRecorder audioRecorder;
	/**
	 * Shared image loader configured once in the constructor and used by the picture and location
	 * rows.
	 */
	ImageLoader img_uni;
	
	String globalidcontent="";
	int pos;
	String globalaudiofilename;
	String globalvideoname;
	String globallink;
	
	Bundle extras = new Bundle();
	
	/**
	 * Builds the inflater and the image loader setup that every later getView depends on.
	 */
	public ListNoteViewAdapter(Activity mainactivity, List<ANoteContent> datatemp, AudioRecorder audio)
	{
		activity = mainactivity;
		contents = datatemp;
		audioRecorder = audio;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Decoded bitmaps are kept in memory only. RGB_565 keeps the colours in two bytes per
		// pixel, and each load waits 200 ms before starting.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(false)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.delayBeforeLoading(200)
			.build();
	
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mainactivity)
	    	.defaultDisplayImageOptions(defaultOptions)
	    .build();
	
		// getInstance returns the library-wide loader, so the configuration passed to init applies
		// to every user of it, not just this adapter.
		img_uni = ImageLoader.getInstance();
		img_uni.init(config);
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	/**
	 * Returns the position itself (boxed as an Integer), not the content item, so callers of
	 * getItem get an index back.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * convertView is never reused: every call inflates a new row, so scrolling rebuilds views and
	 * re-attaches listeners. The instanceof chain picks the first matching type; an item matching
	 * none of the listed types leaves vi as null.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = null;
		
		ANoteContent an = contents.get(position);
		if (an instanceof NoteText)
		{
			vi = setupTextNote(position);
		}
		else if (an instanceof NoteImage)
		{
			vi = setupPictureNote(position);
		}
		else if (an instanceof NoteAudio)
		{
			vi = setupAudioNote(position);
		}
		else if (an instanceof NoteQuote)
		{
			vi = setupQuoteNote(position);
		}
		else if (an instanceof NoteLink)
		{
			vi = setupLinkNote(position);
		}
		else if (an instanceof NoteVideo)
		{
			vi = setupVideoNote(position);
		}
		else if(an instanceof  NoteProperties)
		{
			vi=setupNoteProperties(position);
		}
		else if(an instanceof  NoteList)
		{
			vi=setupListNote(position);
		}
		else if(an instanceof NoteLocation)
		{
			vi=setupLocationNote(position);
		}
		
		return vi;
	}
	
	private View setupNoteProperties(int position)
	{
		// Inflated with no parent, so the list supplies the layout params when it attaches the
		// row.
		View vi = inflater.inflate(R.layout.row_note_view_properties, null);
		TextView date=(TextView) vi.findViewById(R.id.txt_note_view_properties_date);
		
		NoteProperties np=(NoteProperties) contents.get(position);
		date.setText(np.date);
		return vi;
	}
	
	private View setupTextNote(int position)
	{
		View vi = inflater.inflate(R.layout.row_note_text, null);
		TextView title = (TextView)vi.findViewById(R.id.txt_note_text_title);
		TextView isi = (TextView)vi.findViewById(R.id.txt_note_text_content);
		title.setTypeface(FontManager.getBold(activity.getApplicationContext()));
		isi.setTypeface(FontManager.getNormal(activity.getApplicationContext()));
		
		LinearLayout ll_atas = (LinearLayout) vi.findViewById(R.id.ll_note_view_text_atas);
		
		NoteText nt=(NoteText)contents.get(position);
	
		// A null title or body hides that TextView entirely instead of showing empty text.
		if(nt.Title!=null)
		{
			title.setText(nt.Title);
		}
		else
			title.setVisibility(View.GONE);
		if(nt.Text!=null)
		{
			isi.setText(nt.Text);
		}
		else
			isi.setVisibility(View.GONE);
		return vi;
	}
	
	private View setupPictureNote(int position)
	{
		View vi = inflater.inflate(R.layout.row_note_view_picture, null);
		LinearLayout linearLayout=(LinearLayout) vi.findViewById(R.id.ll_note_view_picture_atas);
		
		final ImageView img_note = (ImageView)vi.findViewById(R.id.img_note_view_pic);
		final NoteImage nt=(NoteImage)contents.get(position);
		
		// The whole row opens the picture viewer, passing only the stored file name under "idpic"
		// rather than a full path.
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity,ActivityPicViewer.class);
				Bundle bundle = new Bundle();
				bundle.putString("idpic", nt.ImageName);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		
		android.view.WindowManager wm = (WindowManager)activity.getSystemService(activity.WINDOW_SERVICE);
		android.view.Display display = wm.getDefaultDisplay();
		// The image width is the screen width less 10%, and its height is that width less 45% of
		// it. For a 1080-pixel screen: minus 108, width 972, 972*45/100 = 437 by integer division,
		// height 972-437 = 535.
		int minus = display.getWidth() * 10 /100;
		int minus1=display.getWidth()-minus;
		img_note.getLayoutParams().width=minus1;
		minus1=minus1*45/100;
		minus1=((display.getWidth()-minus)-minus1);
		img_note.getLayoutParams().height=minus1;
		
		File f = new File(activity.getDir("blastnote", Context.MODE_PRIVATE), nt.ImageName);
    	String path = "file://"+f.getAbsolutePath();
    	img_uni.displayImage(path, img_note);
		
		return vi;
	}

	private View setupAudioNote(int position)
	{
		View vi = inflater.inflate(R.layout.row_note_view_audio, null);
		
		NoteAudio na=(NoteAudio) contents.get(position);
		RelativeLayout ll_note_view_audio_atas = (RelativeLayout) vi.findViewById(R.id.ll_note_view_audio_atas);
		
		// Tapping toggles playback of this note's recording
		ll_note_view_audio_atas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Plays the recording when no player exists yet or the player is idle, and stops
				// it while it is playing, so repeated taps alternate between play and stop.
				if ( audioRecorder.getmPlayer() !=null) {
					if(!audioRecorder.getmPlayer().isPlaying()) {
						audioRecorder.playRecord(na.filename);
					}
					else {
						audioRecorder.stopPlaying();
					}
				}
				else {
					audioRecorder.playRecord(na.filename);
				}
			}
			});
		return vi;
	}
	
	private View setupQuoteNote(int position)
	{
		View vi = inflater.inflate(R.layout.row_note_view_quote, null);
		TextView text = (TextView)vi.findViewById(R.id.txt_note_view_quote_text);
		TextView source = (TextView)vi.findViewById(R.id.txt_note_view_quote_source);
		text.setTypeface(FontManager.getItalic(activity.getApplicationContext()));
		source.setTypeface(FontManager.getBold(activity.getApplicationContext()));
		
		LinearLayout ll_atas = (LinearLayout) vi.findViewById(R.id.ll_note_view_quote_atas);
		
		final NoteQuote nq=(NoteQuote)contents.get(position);
		
		// The "-, " prefix is always shown, even when the source is null.
		if (nq.Source != null)
			source.setText("-, "+nq.Source);
		else
			source.setText("-, ");
		
		text.setText(nq.Quote);
		return vi;
	}
	
	private View setupLinkNote(int position)
	{
		View vi = inflater.inflate(R.layout.row_note_view_link, null);
		final TextView link = (TextView)vi.findViewById(R.id.txt_note_view_link);
		link.setTypeface(FontManager.getBold(activity.getApplicationContext()));
		LinearLayout ll_note_add_link_atas = (LinearLayout) vi.findViewById(R.id.ll_note_view_link_atas);
		
		final NoteLink nl=(NoteLink)contents.get(position);
		
		// The link's title is shown underlined when present; otherwise the raw link text is shown
		// underlined instead.
		if (nl.Title != null) {
			SpannableString content = new SpannableString(nl.Title);
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			link.setText(content);
		}
		else {
			SpannableString content = new SpannableString(nl.Link);
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			link.setText(content);
		}
		
		ll_note_add_link_atas.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The raw link is parsed as-is; when no installed app handles the resulting view
				// intent, startActivity throws ActivityNotFoundException and a toast appears
				// instead.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(nl.Link));
				try {
					activity.startActivity(browserIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(activity, R.string.content_not_valid, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		return vi;
	}

	private View setupVideoNote(int position)
	{
		View vi=inflater.inflate(R.layout.row_note_view_video, null);
		
		NoteVideo nv = (NoteVideo) contents.get(position);

		final LinearLayout ll_atas = (LinearLayout) vi.findViewById(R.id.ll_note_view_video_atas);
		ll_atas.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				Intent i = new Intent(activity, ActivityVidPlayer.class);
				Bundle b = new Bundle();
				// Unlike the picture row, the video player receives the resolved absolute path
				// under "pathvideo", built from the same private directory.
				b.putString("pathvideo", new File(activity.getDir("blastnote", Context.MODE_PRIVATE), nv.filename).getAbsolutePath());
				i.putExtras(b);
				activity.startActivity(i);
			}
		});
		
		return vi;
		
	}
	
	/**
	 * Builds one list entry as a horizontal row: a 10dp square marker in the bg_add colour
	 * followed by the item text. Dimensions are converted from dp to pixels with the current
	 * display metrics.
	 */
	private LinearLayout additem(String s) {
		
		LayoutParams setting_ll_item = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		LinearLayout ll_item = new LinearLayout(activity);
		setting_ll_item.gravity=Gravity.CENTER_VERTICAL;
		ll_item.setLayoutParams(setting_ll_item);
		// Indents the whole entry 20dp from the left edge of the list.
		ll_item.setPadding((int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics())), 0, 0, 0);
		ll_item.setOrientation(LinearLayout.HORIZONTAL);
	
		ImageView imageView=new ImageView(activity);
		int setdim=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()));
		LayoutParams settingimg = new LayoutParams(setdim, setdim);
		settingimg.gravity=Gravity.CENTER_VERTICAL;
		imageView.setLayoutParams(settingimg);
		imageView.setBackgroundColor(activity.getResources().getColor(R.color.bg_add));
		
		LayoutParams settingtt = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// The text's left margin reuses the marker's 10dp size, so the gap after the marker equals
		// its width.
		settingtt.leftMargin=setdim;
		
		TextView tt=(TextView) activity.getLayoutInflater().inflate(R.layout.row_note_add_list_text, null);
		tt.setTypeface(FontManager.getNormal(activity.getApplicationContext()));
		settingtt.gravity=Gravity.CENTER_VERTICAL;
		tt.setLayoutParams(settingtt);
		
		tt.setText(s);
		
		ll_item.addView(imageView);
		ll_item.addView(tt);
		
		return ll_item;
	}

	private View setupListNote(final int position)
	{
		View vi= inflater.inflate(R.layout.row_note_view_list, null);
		final NoteList noteList=(NoteList) contents.get(position);
		LinearLayout linearLayout=(LinearLayout) vi.findViewById(R.id.row_note_view_list_ll);
		TextView title = (TextView)vi.findViewById(R.id.txt_note_view_list_title);
		title.setTypeface(FontManager.getBold(activity.getApplicationContext()));
		if(noteList.Title==null) {
			title.setVisibility(View.GONE);
		}
		else {
			title.setVisibility(View.VISIBLE);
			title.setText(noteList.Title);
		}
		
		List<CheckListItem> datatemp=noteList.Items;
		
		// One additem row per checklist item, in list order; only each item's Text is shown.
		for(int i=0;i<datatemp.size();i++) {
			linearLayout.addView(additem(datatemp.get(i).Text));
		}
		
		return vi;
	}
	
	private View setupLocationNote(int position)
	{
		View vi= inflater.inflate(R.layout.row_note_view_location, null);
		final NoteLocation noteLocation=(NoteLocation) contents.get(position);
		
		
		LinearLayout atas=(LinearLayout) vi.findViewById(R.id.ll_note_view_location_atas);
		
		TextView title = (TextView)vi.findViewById(R.id.txt_note_view_location_title);
		title.setTypeface(FontManager.getBold(activity.getApplicationContext()));
		title.setText(noteLocation.Title);
		
		final ImageView img_map=(ImageView) vi.findViewById(R.id.img_note_view_location_map);
		
		// Static map preview: 89% of the screen width, height is 40% of that
		android.view.WindowManager wm = (WindowManager)activity.getSystemService(activity.WINDOW_SERVICE);
		android.view.Display display = wm.getDefaultDisplay();
		// The map width is the screen width less 11%, and its height is that width less 60% of it.
		// For a 1080-pixel screen: minus 118, width 962, 962*60/100 = 577, height 962-577 = 385,
		// so the request asks for 962x385.
		int minus = display.getWidth() * 11 /100;
		int width=(display.getWidth()-minus);
		minus=width;
		width=width*60/100;
		int height=minus-width;
		
		// Commas in the stored coordinates become dots so the decimal separator in the URL is a
		// period. The h and w parameters carry the computed height and the full map width.
		String url="http://m.nokia.me/?c="+noteLocation.Coordinate.Latitude.replaceAll(",", ".")+","+noteLocation.Coordinate.Longitude.replaceAll(",", ".")+"&t=0&z=15&h="+height+"&w="+minus+"&nord";
		// loadImage fetches the bitmap and only the completion callback puts it into the
		// ImageView; a failed or cancelled load leaves the preview empty.
		img_uni.loadImage(url, new ImageLoadingListener() {
		    @Override
		    public void onLoadingStarted(String imageUri, View view) {
		    }

		    @Override
		    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		    }

		    @Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    	img_map.setImageBitmap(loadedImage);
		    }

		    @Override
		    public void onLoadingCancelled(String imageUri, View view) {
		    }
		});
		
		
		atas.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// Records the tapped location's id in the adapter-wide field before launching
				// maps.
				globalidcontent=noteLocation.Id;
				Intent mapsIntent = null;
				// A geo: URI with the coordinates as stored opens any installed maps app; any
				// exception, including no handler, shows the dont_have_maps toast.
				try {
					String uri = "geo:"+noteLocation.Coordinate.Latitude+","+noteLocation.Coordinate.Longitude;
					mapsIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
					activity.startActivity(mapsIntent );
				} catch (Exception e) {
					Toast.makeText(activity, R.string.dont_have_maps, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		return vi;
	}
	/**
	 * Posts notifyDataSetChanged to the UI thread, so it can be called from a background thread.
	 */
	private void redraw()
	{
		activity.runOnUiThread(new Runnable()
		{	
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
}
