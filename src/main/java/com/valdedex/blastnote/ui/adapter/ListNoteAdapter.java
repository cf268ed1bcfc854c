/*
 * Builds note cards for FragmentMain from NoteMulticheck entries. Each row's height follows the
 * fragment's listMode: content height in List mode, a fixed 160 dp otherwise. A foreground overlay
 * marks selected notes. The card shows the first text content and, in List mode only, up to three
 * image thumbnails that Universal Image Loader reads from the app-private "blastnote" directory,
 * plus the title, the download count and the formatted date. The numpic field carries the picture
 * slot from setupContentPreview into setupPictureItem during one getView call and is reset to 1 at
 * its end.
 */
package com.valdedex.blastnote.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FakeOptionMenu;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.ListMode;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteMulticheck;
import com.valdedex.blastnote.data.note.NoteText;
import com.valdedex.blastnote.ui.fragment.FragmentMain;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ListNoteAdapter extends BaseAdapter {

    private SherlockFragment fragment;
    /**
     * Static, so every construction of an adapter replaces the inflater for all instances.
     */
    private static LayoutInflater inflater=null;
    private List<NoteMulticheck> datacheck;

    Serializer serializer;
    DBHandler db;

    Bundle extras = new Bundle();

    /**
     * Maps the position, as a string, to the root FrameLayout of the row built most recently for
     * it; each getView overwrites the entry for its position.
     */
    public HashMap<String, FrameLayout> frameLayoutHashMap = new HashMap<String, FrameLayout>();
    /**
     * Next free picture slot (1 to 3) within the row being built.
     */
    int numpic = 1;

    ImageLoader img_uni;

    public ListNoteAdapter(SherlockFragment com, List<NoteMulticheck> datacheck1, DBHandler dbHandler){
        fragment = com;
        datacheck = datacheck1;
        inflater = (LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        serializer = new Persister();
        db = dbHandler;

        // Thumbnails are cached in memory only and decoded as RGB_565 (2 bytes per pixel instead
        // of 4 for ARGB_8888), with a 100 ms delay before loading starts.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .build();

        ImageLoaderConfiguration config= new ImageLoaderConfiguration.Builder(fragment.getActivity())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // ImageLoader is a process-wide singleton, so this configuration applies to every user of
        // getInstance.
        img_uni = ImageLoader.getInstance();
        img_uni.init(config);
    }

    @Override
    public int getCount() { return datacheck.size(); }

    /**
     * Returns the position itself as an Integer, not the note; getItemId likewise returns the
     * position.
     */
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated for every call and the recycled view is not reused.
        View vi = inflater.inflate(R.layout.row_note_check, null);

        // The fragment must be a FragmentMain, otherwise this cast throws ClassCastException.
        if(((FragmentMain)fragment).listMode.equals(ListMode.List)){
            RelativeLayout relativeLayout = (RelativeLayout) vi.findViewById(R.id.rl_note_check_item);
            relativeLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        else{
            RelativeLayout relativeLayout = (RelativeLayout) vi.findViewById(R.id.rl_note_check_item);
            // 160 dp is converted to pixels for the current screen density.
            relativeLayout.getLayoutParams().height = (int) FakeOptionMenu.dipToPixels(fragment.getSherlockActivity().getApplicationContext(), 160);
        }

        frameLayoutHashMap.put(String.valueOf(position), (FrameLayout) vi);

        // A foreground is set in both cases, so a row never carries an overlay from an earlier
        // selection state.
        if(datacheck.get(position).selected)
            frameLayoutHashMap.get(String.valueOf(position)).setForeground(fragment.getActivity().getResources().getDrawable(R.color.hovermulti));
        else
            frameLayoutHashMap.get(String.valueOf(position)).setForeground(fragment.getActivity().getResources().getDrawable(R.color.transparent));

        Note note = datacheck.get(position).note;

        setupContentPreview(vi, note);


        TextView title = (TextView) vi.findViewById(R.id.txt_row_note_title);
        TextView tanggal = (TextView)vi.findViewById(R.id.txt_row_note_tanggal);

        TextView count = (TextView) vi.findViewById(R.id.txt_row_note_view);
        ImageView img_count = (ImageView) vi.findViewById(R.id.img_row_note_view);
        // The counter and its icon appear only for a positive count; otherwise they keep the
        // layout's default visibility.
        if(note.DownloadNumber > 0){
            count.setVisibility(View.VISIBLE);
            img_count.setVisibility(View.VISIBLE);
            count.setTypeface(FontManager.getNormal(fragment.getActivity().getApplicationContext()));
            count.setText(String.valueOf(note.DownloadNumber));
        }

        title.setTypeface(FontManager.getBold(fragment.getActivity().getApplicationContext()));
        title.setText(note.Title);

        tanggal.setTypeface(FontManager.getNormal(fragment.getActivity().getApplicationContext()));
        // Full weekday and month names, a two-digit day and a four-digit year, in the device's
        // default locale.
        SimpleDateFormat fjam = new SimpleDateFormat(
                "EEEE, MMMM dd, yyyy");
        // If the stored date string cannot be parsed, the date view keeps the layout's default
        // text.
        if(db.stringtoDate(note.Date) != null){
        String hasil = fjam.format((db.stringtoDate(note.Date)));
        tanggal.setText(hasil);}

        // Resets the slot counter so the next row starts filling at the first picture.
        numpic = 1;

        return vi;

    }

    /**
     * Fills the row's ll_row_note_isi container with a text preview and then, in List mode, with a
     * picture strip.
     */
    private void setupContentPreview(View view, Note dataNote) {

        //this is parent linear layout
        LinearLayout parentLayoutView = (LinearLayout) view.findViewById(R.id.ll_row_note_isi);

        //this is layoutinflater
        LayoutInflater li = fragment.getActivity().getLayoutInflater();

        //this is top layout for inflating
        LinearLayout ll;

        int totalpic = 1;
        List<ANoteContent> contenthasil = dataNote.Contents;
        for(int i=0; i<contenthasil.size(); i++){
            if(contenthasil.get(i) instanceof NoteImage){
                if(totalpic < 4){
                    totalpic++;
                }
            }
        }

        // only the first text item is shown
        for(int i=0; i<contenthasil.size(); i++){
            // Only the first NoteText is considered; the loop stops there even when its Text is
            // null, so a later text item is never shown.
            if(contenthasil.get(i) instanceof NoteText){
                NoteText tempNote = (NoteText) contenthasil.get(i);
                if(tempNote.Text != null){
                    setupTextItem(view, parentLayoutView, li, tempNote);
                }
                break;
            }
        }

        // Pictures are added only in List mode, which is why grid rows show text alone.
        if(((FragmentMain)fragment).listMode.equals(ListMode.List)){
            for(int i=0; i<contenthasil.size(); i++){
                if(contenthasil.get(i) instanceof NoteImage){
                    // Slots run from 1 to 3: a note with five images fills three slots and the
                    // loop stops at the fourth image.
                    if(numpic >= 4)
                        break;
                    // The picture container is inflated once, at the first image, and appended
                    // after any text preview so that setupPictureItem can find its three
                    // ImageViews.
                    if(numpic == 1){
                        ll = (LinearLayout) li.inflate(R.layout.row_item_picture, null);
                        parentLayoutView.addView(ll);
                    }
                    setupPictureItem(view, (NoteImage) contenthasil.get(i), numpic);
                    numpic++;
                }
            }
        }



    }

    private void setupTextItem(View view, LinearLayout parentLinearLayout, LayoutInflater layoutInflater, NoteText noteText) {

        TextView singleItemInflater = (TextView) layoutInflater.inflate(R.layout.row_item_text, null);
        parentLinearLayout.addView(singleItemInflater);

        // get the value of row in above layout
        TextView content = (TextView) parentLinearLayout.findViewById(R.id.txt_row_note_isi);
        // The lookup searches the parent container; since each row adds at most one text item, it
        // finds the view that was just added.
        content.setTypeface(FontManager.getNormal(fragment.getActivity().getApplicationContext()));

        String text;

        // Longer texts are cut to 137 characters plus "...", giving exactly 140: a 200-character
        // note shows 137 characters and the ellipsis, while a 140-character note is shown whole.
        if(noteText.Text.length() > 140){
            text = noteText.Text.substring(0, 137);
            text = text+"...";
        }else{
            text = noteText.Text;
        }

        content.setText(text);

    }

    private void setupPictureItem(View view, NoteImage noteImage, int numpic){
        // These views exist only after setupContentPreview has inflated row_item_picture into this
        // row.
        ImageView img1 = (ImageView) view.findViewById(R.id.img_row_note_pic1);
        ImageView img2 = (ImageView) view.findViewById(R.id.img_row_note_pic2);
        ImageView img3 = (ImageView) view.findViewById(R.id.img_row_note_pic3);

        WindowManager wm = (WindowManager) fragment.getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Each thumbnail is a square of one third of the screen width after 22% is subtracted: on
        // a 1080 px display, 1080*22/100 = 237 (integer division), and (1080-237)/3 = 281 px.
        int width = (display.getWidth()-(display.getWidth()*22/100))/3;

        img1.getLayoutParams().width = width;
        img1.getLayoutParams().height = width;

        img2.getLayoutParams().width = width;
        img2.getLayoutParams().height = width;

        img3.getLayoutParams().width = width;
        img3.getLayoutParams().height = width;

    /* create a directory */
        File dirs = fragment.getActivity().getDir("blastnote", Context.MODE_PRIVATE);
        File f = new File(dirs, noteImage.ImageName);
        String file = f.getAbsolutePath();
        // A slot outside 1 to 3 matches no case and displays nothing.
        switch(numpic){
            case 1:
                img_uni.displayImage("file://" + file, img1);
                break;
            case 2:
                img_uni.displayImage("file://" + file, img2);
                break;
            case 3:
                img_uni.displayImage("file://" + file, img3);
                break;

        }

    }

    /**
     * Posts notifyDataSetChanged to the UI thread so the list can be refreshed from any thread.
     */
    private void redraw() {
        final ListNoteAdapter adapter = this;
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

}
