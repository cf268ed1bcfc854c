/*
 * Shows a note's content items as rows of a reorderable list, one row per item, each inflated from
 * a layout chosen by the item's type (text, picture, audio, quote, link, checklist, location or
 * video). The constructor records each item's Id with its starting index, and getItemId and
 * hasStableIds use that record so an item keeps its id when the list is reordered. getView sends
 * each position to a per-type setup method that fills in fonts, text and sizes. Picture and map
 * images load asynchronously through the shared ImageLoader, and redraw runs notifyDataSetChanged
 * on the UI thread.
 */
package com.valdedex.blastnote.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdedex.blastnote.R;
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
import com.valdedex.blastnote.utils.AudioRecorder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ListNoteReorderAdapter extends BaseAdapter {
    String globalidcontent = "";
    int globalitempos;
    int pos;
    IconContextMenu cmtext, cmimage, cmvideo, cmquote;
    IconContextMenu cmaudio, cmlink, cmlist, cmlocation;

    ImageLoader img_uni;

    String globalpicfilename;
    /**
     * Maps each content item's Id to the index it had when the adapter was built; it is filled
     * only in the constructor, so the stored indexes stay fixed however the list is later
     * rearranged.
     */
    HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
    private Activity activity;
    /**
     * Holds the caller's list reference itself, not a copy, so reorders or edits made to that list
     * show up here on the next getCount, getItem or getView.
     */
    private List<ANoteContent> contents;
    String globalaudiofilename, globallat, globallng;
    private DBHandler db;
    Bundle extras = new Bundle();
    String globallink;
    /**
     * Returned by getItemId for out-of-range positions and for item types that have no Id branch.
     */
    int INVALID_ID = -1;

    private LayoutInflater inflater = null;

    /**
     * Fills mIdMap by checking each item against the eight note types in turn; an item of any
     * other type gets no entry, and if two items share an Id the later index overwrites the
     * earlier one.
     */
    public ListNoteReorderAdapter(final Activity a,
                                  final List<ANoteContent> d, final DBHandler dbb, ImageLoader uni, AudioRecorder recorder) {
        this.activity = a;
        this.contents = d;
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i) instanceof NoteText) {
                mIdMap.put(((NoteText) contents.get(i)).Id, i);
            } else if (contents.get(i) instanceof NoteImage) {
                mIdMap.put(((NoteImage) contents.get(i)).Id, i);
            } else if (contents.get(i) instanceof NoteLocation) {
                mIdMap.put(((NoteLocation) contents.get(i)).Id, i);
            } else if (contents.get(i) instanceof NoteAudio) {
                mIdMap.put(((NoteAudio) contents.get(i)).Id, i);
            } else if (contents.get(i) instanceof NoteVideo) {
                mIdMap.put(((NoteVideo) contents.get(i)).Id, i);
            } else if (contents.get(i) instanceof NoteList) {
                mIdMap.put(((NoteList) contents.get(i)).Id, i);
            } else if (contents.get(i) instanceof NoteLink) {
                mIdMap.put(((NoteLink) contents.get(i)).Id, i);
            } else if (contents.get(i) instanceof NoteQuote) {
                mIdMap.put(((NoteQuote) contents.get(i)).Id, i);
            }
        }

        this.db = dbb;
        inflater = (LayoutInflater) a.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        img_uni = uni;
    }

    public int getCount() {
        return contents.size();
    }

    public Object getItem(int position) {
        return contents.get(position);
    }

    /**
     * Returns the item's starting index, not its current position, which keeps ids stable across
     * reorders: with A, B, C built as 0, 1, 2 and the list moved to C, A, B, getItemId(0) returns
     * 2. The range check is against the number of distinct Ids in mIdMap.
     */
    public long getItemId(int position) {
        if ((position < 0) || (position >= mIdMap.size())) {
            return INVALID_ID;
        }

        // Otherwise return the appropriate item ID
        if (contents.get(position) instanceof NoteText) {
            return mIdMap.get(((NoteText) contents.get(position)).Id);
        } else if (contents.get(position) instanceof NoteImage) {
            return mIdMap.get(((NoteImage) contents.get(position)).Id);
        } else if (contents.get(position) instanceof NoteLocation) {
            return mIdMap.get(((NoteLocation) contents.get(position)).Id);
        } else if (contents.get(position) instanceof NoteAudio) {
            return mIdMap.get(((NoteAudio) contents.get(position)).Id);
        } else if (contents.get(position) instanceof NoteVideo) {
            return mIdMap.get(((NoteVideo) contents.get(position)).Id);
        } else if (contents.get(position) instanceof NoteList) {
            return mIdMap.get(((NoteList) contents.get(position)).Id);
        } else if (contents.get(position) instanceof NoteLink) {
            return mIdMap.get(((NoteLink) contents.get(position)).Id);
        } else if (contents.get(position) instanceof NoteQuote) {
            return mIdMap.get(((NoteQuote) contents.get(position)).Id);
        }

        return INVALID_ID;
    }

    /**
     * True is valid here because each id comes from the item's own Id through mIdMap, not from its
     * position in the list.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Builds a new row on every call and never reuses convertView. A position whose item matches
     * none of the listed types returns null.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = null;
        ANoteContent n = contents.get(position);
        if (n instanceof NoteText) {
            vi = setupTextNote(position);
        } else if (n instanceof NoteImage) {
            vi = setupPictureNote(position);
        } else if (n instanceof NoteAudio) {
            vi = setupAudioNote(position);
        } else if (n instanceof NoteQuote) {
            vi = setupQuoteNote(position);
        } else if (n instanceof NoteLink) {
            vi = setupLinkNote(position);
        } else if (n instanceof NoteList) {
            vi = setupListNote(position);
        } else if (n instanceof NoteLocation) {
            vi = setupLocationNote(position);
        } else if (n instanceof NoteVideo) {
            // A video shows as an audio row does: the drag handle and a play icon.
            vi = inflater.inflate(R.layout.row_note_reorder_audio, null);
        }
        return vi;
    }

    /**
     * A null Title hides the title view entirely, so the row shows only the body text and keeps no
     * empty title line.
     */
    private View setupTextNote(int position) {
        View vi = inflater.inflate(R.layout.row_note_reorder_text, null);
        TextView title = (TextView) vi
                .findViewById(R.id.txt_note_reorder_text_title);
        TextView isi = (TextView) vi
                .findViewById(R.id.txt_note_reorder_text_content);

        title.setTypeface(FontManager.getBold(activity.getApplicationContext()));
        isi.setTypeface(FontManager.getNormal(activity.getApplicationContext()));

        LinearLayout layout = (LinearLayout) vi
                .findViewById(R.id.ll_note_reorder_text_atas);
        NoteText nt = (NoteText) contents.get(position);
        if (nt.Title != null) {
            title.setText(nt.Title);
        } else {
            title.setVisibility(View.GONE);
        }
        isi.setText(nt.Text);

        return vi;
    }

    /**
     * Sizes the image from the screen width: on a 1080-pixel display, width = 1080 - 14040/100 =
     * 940 and height = 940 - 42300/100 = 517, both using integer division. That gives a fixed
     * aspect ratio before the bitmap arrives.
     */
    private View setupPictureNote(int position) {
        View vi = inflater.inflate(R.layout.row_note_reorder_picture, null);
        ImageView img_note = (ImageView) vi
                .findViewById(R.id.img_note_reorder_pic);
        NoteImage nt = (NoteImage) contents.get(position);

        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        width = width - (width * 13) / 100;
        int height = width - (width * 45) / 100;
        img_note.getLayoutParams().width = width;
        img_note.getLayoutParams().height = height;
        File imageFile = new File(activity.getDir("blastnote",
                Context.MODE_PRIVATE), nt.ImageName);
        String path = "file://" + imageFile.getAbsolutePath();
        img_uni.displayImage(path, img_note);

        LinearLayout layout = (LinearLayout) vi
                .findViewById(R.id.ll_note_reorder_picture_atas);

        return vi;
    }

    /**
     * The audio row takes its look entirely from its layout, since no item data is bound to it.
     */
    private View setupAudioNote(int position) {
        View vi = inflater.inflate(R.layout.row_note_reorder_audio, null);
        NoteAudio nt = (NoteAudio) contents.get(position);
        LinearLayout layout = (LinearLayout) vi
                .findViewById(R.id.ll_note_reorder_audio_atas);

        return vi;
    }

    /**
     * When Source is null the label still shows "- ", so the source line keeps its place in the
     * row.
     */
    private View setupQuoteNote(int position) {
        View vi = inflater.inflate(R.layout.row_note_reorder_quote, null);
        TextView text = (TextView) vi
                .findViewById(R.id.txt_note_reorder_quote_text);
        TextView source = (TextView) vi
                .findViewById(R.id.txt_note_reorder_quote_source);

        text.setTypeface(FontManager.getItalic(activity.getApplicationContext()));
        source.setTypeface(FontManager.getBold(activity.getApplicationContext()));

        LinearLayout layout = (LinearLayout) vi
                .findViewById(R.id.ll_note_reorder_quote_atas);
        NoteQuote nt = (NoteQuote) contents.get(position);
        if (nt.Source != null) {
            source.setText("- " + nt.Source);
        } else {
            source.setText("- ");
        }
        text.setText(nt.Quote);

        return vi;
    }

    /**
     * Shows the Title if there is one, otherwise the raw Link. In both cases the whole string is
     * underlined by a single span running from 0 to its length.
     */
    private View setupLinkNote(int position) {
        View vi = inflater.inflate(R.layout.row_note_reorder_link, null);
        TextView link = (TextView) vi.findViewById(R.id.txt_note_reorder_link);

        link.setTypeface(FontManager.getBold(activity.getApplicationContext()));
        RelativeLayout layout = (RelativeLayout) vi
                .findViewById(R.id.ll_note_reorder_link_atas);
        NoteLink nt = (NoteLink) contents.get(position);
        if (nt.Title != null) {
            SpannableString content = new SpannableString(nt.Title);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            link.setText(content);
        } else {
            SpannableString content = new SpannableString(nt.Link);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            link.setText(content);
        }

        return vi;
    }

    /**
     * Builds one checklist row in code: a horizontal container with 20dp of left padding, a 10dp
     * square bullet filled with bg_add, then the item text. The dp values are turned into pixels
     * with the display metrics, so they scale with screen density.
     */
    private LinearLayout additem(String data) {
        // row container, indented by 20dp
        LinearLayout.LayoutParams setting_ll_item = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final LinearLayout ll_item = new LinearLayout(activity);
        setting_ll_item.gravity = Gravity.CENTER_VERTICAL;
        ll_item.setLayoutParams(setting_ll_item);
        ll_item.setPadding(
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 20, activity
                                .getResources().getDisplayMetrics()), 0, 0, 0);
        ll_item.setOrientation(LinearLayout.HORIZONTAL);

        // 10dp square bullet
        final ImageView imageView = new ImageView(activity);
        int img = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, activity.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams settingimg = new LinearLayout.LayoutParams(
                img, img);
        settingimg.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(settingimg);
        imageView.setBackgroundColor(activity.getResources().getColor(
                R.color.bg_add));

        // item text
        LinearLayout.LayoutParams settingtt = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The text's left margin reuses the bullet's pixel size, leaving a gap between bullet and
        // text as wide as the bullet.
        settingtt.leftMargin = img;
        TextView tt = (TextView) activity.getLayoutInflater().inflate(
                R.layout.row_note_reorder_list_text, null);
        tt.setTypeface(FontManager.getNormal(activity.getApplicationContext()));
        settingtt.gravity = Gravity.CENTER_VERTICAL;
        tt.setLayoutParams(settingtt);
        tt.setText(data);

        ll_item.addView(imageView);
        ll_item.addView(tt);
        return ll_item;
    }

    /**
     * Appends one row from additem for each CheckListItem, in list order. With an empty Items
     * list, only the title (or nothing, if Title is null) is shown.
     */
    private View setupListNote(int position) {
        View vi = inflater.inflate(R.layout.row_note_reorder_list, null);
        NoteList nt = (NoteList) contents.get(position);
        LinearLayout ll = (LinearLayout) vi
                .findViewById(R.id.row_note_reorder_list_ll);
        TextView title = (TextView) vi
                .findViewById(R.id.txt_note_reorder_list_title);
        title.setTypeface(FontManager.getBold(activity.getApplicationContext()));

        if (nt.Title == null) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(nt.Title);
        }

        List<CheckListItem> datatemp = nt.Items;
        for (int i = 0; i < datatemp.size(); i++) {
            ll.addView(additem(datatemp.get(i).Text));
        }
        return vi;
    }

    /**
     * Requests a static map image sized to the row and sets it on img_map when loading finishes.
     * The ImageView is final so the anonymous listener can reach it.
     */
    private View setupLocationNote(int position) {
        View vi = inflater
                .inflate(R.layout.row_note_reorder_location, null);
        final NoteLocation nt = (NoteLocation) contents.get(position);
        LinearLayout layout = (LinearLayout) vi
                .findViewById(R.id.ll_note_reorder_location_atas);
        TextView title = (TextView) vi
                .findViewById(R.id.txt_note_reorder_location_title);
        final ImageView img_map = (ImageView) vi
                .findViewById(R.id.img_note_reorder_location_map);
        title.setTypeface(FontManager.getBold(activity.getApplicationContext()));
        title.setText(nt.Title);
        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        // On a 1080-pixel display, width = 1080 - 15120/100 = 929 and height = 929 - 55740/100 =
        // 372. These values go into the map request's h and w parameters.
        width = width - (width * 14) / 100;
        int height = width - (width * 60) / 100;

        // Commas in the stored latitude and longitude become dots, so a coordinate written with a
        // decimal comma, such as "-6,2", is sent as "-6.2".
        String uri =
                "http://m.nokia.me/?c="
                        + nt.Coordinate.Latitude.replaceAll(",", ".") + ","
                        + nt.Coordinate.Longitude.replaceAll(",", ".")
                        + "&t=0&z=15&h=" + height + "&w=" + width + "&nord";
        Log.e("uri map ", uri);
        // loadImage, unlike displayImage, binds no view, so only onLoadingComplete sets the
        // bitmap. A failed or cancelled load leaves the map view empty.
        img_uni.loadImage(uri, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                img_map.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        return vi;
    }

    /**
     * notifyDataSetChanged must run on the main thread, so the call is posted through
     * runOnUiThread, which lets redraw be called from any thread.
     */
    private void redraw() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
