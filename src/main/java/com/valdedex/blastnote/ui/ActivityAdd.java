/*
 * Runs the editor screen for one note. It loads the note named by the launching intent, or creates
 * one through DBHandler on the first add, and shows its content entries in a list backed by
 * ListNoteAddAdapter. A sliding side menu calls onMenuAddClick. Most picks run initAdd so that a
 * note id and database row exist, then start a child activity for result with the id and any
 * above/below placement; onActivityResult then reloads the stored note through loadTempId. Camera,
 * gallery and video results are handled here instead: the media is copied into the app-private
 * "blastnote" directory and a NoteImage or NoteVideo entry is inserted or replaced before the note
 * is written back. Fields such as add_above, add_bellow, idcontent, keep_place, idGenContent and
 * UrlGambar carry state from a launch to its result, and the note is saved on pause and on
 * destroy.
 */
package com.valdedex.blastnote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteList;
import com.valdedex.blastnote.data.note.NoteText;
import com.valdedex.blastnote.data.note.NoteVideo;
import com.valdedex.blastnote.system.Reminder;
import com.valdedex.blastnote.ui.adapter.ListNoteAddAdapter;
import com.valdedex.blastnote.ui.helper.SlideMenuAdd;
import com.valdedex.blastnote.utils.AudioRecorder;
import com.valdedex.blastnote.utils.ConnectionDetector;
import com.valdedex.blastnote.utils.Util;
import com.valdedex.blastnote.utils.ux;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivityAdd extends SlidingFragmentActivity implements SlideMenuAdd.SlideMenuAddClick {

    /**
     * Holds this activity so anonymous listeners can build Toasts and Intents and start
     * activities.
     */
    Activity activity;
    EditText edt_title;
    LinearLayout reqfoc;
    /**
     * The note being edited. It is null until initView loads one from the intent or initAdd
     * creates one, and simpannote skips saving while it is null.
     */
    public Note note;
    /**
     * Ordered entries shown by lv_add; the adapter is built over this list instance. loadTempId
     * swaps in the stored list and then calls initView, so a new adapter wraps the new reference.
     * It is copied into note.Contents before each database write.
     */
    List<ANoteContent> content = new ArrayList<ANoteContent>();
    DBHandler db;
    private SlidingMenu slidingMenu;
    /**
     * For the camera it is the file Uri passed to the capture app as EXTRA_OUTPUT; for the gallery
     * it is the Uri returned in the result data.
     */
    Uri UrlGambar;
    ListNoteAddAdapter lnaa;
    ListView lv_add;
    TextView add_info;
    AudioRecorder audioRecorder;
    ConnectionDetector connectionDetector;

    /** VARIABEL UNTUK MENYIMPAN ORDERAN CONTENT **/
    public boolean add_above = false;
    /**
     * Placement for the next add. add_above inserts before the entry whose id is idcontent and
     * add_bellow inserts after it. The setup methods forward both to child activities, and the
     * image results apply them here.
     */
    public boolean add_bellow = false;
    /**
     * Id of the reference entry for above/below placement; Util.cariIndexContent turns it into a
     * position in content.
     */
    public String idcontent = "";
    // True while a gallery or camera add waits for its picture, which still needs the placement.
    boolean keep_place = false;


    /**
     * Request codes passed to startActivityForResult and dispatched in onActivityResult, so each
     * value must stay distinct. Add codes create a new entry, and replace codes overwrite the
     * entry whose id is idGenContent.
     */
    public static final int CODE_ADD_TEXT = 0;
    public static final int CODE_ADD_CAMERA = 1;
    public static final int CODE_ADD_GALERY = 2;
    public static final int CODE_ADD_AUDIO = 3;
    public static final int CODE_REPLACE_CAMERA = 4;
    public static final int CODE_REPLACE_GALERY = 5;
    public static final int CODE_REPLACE_AUDIO = 6;
    public static final int CODE_ADD_QUOTE = 7;
    public static final int CODE_ADD_LINK = 8;

    public static final int CODE_ADD_VIDEO = 9;
    public static final int CODE_REPLACE_VIDEO = 10;

    public static final int CODE_ADD_LIST = 11;
    public static final int CODE_ADD_LOCATION = 12;
    /**
     * REMINDER and REORDER are started from the toolbar buttons in initView, not from the side
     * menu.
     */
    public static final int REMINDER = 13;
    public static final int CODE_ADD_DODLE = 14;
    public static final int REORDER = 15;

    Bundle extras;
    /**
     * Id of the note in the database. It comes from the intent extra "idnote" or is generated by
     * initAdd, and it is null while no note row exists.
     */
    public String idGen;

    /**
     * Id of the media entry being added or replaced. It also names that entry's file: "foto_" plus
     * the id plus ".jpg" for images, "vid_" plus the id plus ".mp4" for videos.
     */
    public String idGenContent;
    /**
     * Position of idcontent in content, recomputed on each image add result before inserting.
     */
    public int index_content;

    ImageLoader img_uni;

    public static final String PREFS_NAME = "TempGenId";

    //	Allocate memory refrence to show img
    //  Load view for image max post/write
    static int reqWidth = 1280;
    /**
     * Upper bounds handed to calculateInSampleSize by decodeFile; the decoded picture is
     * downsampled by a power of two toward these sizes.
     */
    static int reqHeight = 1280;

    // moves a dragged item to its drop position
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
    {
        @Override
        public void drop(int from, int to)
        {
            if (from != to)
            {
                ANoteContent item = content.get(from);
                content.remove(item);
                content.add(to, item);
                // The adapter is notified on the UI thread, so the list redraws with the new
                // order.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run()
                    {
                        lnaa.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    /**
     * Builds the screen in order: both layouts first so the sliding menu and findViewById have
     * views, then the database and helpers, then the menu settings and the shared image loader,
     * and last initView, which needs db, audioRecorder and img_uni to exist already.
     */
    @Override
    public void onCreate(Bundle savedStateInstance)
    {
        super.onCreate(savedStateInstance);

        // The menu layout sits behind the main form; the menu slides from the left and can be
        // dragged from anywhere on the screen.
        setBehindContentView(R.layout.slidingmenu_add);
        setContentView(R.layout.form_add);

        //connect DB
        activity = this;
        db = new DBHandler(this);
        audioRecorder = new AudioRecorder(this);
        connectionDetector = new ConnectionDetector(this);


        slidingMenu = getSlidingMenu();
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);

        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener()
        {

            @Override
            public void onClosed()
            {
                // Any pending above/below placement is dropped when the menu closes, so a later
                // add appends unless a position is chosen again. A gallery or camera add keeps it
                // until its result has placed the picture.
                if (keep_place)
                    return;
                add_above = false;
                add_bellow = false;
                idcontent = "";
            }
        });

        // Images are cached in memory only, not on disk. The replace results clear this memory
        // cache because a replaced picture keeps the same file name and would otherwise show the
        // old bitmap.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(200)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build();
        // The loader singleton is configured here and handed to the list adapter, which uses it to
        // display the stored pictures.
        img_uni = ImageLoader.getInstance();
        img_uni.init(config);

        initView();

    }

    //menyelamatkan windowsoft input since edituser view
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Hides the soft keyboard when a tap ends outside the EditText that had focus. Focus is
        // read before dispatch so the check concerns the field being edited, and the event is
        // still dispatched first so views receive it normally.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the coordinate frame of the view's bounds.
            // Subtracting the view's screen position gives an offset inside the view, and adding
            // getLeft/getTop moves it into the parent frame. Example: view at screen x 100 with
            // left 20 and a touch at raw x 90 gives x = 10, which is less than 20, so the touch is
            // outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                // Moving focus to the reqfoc layout leaves no EditText focused after the keyboard
                // is hidden.
                reqfoc.requestFocus();
            }
        }
        return ret;
    }

    //View Main
    private void initView()
    {
        // Finds views, wires listeners, loads the note named by the intent, and binds a new
        // adapter over content. loadTempId calls this again after each reload, so every call
        // re-registers the listeners, re-reads the intent extras and rebuilds the adapter over
        // whichever list content points to at that moment.
        reqfoc = (LinearLayout) findViewById(R.id.reqfoc);

        edt_title = (EditText) findViewById(R.id.add_title);
        edt_title.setTypeface(FontManager.getNormal(getApplicationContext()));

        edt_title.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The touch is not consumed (false), so the EditText still handles it after being
                // made focusable.
                edt_title.setFocusableInTouchMode(true);
                return false;
            }

        });
        // The title font is bold while the title has text and normal while it is empty.
        // beforeTextChanged sees the old text and onTextChanged sees the new text, so the latter
        // decides. Example: deleting the last character gives bold in beforeTextChanged (length
        // 1), then normal in onTextChanged (length 0).
        edt_title.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
                if (edt_title.getText().length()>0)
                {
                    edt_title.setTypeface(FontManager.getBold(getApplicationContext()));
                }
                else
                {
                    edt_title.setTypeface(FontManager.getNormal(getApplicationContext()));
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                if (edt_title.getText().length()>0)
                {
                    edt_title.setTypeface(FontManager.getBold(getApplicationContext()));
                }
                else
                {
                    edt_title.setTypeface(FontManager.getNormal(getApplicationContext()));
                }

            }

        });

        add_info = (TextView) findViewById(R.id.add_info);
        add_info.setTypeface(FontManager.getNormal(getApplicationContext()));

        ImageView btn_add_add = (ImageView)findViewById(R.id.btn_add_add);
        btn_add_add.requestFocus();
        // The add button only opens or closes the side menu; the actual add happens in
        // onMenuAddClick.
        btn_add_add.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                slidingMenu.toggle();
            }
        });

        ImageView btn_add_reminder = (ImageView) findViewById(R.id.btn_add_reminder);
        btn_add_reminder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A reminder needs a stored note with at least one entry. The note is saved before
                // launch so the reminder screen reads the current state, and db is closed before
                // handing over; the REMINDER result reloads the note.
                if(idGen==null || content.size() <=0)
                {
                    Toast.makeText(activity,R.string.must_have_content_reminder,Toast.LENGTH_LONG).show();
                }
                else
                {
                    simpannote(false);
                    Intent ii = new Intent(activity,ActivityReminder.class);
                    ii.putExtra("idnote",idGen);
                    db.close();
                    activity.startActivityForResult(ii, REMINDER);
                }
            }
        });

        ImageView btn_add_view = (ImageView) findViewById(R.id.btn_add_view);
        btn_add_view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reordering needs only a note id, not entries. The current state is saved first
                // and the REORDER result reloads the new order from the database.
                if(idGen==null)
                {
                    Toast.makeText(activity,R.string.activity_add_no_content,Toast.LENGTH_LONG).show();
                }
                else
                {
                    simpannote(false);

                    Intent ii = new Intent(activity,ActivityReorder.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("idnote", idGen);
                    ii.putExtras(bundle);
                    db.close();
                    activity.startActivityForResult(ii, REORDER);
                }
            }
        });

        ImageView btn_add_share = (ImageView) findViewById(R.id.btn_add_share);
        btn_add_share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sharing saves the note and then finishes this screen. onPause and onDestroy will
                // run simpannote again afterwards.
                if(idGen==null || content.size() <=0)
                {
                    Toast.makeText(activity,R.string.must_have_content,Toast.LENGTH_LONG).show();
                }
                else
                {
                    simpannote(false);

                    Intent i = new Intent(activity,ActivityShare.class);

                    Bundle b = new Bundle();
                    b.putString("idnote", idGen);
                    i.putExtras(b);
                    startActivity(i);
                    finish();
                }
            }
        });

        extras = getIntent().getExtras();
        if(extras!=null)
        {
            // "idnote" is the extra that opens an existing note; without it idGen stays null until
            // the first add.
            idGen = extras.getString("idnote");
            if(idGen != null)
            {
                // If the lookup throws, the exception is printed and content and the title keep
                // their previous values.
                try {
                    note = db.getNoteByGen(idGen);
                    content = note.Contents;
                    edt_title.setText(note.Title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        lv_add = (ListView) findViewById(R.id.lv_add);
        // The adapter receives the current content list, the database handler, the image loader
        // and the audio recorder, and it renders every entry type.
        lnaa = new ListNoteAddAdapter(activity, content, db, img_uni, audioRecorder);
        lv_add.setAdapter(lnaa);

        // A note with no entries, new or loaded, gets one empty body text entry. initAdd runs
        // before the entry is added, so a new note is stored through addNote while content is
        // still empty.
        if (content.size()==0)
        {
            addTextBody();
        }
    }

    //aks setelah ambil camera
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Branches on the request code. Codes for child editor activities only call loadTempId,
        // which picks up whatever those activities stored under idGen; their result code is not
        // checked. The image and video codes process the returned media here and check for
        // RESULT_OK or RESULT_CANCELED.
        switch (requestCode) {
            case CODE_ADD_TEXT:
                loadTempId();
                break;
            case CODE_ADD_CAMERA:
                // The capture app wrote to UrlGambar. The file is decoded with downsampling,
                // recompressed as JPEG at quality 80, and written to the private directory under
                // idGenContent's name; the capture file is deleted afterwards.
                if (resultCode == Activity.RESULT_OK) {
                    if (UrlGambar != null) {
                        File f = new File(UrlGambar.getPath());
                        // decodeFile returns null when the file cannot be opened or decoded, which
                        // leads to the failure Toast.
                        Bitmap foto = ActivityAdd.decodeFile(f);
                        if(foto != null) {

                            ByteArrayOutputStream blob = new ByteArrayOutputStream();
                            foto.compress(Bitmap.CompressFormat.JPEG, 80, blob);
                            byte[] hasil = blob.toByteArray();

                            try {
                                //simpan image
                                FileOutputStream fos = new FileOutputStream(new File(getDir("blastnote", Context.MODE_PRIVATE), "foto_" + idGenContent + ".jpg"));
                                fos.write(hasil);
                                fos.close();
                                //bind img to db


                                /** MENEMPATKAN PENAMBAHAN CONTENT KE INDEX YANG DI PILIH **/
                                index_content = Util.cariIndexContent(content, idcontent);

                                // Insert relative to the entry picked from the menu: above takes
                                // its index, below takes index + 1, and with neither flag the
                                // image is appended. The flags are cleared once this result is
                                // handled.
                                if (add_above) {
                                    // Example: with content [A,B,C] and idcontent naming B at
                                    // index 1, above inserts at 1 to give [A,new,B,C], and below
                                    // inserts at 2 to give [A,B,new,C].
                                    content.add(index_content, new NoteImage(idGenContent, "foto_" + idGenContent + ".jpg"));
                                } else if (add_bellow) {
                                    content.add(index_content + 1, new NoteImage(idGenContent, "foto_" + idGenContent + ".jpg"));
                                } else {
                                    content.add(new NoteImage(idGenContent, "foto_" + idGenContent + ".jpg"));
                                }

                                // The note must carry the modified list before updateNote, because
                                // the database write reads note.Contents.
                                note.Contents = content;

                                db.updateNote(idGen, note);

                                reDraw();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The capture file is removed whether or not writing the private copy
                            // succeeded, since this line sits outside the try block.
                            f.delete();
                        }
                        else
                            Toast.makeText(activity, R.string.failed_get_picture, Toast.LENGTH_LONG).show();

                        // Reloads from the database, so content becomes the stored list and the
                        // screen is rebuilt.
                        loadTempId();
                    }
                } //ketika di back
                else {
                    try {
                        // On cancel the capture file is looked up through the media store and
                        // deleted; any failure in the lookup or delete is caught and ignored.
                        if (resultCode == Activity.RESULT_CANCELED && getRealPathFromURI(this, UrlGambar) != null) {
                            File f = new File(getRealPathFromURI(this, UrlGambar));
                            f.delete();
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            //ambil gambar dari alamat url
            case CODE_ADD_GALERY:
                //jika sukses
                if (resultCode == Activity.RESULT_OK) {
                    // The picked Uri is resolved to a file path. With no path nothing is added and
                    // no reload happens. Unlike the camera branch, the source picture is left in
                    // place.
                    UrlGambar = data.getData();
                    //conver uri ke path
                    if (getRealPathFromURI(this, UrlGambar) != null) {
                        File f = new File(getRealPathFromURI(this, UrlGambar));
                        Bitmap foto = ActivityAdd.decodeFile(f);
                        if(foto != null) {
                            ByteArrayOutputStream blob = new ByteArrayOutputStream();
                            foto.compress(Bitmap.CompressFormat.JPEG, 80, blob);
                            byte[] hasil = blob.toByteArray();
                            try {
                                //simpan image
                                FileOutputStream fos = new FileOutputStream(new File(getDir("blastnote", Context.MODE_PRIVATE), "foto_" + idGenContent + ".jpg"));
                                fos.write(hasil);
                                fos.close();
                                //bind img to db

                                /** MENEMPATKAN PENAMBAHAN CONTENT KE INDEX YANG DI PILIH **/
                                index_content = Util.cariIndexContent(content, idcontent);

                                // Same placement rule as the camera result: above uses the
                                // reference entry's index, below uses index + 1, and otherwise the
                                // image is appended.
                                if(add_above)
                                    content.add(index_content,new NoteImage(idGenContent,"foto_"+idGenContent+".jpg"));
                                else if(add_bellow)
                                    content.add(index_content+1,new NoteImage(idGenContent,"foto_"+idGenContent+".jpg"));
                                else
                                    content.add(new NoteImage(idGenContent,"foto_"+idGenContent+".jpg"));

                                note.Contents = content;

                                db.updateNote(idGen, note);

                                reDraw();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else
                            Toast.makeText(activity,R.string.failed_get_picture,Toast.LENGTH_LONG).show();

                        loadTempId();
                    }
                }

                break;
            //untuk request audio
            case CODE_ADD_AUDIO:
                loadTempId();
                break;
            // replace img
            case CODE_REPLACE_CAMERA:
                // Replaces an existing picture. For replace codes, setupCameraPick keeps the
                // current idGenContent, so that field must already name the entry being replaced.
                if (resultCode == Activity.RESULT_OK) {
                    if (UrlGambar != null) {
                        File f = new File(UrlGambar.getPath());
                        Bitmap foto = ActivityAdd.decodeFile(f);
                        if(foto != null) {
                            // The old picture is deleted once the new one is decoded, so the fixed
                            // file name can be written again.
                            File oldPic = new File(getDir("blastnote", Context.MODE_PRIVATE), "foto_" + idGenContent + ".jpg");
                            oldPic.delete();
                            ByteArrayOutputStream blob = new ByteArrayOutputStream();
                            foto.compress(Bitmap.CompressFormat.JPEG, 80, blob);
                            byte[] hasil = blob.toByteArray();

                            try {
                                //simpan image
                                FileOutputStream fos = new FileOutputStream(new File(getDir("blastnote", Context.MODE_PRIVATE), "foto_" + idGenContent + ".jpg"));
                                fos.write(hasil);
                                fos.close();
                                //bind img to db

                                replaceContent(idGenContent, new NoteImage(idGenContent, "foto_" + idGenContent + ".jpg"));
                                note.Contents = content;
                                db.updateNote(idGen, note);

                                // The file name does not change on replace, so the in-memory cache
                                // is cleared before redrawing.
                                img_uni.clearMemoryCache();
                                reDraw();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            f.delete();
                        }
                        else
                            Toast.makeText(activity,R.string.failed_get_picture,Toast.LENGTH_LONG).show();

                        loadTempId();
                    }
                } //ketika di back
                else {
                    // On cancel, a failed lookup or a null path makes the File constructor or the
                    // delete throw, and the exception is swallowed.
                    if (resultCode == Activity.RESULT_CANCELED) {
                        try {
                            File f = new File(getRealPathFromURI(this, UrlGambar));
                            f.delete();
                        } catch(Exception e){}
                    }
                }
                break;
            //ambil gambar dari alamat url
            case CODE_REPLACE_GALERY:
                //jika sukses
                if (resultCode == Activity.RESULT_OK) {
                    // Gallery replace follows the gallery add steps, but it deletes the old
                    // private file and overwrites the matching entry instead of inserting a new
                    // one.
                    UrlGambar = data.getData();
                    //conver uri ke path
                    if (getRealPathFromURI(this, UrlGambar) != null) {
                        File f = new File(getRealPathFromURI(this, UrlGambar));
                        Bitmap foto = ActivityAdd.decodeFile(f);
                        if(foto != null) {
                            File oldPic = new File(getDir("blastnote", Context.MODE_PRIVATE), "foto_" + idGenContent + ".jpg");
                            oldPic.delete();
                            ByteArrayOutputStream blob = new ByteArrayOutputStream();
                            foto.compress(Bitmap.CompressFormat.JPEG, 80, blob);
                            byte[] hasil = blob.toByteArray();

                            try {
                                //simpan image
                                FileOutputStream fos = new FileOutputStream(new File(getDir("blastnote", Context.MODE_PRIVATE), "foto_" + idGenContent + ".jpg"));
                                fos.write(hasil);
                                fos.close();
                                //bind img to db

                                replaceContent(idGenContent, new NoteImage(idGenContent, "foto_" + idGenContent + ".jpg"));
                                note.Contents = content;
                                db.updateNote(idGen, note);

                                img_uni.clearMemoryCache();
                                reDraw();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else
                            Toast.makeText(activity,R.string.failed_get_picture,Toast.LENGTH_LONG).show();

                        loadTempId();
                    }
                }
                break;
            case CODE_REPLACE_AUDIO:
                loadTempId();
                break;
            case CODE_ADD_QUOTE:
                loadTempId();
                break;
            case CODE_ADD_LINK:
                loadTempId();
                break;
            case CODE_ADD_VIDEO:

                // The video entry is stored first. The recording is then copied into the private
                // directory as "vid_" plus idGenContent plus ".mp4", and the source recording is
                // deleted.
                if (resultCode == Activity.RESULT_OK) {

                    Uri videoUri = data.getData();

                    String pathvid = getRealPathFromURI(this,videoUri);

                    //untuk mendaratkan ke files
                    if(pathvid!=null)
                    {
                        try
                        {
                            // Videos are always appended; add_above and add_bellow are not
                            // consulted here.
                            content.add(new NoteVideo(idGenContent, "vid_"+idGenContent+".mp4"));

                            note.Contents = content;

                            db.updateNote(idGen, note);

                            writeVideoToFile(pathvid,"vid_"+idGenContent+".mp4");

                            File f = new File(pathvid);
                            f.delete();

                            reDraw();

                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }


                }
                //failed
                else if (resultCode == Activity.RESULT_CANCELED && data != null)
                {
                    Uri videoUri = data.getData();
                    if(videoUri!=null)
                    {
                        String pathvid = getRealPathFromURI(this,videoUri);
                        File f = new File(pathvid);
                        f.delete();
                    }
                }
                break;
            case CODE_REPLACE_VIDEO:
                if (resultCode == Activity.RESULT_OK) {

                    Uri videoUri = data.getData();

                    String pathvid = getRealPathFromURI(this,videoUri);

                    //untuk mendaratkan ke files
                    if(pathvid!=null)
                    {
                        try
                        {
                            // Replaces the entry whose id is idGenContent, then overwrites the
                            // stored video file with the new recording under the same name.
                            replaceContent(idGenContent, new NoteVideo(idGenContent, "vid_"+idGenContent+".mp4"));

                            note.Contents = content;
                            db.updateNote(idGen, note);

                            writeVideoToFile(pathvid,"vid_"+idGenContent+".mp4");

                            File f = new File(pathvid);
                            f.delete();

                            reDraw();
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
                //failed
                else if (resultCode == Activity.RESULT_CANCELED && data != null)
                {
                    Uri videoUri = data.getData();
                    if(videoUri!=null)
                    {
                        String pathvid = getRealPathFromURI(this,videoUri);

                        File f = new File(pathvid);
                        f.delete();
                    }
                }
                break;
            case CODE_ADD_LIST:
                loadTempId();
                break;
            case CODE_ADD_LOCATION:
                loadTempId();
                break;
            case REMINDER:
                loadTempId();
                break;
            case CODE_ADD_DODLE:
                loadTempId();
                break;
            case REORDER:
                loadTempId();
                break;
        }
        // After a camera or gallery add, with any result code, the placement is cleared and
        // keep_place is released so the menu's close listener resumes clearing the flags.
        if (requestCode == CODE_ADD_CAMERA || requestCode == CODE_ADD_GALERY)
        {
            keep_place = false;
            add_above = false;
            add_bellow = false;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void writeVideoToFile(String path, String namafile) {
        try {
            try {
                // Any existing file with this name is removed first; a failure there is ignored
                // and the copy still runs.
                File ff = new File(activity.getDir("blastnote", Context.MODE_PRIVATE), namafile);
                ff.delete();
            } catch (Exception e) {
            }


            FileInputStream fis = new FileInputStream(path);

            File tmpFile = new File(activity.getDir("blastnote", Context.MODE_PRIVATE), namafile);

            FileOutputStream fos = new FileOutputStream(tmpFile);

            byte[] buf = new byte[1024];
            int len;

            // Copies in 1 KB chunks until read reports no more bytes.
            while( (len = fis.read(buf)) > 0){
                fos.write(buf, 0, len);
            }

            fis.close();
            fos.close();
        } catch (IOException e) {

        }
    }

    //menggati konten di list view
    public void replaceContent(String idGentemp, ANoteContent ni) {

        // Scans content for the first NoteImage whose Id equals idGentemp and puts ni at that
        // index, keeping the order. Entries of other types are skipped, and with no match the list
        // is unchanged.
        for(int i=0;i<content.size();i++)
        {
            if(content.get(i) instanceof NoteImage)
            {
                if(((NoteImage)content.get(i)).Id.equals(idGentemp))
                {
                    content.set(i,ni);
                    break;
                }
            }
            else if(content.get(i) instanceof NoteText)
            {

            }
        }
    }

    //tutup aplikasi
    @Override
    protected void onDestroy() {
        // Final save: simpannote(true) writes a note that has entries and deletes a stored note
        // left with none.
        simpannote(true);



        super.onDestroy();
    }

    /**
     * With close true, a note with entries gets its title, date and contents written and audio
     * playback stopped, and a note with no entries is deleted by idGen. With close false, a save
     * happens only when the note exists and has entries, and nothing is ever deleted. Both paths
     * pass each NoteList's Items through ListNoteAddAdapter.sharingList before writing. An empty
     * title is replaced by a fixed fallback title.
     */
    public void simpannote(boolean close) {
        if(close)
        {
            if(note != null)
            {
                if (content.size() > 0)
                {

                    String judul;
                    if(edt_title.getText().toString().length() == 0)
                        judul = "无标题";
                    else
                        judul = edt_title.getText().toString();

                    note.Title = judul;
                    note.Date = db.getNowDate();
                    note.Contents = content;
                    for(ANoteContent anote : note.Contents)
                    {
                        if(anote instanceof NoteList)
                        {
                            ((NoteList) anote).Items = ListNoteAddAdapter.sharingList(((NoteList) anote).Items);
                        }
                    }

                    try {
                        db.updateNote(idGen, note);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }

                    try {
                        // Playback started from the list is stopped on save; any exception from
                        // the recorder is ignored.
                        if (audioRecorder.isPlay()){
                            audioRecorder.stopPlaying();
                        }
                    }catch(Exception e) {

                    }
                }
                else
                {
                    // Only a note that already has an id is deleted; one never stored has nothing
                    // to remove.
                    if(idGen!=null)
                    {
                        db.deleteNote(idGen);
                    }
                }
            }
        }
        else
        {
            // The non-closing save never deletes, so an empty note survives a pause and is removed
            // only on destroy.
            if(note != null && content.size() > 0)
            {
                String judul;
                if(edt_title.getText().toString().length() == 0)
                    judul = "无标题";
                else
                    judul = edt_title.getText().toString();

                note.Title = judul;
                note.Date = db.getNowDate();
                note.Contents = content;
                for(ANoteContent anote : note.Contents)
                {
                    if(anote instanceof NoteList)
                    {
                        ((NoteList) anote).Items = ListNoteAddAdapter.sharingList(((NoteList) anote).Items);
                    }
                }

                try {
                    db.updateNote(idGen, note);
                }
                catch(Exception e){
                    e.printStackTrace();
                }

                try {
                    if (audioRecorder.isPlay()) {
                        audioRecorder.stopPlaying();
                    }
                }catch(Exception e){

                }

            }
        }

    }

    //load temp id
    //load ulang
    private void loadTempId()
    {
        // Reloads the note from the database, rebuilds the view so content and the adapter use the
        // stored list, and scrolls to the last entry. It does nothing while idGen is null.
        if(idGen != null)
        {
            try
            {
                note = db.getNoteByGen(idGen);
                content = note.Contents;

                initView();
                reDraw();
                // initView adds a text entry when the list is empty, so content.size() - 1 is at
                // least 0 here.
                lv_add.setSelection(content.size()-1);

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //refrez data layar
    private void reDraw() {
        // Posts the adapter notification to the UI thread, so callers on any thread can trigger a
        // redraw.
        runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                lnaa.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Each time the options menu is prepared, the side menu is toggled open or closed.
        slidingMenu.toggle();
        return super.onPrepareOptionsMenu(menu);
    }

    //Initial Add Text to DB
    private void initAdd()
    {
        //id is new
        if(idGen == null)
        {
            // Makes sure a note exists before any add: idGen is generated if missing, a new Note
            // is inserted if note is null, and with entries present the title and date are
            // written. Every setup method calls this first, so child activities always get a
            // usable idgen.
            idGen = db.generateID();
        }
        String judul;
        //note is new
        if(note == null)
        {
            if(edt_title.getText().toString().length() == 0)
                judul = "No Title";
            else
                judul = edt_title.getText().toString();

            // The new Note is built over the content list with placeholder values for its
            // remaining fields, and addNote stores it under idGen.
            note = new Note(idGen,judul,db.getNowDate(),0,content,"0001-01-01T00:00:00.0000000+00:00",new Reminder("0001-01-01T00:00:00.0000000+00:00",-1));
            db.addNote(idGen, note);
        }
        if (content.size() > 0)
        {
            if(edt_title.getText().toString().length() == 0)
                judul = "无标题";
            else
                judul = edt_title.getText().toString();

            note.Title = judul;
            note.Date = db.getNowDate();
            try {
                db.updateNote(idGen, note);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupListInput() {
        // Starts the list editor with the note id. When a placement flag is set, it also sends
        // that flag with idcontent; if both flags are set, both are sent.
        initAdd();

        Intent i = new Intent(activity, ActivityAddList.class);
        Bundle b = new Bundle();
        b.putString("idgen", idGen);

        if(add_bellow)
        {
            b.putBoolean("add_bellow",true);
            b.putString("idcontent", idcontent);
        }

        if(add_above)
        {
            b.putBoolean("add_above",true);
            b.putString("idcontent",idcontent);
        }

        i.putExtras(b);
        ActivityAdd.this.startActivityForResult(i, ActivityAdd.CODE_ADD_LIST);
    }

    private void setupDoodle()
    {
        initAdd();

        // The doodle editor gets the same idgen and placement extras and returns through
        // CODE_ADD_DODLE, which reloads the note.
        Intent i = new Intent(activity, ActivityAddDoodle.class);

        Bundle b = new Bundle();
        b.putString("idgen", idGen);

        if(add_bellow)
        {
            b.putBoolean("add_bellow",true);
            b.putString("idcontent", idcontent);
        }

        if(add_above)
        {
            b.putBoolean("add_above", true);
            b.putString("idcontent", idcontent);
        }

        i.putExtras(b);
        ActivityAdd.this.startActivityForResult(i, CODE_ADD_DODLE);
    }

    private void setupTextInput()
    {
        initAdd();
        // The text editor receives the note id and placement, and its result only reloads the
        // stored note.
        Intent i = new Intent(activity, ActivityAddText.class);
        Bundle b = new Bundle();
        b.putString("idgen", idGen);

        if(add_bellow)
        {
            b.putBoolean("add_bellow",true);
            b.putString("idcontent",idcontent);
        }
        if(add_above)
        {
            b.putBoolean("add_above",true);
            b.putString("idcontent",idcontent);
        }
        i.putExtras(b);
        ActivityAdd.this.startActivityForResult(i, CODE_ADD_TEXT);
    }

    private void addTextTitle()
    {
        // Adds a title-style text entry directly, without a child activity. It is appended
        // regardless of placement and stored by the next save.
        initAdd();
        content.add(new NoteText(db.generateIDContent(),"", null));
        lnaa.notifyDataSetChanged();
        lv_add.setSelection(lnaa.getCount()-1);
    }
    private void addTextBody()
    {
        initAdd();
        // Body-style entry: the two text arguments are the reverse of the title entry, one null
        // and one empty.
        content.add(new NoteText(db.generateIDContent(), null, ""));
        lnaa.notifyDataSetChanged();
        lv_add.setSelection(lnaa.getCount()-1);
    }

    private void setupLocationInput()
    {
        initAdd();
        // Location input shares the extras layout of the other editors; onMenuAddClick reaches it
        // only when a connection is present.
        Intent i = new Intent(activity, ActivityAddLocation.class);
        Bundle b = new Bundle();
        b.putString("idgen", idGen);

        if(add_bellow)
        {
            b.putBoolean("add_bellow",true);
            b.putString("idcontent",idcontent);
        }
        if(add_above)
        {
            b.putBoolean("add_above",true);
            b.putString("idcontent",idcontent);
        }

        i.putExtras(b);
        ActivityAdd.this.startActivityForResult(i, ActivityAdd.CODE_ADD_LOCATION);
    }

    private void setupQuoteInput()
    {
        initAdd();

        // The quote editor gets the note id and placement, and CODE_ADD_QUOTE reloads on return.
        Intent i = new Intent(activity, ActivityAddQuote.class);
        Bundle b = new Bundle();
        b.putString("idgen", idGen);

        if(add_bellow)
        {
            b.putBoolean("add_bellow",true);
            b.putString("idcontent", idcontent);
        }
        if(add_above)
        {
            b.putBoolean("add_above",true);
            b.putString("idcontent",idcontent);
        }

        i.putExtras(b);
        ActivityAdd.this.startActivityForResult(i, ActivityAdd.CODE_ADD_QUOTE);
    }

    private void setupLinkInput()
    {
        initAdd();

        // The link editor gets the note id and placement, and CODE_ADD_LINK reloads on return.
        Intent i = new Intent(activity, ActivityAddLink.class);
        Bundle b = new Bundle();
        b.putString("idgen", idGen);

        if(add_bellow)
        {
            b.putBoolean("add_bellow",true);
            b.putString("idcontent",idcontent);
        }
        if(add_above)
        {
            b.putBoolean("add_above",true);
            b.putString("idcontent",idcontent);
        }

        i.putExtras(b);
        ActivityAdd.this.startActivityForResult(i, ActivityAdd.CODE_ADD_LINK);
    }

    //panggil kamera
    public void setupCameraPick(int CODE) {
        //membuat new temp id
        initAdd();
        // The capture file goes to the external "blastnote" directory, named after the note id,
        // not the entry id. Captures for one note therefore reuse one path, which the result
        // handler deletes after copying.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        //kustom alamat file storage
        File file = new File(getExternalpath(),"foto_" + idGen + ".jpg");
        UrlGambar = Uri.fromFile(file);

        try {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, UrlGambar);
            startActivityForResult(intent, CODE);
            // keep_place is set only when the launch did not throw, and only for an add, so the
            // menu closing right after does not clear the placement before the picture arrives.
            keep_place = CODE == CODE_ADD_CAMERA;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(CODE == CODE_ADD_CAMERA)
        {
            // A new entry id is generated only for an add; a replace keeps the idGenContent
            // already set.
            idGenContent = db.generateIDContent();
        }
    }

    //panggil video
    public void setupVideoRec(int CODE) {
        initAdd();
        // Records with a 5 second duration limit and high quality (EXTRA_VIDEO_QUALITY 1). No
        // output Uri is given, so the result Uri points to wherever the recorder stored the file.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 5);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        try {
            startActivityForResult(intent, CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(CODE == CODE_ADD_VIDEO)
        {
            // As with the camera, only an add gets a fresh entry id.
            idGenContent = db.generateIDContent();
        }

    }

    public void setupGaleryPick(int CODE) {
        initAdd();
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Offers a chooser over apps that return an image through ACTION_GET_CONTENT; the picked
        // Uri comes back in the result data.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_galery_option)),CODE);
        if(CODE == CODE_ADD_GALERY)
        {
            // An add keeps its placement until the result and gets a fresh entry id; a replace
            // reuses idGenContent.
            keep_place = true;
            idGenContent = db.generateIDContent();
        }
    }

    //tambah audio
    private void setupAudioInput() {
        initAdd();

        // The audio recorder screen gets the note id and placement, and CODE_ADD_AUDIO reloads the
        // note on return.
        Intent i = new Intent(activity, ActivityAddAudio.class);
        Bundle b = new Bundle();
        b.putString("idgen", idGen);

        if(add_bellow)
        {
            b.putBoolean("add_bellow",true);
            b.putString("idcontent",idcontent);
        }

        if(add_above)
        {
            b.putBoolean("add_above",true);
            b.putString("idcontent",idcontent);
        }

        i.putExtras(b);
        ActivityAdd.this.startActivityForResult(i, CODE_ADD_AUDIO);
    }

    // Get realpath from URI
    public static String getRealPathFromURI(Activity context, Uri contentUri)
    {

        // Resolves a content Uri to a file path by reading the DATA column. Newer platforms use a
        // CursorLoader run synchronously on the caller's thread; older ones, up to GINGERBREAD_MR1
        // before CursorLoader existed, use managedQuery.
        String[] proj = { MediaStore.Images.Media.DATA };
        @SuppressWarnings("deprecation")
        Cursor cursor ;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
            cursor = loader.loadInBackground();

        } else {
            cursor = context.managedQuery(contentUri, proj, null, null, null);
        }
        // A provider with no DATA column gives no path (null). Only the first row is read, so the
        // URI is expected to name a single item.
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0)
            return null;
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    // get external dir path
    public String getExternalpath ()
    {
        // Creates the external "blastnote" directory when missing. The mkdirs result is not
        // checked, so the path is returned either way.
        File dir = new File(Environment.getExternalStorageDirectory() , "blastnote");
        dir.mkdirs();
        return  dir.getPath();
    }

    // Imgdecode max 1280 pixel
    public static Bitmap decodeFile(File file) {
        Bitmap bitmap = null;
        try {
            //Decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass: with inJustDecodeBounds set, only outWidth and outHeight are read and no
            // pixels are allocated. A new stream is opened for the second pass because the first
            // pass consumed this one.
            options.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, options);
            }

            // Calc inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            options.inJustDecodeBounds = false;
            try (FileInputStream in = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when the file is missing (the IOException is caught) or when the data cannot be
        // decoded.
        return bitmap;
    }

    // small image 640pixel
    public static Bitmap decodeFileSmall(File file) {
        // Same two-pass decode as decodeFile but bounded to 640 by 640 for smaller previews.
        Bitmap bitmap = null;
        try {

            //decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, options);
            }

            // Calc inSampleSize
            options.inSampleSize = calculateInSampleSize(options, 640, 640);

            options.inJustDecodeBounds = false;

            try (FileInputStream in = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calc ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calc biggest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (((halfHeight) / inSampleSize) > reqHeight
                    && ((halfWidth) / inSampleSize) > reqWidth)
            {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public void updateNote() {
        // Writes title, date and contents without processing NoteList items or stopping audio.
        // note must be non-null whenever content has entries.
        if(content.size() > 0)
        {
            String judul;
            if(edt_title.getText().toString().length() == 0)
                judul = "无标题";
            else
                judul = edt_title.getText().toString();

            note.Title = judul;
            note.Date = db.getNowDate();
            note.Contents = content;

            try {
                db.updateNote(idGen, note);

            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void closeDrawer() {
        // Closes the side menu only if it is showing, since toggle would otherwise open it.
        if (slidingMenu.isMenuShowing())
            slidingMenu.toggle();
    }

    public void setupUI(View view)
    {
        // Set up touch listener for non-image views to hide keyboard.
        if(!(view instanceof ImageView)) {
            view.setOnTouchListener(new View.OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ux.hideSoftKeyboard(ActivityAdd.this);
                    return false;
                }

            });


        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recurses through every child, so a single call on the root covers the whole tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    @Override
    public void onMenuAddClick(int pos) {
        // Maps menu positions 1 to 9 to text, gallery, camera, list, link, doodle, audio, location
        // and quote; other positions do nothing. All but the list case close db before launching,
        // and the drawer is closed after the launch so the placement flags are already read.
        switch(pos)
        {
            case 1:
                db.close();
                setupTextInput();
                closeDrawer();
                break;
            case 2:
                db.close();
                setupGaleryPick(CODE_ADD_GALERY);
                closeDrawer();
                break;
            case 3:
                db.close();
                setupCameraPick(CODE_ADD_CAMERA);
                closeDrawer();
                break;
            case 4:
                setupListInput();
                closeDrawer();
                break;
            case 5:
                db.close();
                setupLinkInput();
                closeDrawer();
                break;
            case 6:
                db.close();
                setupDoodle();
                closeDrawer();
                break;
            case 7:
                db.close();
                setupAudioInput();
                closeDrawer();
                break;
            case 8:
                db.close();
                // Location input starts only with a network connection; otherwise a Toast is shown
                // and the drawer still closes.
                if(connectionDetector.isConnectingToInternet()) {
                    setupLocationInput();
                }
                else
                    Toast.makeText(activity, R.string.required_internet, Toast.LENGTH_LONG).show();
                closeDrawer();

                break;
            case 9:
                db.close();
                setupQuoteInput();
                closeDrawer();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Non-destructive save on every pause, so child activities started for result read the
        // current note from the database.
        simpannote(false);
        super.onPause();
    }

}
