/*
 * Shows the user's notes from DBHandler as a list or a grid. A long press starts a contextual
 * action mode in which notes can be picked to edit, share, copy a link for, or delete, and a
 * search field runs a delayed search in the background. The list data of NoteMulticheck wrappers
 * is the shared state. It is refilled from the database on resume, on search and after a bulk
 * delete, and the ListNoteAdapter draws from it, so each change ends with notifyDataSetChanged.
 * mMode and multiselectmode together mark selection mode: a long press sets both, and
 * onDestroyActionMode clears both along with every selection flag.
 */
package com.valdedex.blastnote.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FakeOptionMenu;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.brixzen.SetupAction;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.ListMode;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteAudio;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteMulticheck;
import com.valdedex.blastnote.data.note.NoteVideo;
import com.valdedex.blastnote.menu.context.IconContextMenu;
import com.valdedex.blastnote.ui.ActivityAdd;
import com.valdedex.blastnote.ui.ActivityMain;
import com.valdedex.blastnote.ui.ActivityShare;
import com.valdedex.blastnote.ui.ActivityTemplate;
import com.valdedex.blastnote.ui.adapter.ListNoteAdapter;
import com.valdedex.blastnote.utils.ConnectionDetector;
import com.valdedex.blastnote.utils.Util;
import com.valdedex.blastnote.utils.request.HttpGetView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentMain extends SherlockFragment implements ActionMode.Callback, FakeOptionMenu.MenuListener {

    /**
     * Created in onCreate from the host context; all note queries, link lookups and deletions in
     * this fragment go through it.
     */
    DBHandler db;
    /**
     * Position i in data is position i in the adapter, and the click handlers index it directly
     * with the clicked position. onCreate replaces it with a fresh list, so this initial value
     * only covers the time before onCreate.
     */
    List<NoteMulticheck> data = new ArrayList<NoteMulticheck>();
    ListNoteAdapter adapterListNote;
    GridView gr_main;
    ListView lv_main;
    /**
     * Non-null only while an action mode started by a long press is showing; onDestroyActionMode
     * sets it back to null, which lets the next long press start a new one.
     */
    ActionMode mMode;
    /**
     * Set by the two-argument constructor and set again in onCreate from getActivity, so it also
     * holds the host after the system re-creates the fragment. The casts to ActivityMain rely on
     * the host being that class.
     */
    Context activity;

    /**
     * Read from the arguments in onCreate; it picks the action bar title and leaves the options
     * menu empty.
     */
    public boolean searchmode = false;
    /**
     * True from a long press until the action mode ends. While it is true, a tap toggles a note's
     * selection instead of opening it, and options items are not handled.
     */
    public boolean multiselectmode = false;

    TextView textinfo;
    /**
     * Loaded from Util in onCreateView and flipped and saved by onMenuClick; it decides which of
     * gr_main and lv_main is shown.
     */
    public ListMode listMode = ListMode.List;

    // Quick Search MENU
    EditText edt_search;
    ImageView btn_search;
    /**
     * Keeps more than one countdown thread from starting: beforeTextChanged starts one only while
     * this is true, and the thread sets it back to true once it has run its search.
     */
    boolean firstediting = true;
    /**
     * Countdown in 100 ms ticks, shared by the text watcher and the search thread. Each change to
     * the text resets it to 5, so the search runs about 500 ms after the last key. Example: keys
     * at 0 and 300 ms reset it twice, and the search runs near 800 ms.
     */
    int editingdelay = 5;

    IconContextMenu cmmain;
    /**
     * Queried in onResume to decide whether HttpGetView is started.
     */
    ConnectionDetector connectionDetector;

    /**
     * Opens ActivityAdd for the note at pos by passing its Id under "idnote", then ends the action
     * mode. mMode must be non-null, which holds when this is reached from onActionItemClicked.
     */
    public void editNote(int pos) {
        Intent ii = new Intent(activity,
                ActivityAdd.class);

        Bundle bundle = new Bundle();
        bundle.putString("idnote", data.get(pos).note.Id);
        ii.putExtras(bundle);
        // The database is closed before the editor starts; a plain tap on an item does the same.
        db.close();
        activity.startActivity(ii);
        mMode.finish();
    }

    /**
     * Asks for confirmation, then removes the note at pos. Its image, audio and video files in the
     * app's private "blastnote" directory go first, then its database row, then its entry in data.
     * pos is captured when the dialog opens, so data must not be reordered while the dialog is
     * showing.
     */
    public void deleteNoteSingle(final int pos) {
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("删除笔记").setMessage("确定删除？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Note note = null;
                        try {
                            // The note is loaded again by Id to read its Contents, whose media
                            // entries name the files to delete.
                            note = db.getNoteByGen(data.get(pos).note.Id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        List<ANoteContent> content = note.Contents;
                        // The subclass of each content item decides which field holds its file
                        // name; content of any other type has no file here and is skipped.
                        for (int ii = 0; ii < content.size(); ii++) {
                            if (content.get(ii) instanceof NoteImage) {
                                File f = new File(activity.getDir("blastnote", Context.MODE_PRIVATE), ((NoteImage) content.get(ii)).ImageName);
                                f.delete();
                            } else if (content.get(ii) instanceof NoteAudio) {
                                File f = new File(activity.getDir("blastnote", Context.MODE_PRIVATE), ((NoteAudio) content.get(ii)).filename);
                                f.delete();
                            } else if (content.get(ii) instanceof NoteVideo) {
                                File f = new File(activity.getDir("blastnote", Context.MODE_PRIVATE), ((NoteVideo) content.get(ii)).filename);
                                f.delete();
                            }
                        }

                        db.deleteNote(data.get(pos).note.Id);
                        // Removing the entry at the same pos keeps data in step with the database
                        // without reloading every note.
                        data.remove(pos);
                        ((ActivityMain) activity).runOnUiThread(new Runnable() {
                            public void run() {
                                adapterListNote.notifyDataSetChanged();
                            }
                        });
                        // Ending the action mode runs onDestroyActionMode, which clears the
                        // remaining selection flags and leaves selection mode.
                        mMode.finish();
                    }
                })
                .setNegativeButton("不", null)
                .show();
    }

    /**
     * Does the same confirmation and per-note file cleanup as deleteNoteSingle, but for each entry
     * whose selected flag is set. Entries are not removed from data inside the for-each loop,
     * which would break its iterator. Rows are deleted from the database there, and data is
     * rebuilt afterwards.
     */
    public void deleteNoteBanyak() {
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("删除笔记").setMessage("确定删除？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        for (NoteMulticheck noteMulticheck : data) {
                            if (noteMulticheck.selected) {
                                Note note = null;
                                try {
                                    note = db.getNoteByGen(noteMulticheck.note.Id);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                List<ANoteContent> content = note.Contents;
                                for (int ii = 0; ii < content.size(); ii++) {
                                    if (content.get(ii) instanceof NoteImage) {
                                        File f = new File(activity.getDir("blastnote", Context.MODE_PRIVATE), ((NoteImage) content.get(ii)).ImageName);
                                        f.delete();
                                    } else if (content.get(ii) instanceof NoteAudio) {
                                        File f = new File(activity.getDir("blastnote", Context.MODE_PRIVATE), ((NoteAudio) content.get(ii)).filename);
                                        f.delete();
                                    } else if (content.get(ii) instanceof NoteVideo) {
                                        File f = new File(activity.getDir("blastnote", Context.MODE_PRIVATE), ((NoteVideo) content.get(ii)).filename);
                                        f.delete();
                                    }
                                }

                                db.deleteNote(noteMulticheck.note.Id);
                            }
                        }
                        // Rebuilding from the database drops the deleted notes and leaves none
                        // selected. Example: five notes with the second and fourth selected leave
                        // three, all unselected.
                        List<Note> temp = db.getAllNote();
                        data.clear();
                        for (int ii = 0; ii < temp.size(); ii++) {
                            data.add(new NoteMulticheck(temp.get(ii), false));
                        }
                        getSherlockActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                adapterListNote.notifyDataSetChanged();
                            }
                        });
                        mMode.finish();
                    }
                })
                .setNegativeButton("不", null)
                .show();
    }

    /**
     * Hands the note Id to ActivityShare under the same "idnote" key that ActivityAdd uses, then
     * ends the action mode.
     */
    public void shareNote(int pos) {
        Intent i = new Intent(activity, ActivityShare.class);
        Bundle b = new Bundle();
        b.putString("idnote", data.get(pos).note.Id);
        i.putExtras(b);
        startActivity(i);
        mMode.finish();
    }

    @SuppressWarnings("deprecation")
    public void copyNote(int pos) {
        if (db.isNoteLink(data.get(pos).note.Id)) {
            // Below Honeycomb only the older android.text.ClipboardManager exists. From Honeycomb
            // on, the content ClipboardManager takes a labelled ClipData, which is why the
            // deprecation warning is suppressed.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                        activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText("http://notes.example/note.php?link=" +
                        db.getNoteLink(data.get(pos).note.Id));
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                        activity.getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData
                        .newPlainText("Copied Link",
                                "http://notes.example/note.php?link=" + db.getNoteLink(data.get(pos).note.Id));
                clipboard.setPrimaryClip(clip);
            }
            Toast.makeText(activity, R.string.copied_clipboard, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, R.string.share_get_link, Toast.LENGTH_LONG).show();
        }
        mMode.finish();
    }

    /**
     * Reloads every note but keeps selection by position: new entry i is selected if old entry i
     * was. Example: three old entries with index 1 selected and four reloaded notes leave index 1
     * selected, and index 3 unselected because it had no old entry. The flag follows the position,
     * not the note.
     */
    public void initReView() {
        List<Note> temp = db.getAllNote();

        if (temp.size() == 0) {
            textinfo.setText(R.string.loonely_note);
            textinfo.setVisibility(View.VISIBLE);
        } else {
            textinfo.setVisibility(View.INVISIBLE);
        }
        // The old entries are copied first because data is cleared next, and their flags are read
        // while it is refilled.
        List<NoteMulticheck> temp_check = new ArrayList<NoteMulticheck>();
        temp_check.addAll(data);
        data.clear();



        for (int i = 0; i < temp.size(); i++) {
            data.add(new NoteMulticheck(temp.get(i), i < temp_check.size() && temp_check.get(i).selected));
        }

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                adapterListNote.notifyDataSetChanged();
            }
        });

    }

    /**
     * Called from onResume with the fragment's root view. It reloads all notes unselected and
     * updates the empty-list message. The first call creates the adapter over data and binds the
     * views through changeListMode. Later calls only notify, because the adapter already draws
     * from this same list.
     */
    public void initView(View view) {
        List<Note> temp = db.getAllNote();
        data.clear();


        textinfo = (TextView) view.findViewById(R.id.main_info);
        textinfo.setTypeface(FontManager.getNormal(getSherlockActivity()));
        if (temp.size() == 0) {
            textinfo.setText(R.string.loonely_note);
            textinfo.setVisibility(View.VISIBLE);
        } else {
            textinfo.setVisibility(View.GONE);
        }

        for (Note note : temp) {
            data.add(new NoteMulticheck(note, false));
        }

        // Null only on the first call for this fragment instance, so views and listeners are bound
        // once here; later rebinding happens in onMenuClick or when a search replaces the adapter.
        if (null == adapterListNote) {
            adapterListNote = new ListNoteAdapter(FragmentMain.this, data, db);
            gr_main = (GridView) view.findViewById(R.id.gr_note);
            lv_main = (ListView) view.findViewById(R.id.lv_note);

            changeListMode();

        } else {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    adapterListNote.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Shows the view that matches listMode, hides the other, attaches the shared adapter to it and
     * installs the tap and long-press handlers. Both branches behave the same and differ only in
     * the view. Called from initView the first time and from onMenuClick after each toggle.
     */
    private void changeListMode() {
        if (listMode.equals(ListMode.Grid)) {
            gr_main.setVisibility(View.VISIBLE);
            lv_main.setVisibility(View.GONE);
            gr_main.setAdapter(adapterListNote);

            // setChoiceMode is available on GridView only from Honeycomb, hence the version check.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
                gr_main.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);

            gr_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

                    // In selection mode a tap flips the tapped note's flag, then rebuilds the
                    // action menu from the new count.
                    if (multiselectmode) {
                        if (data.get(i).selected) {
                            data.get(i).selected = false;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    adapterListNote.notifyDataSetChanged();
                                }
                            });
                        } else {
                            data.get(i).selected = true;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    adapterListNote.notifyDataSetChanged();
                                }
                            });
                        }
                        // Zero selected ends the mode, one gets the contextual_main_satu menu and
                        // more get contextual_main. Example: with two selected, tapping one of
                        // them leaves one, so the single-note menu returns. getChecked is counted
                        // again in the second test.
                        if (getChecked() == 0) {
                            mMode.finish();
                        } else if (getChecked() == 1) {
                            mMode.getMenu().clear();
                            MenuInflater inflater = mMode.getMenuInflater();
                            inflater.inflate(R.menu.contextual_main_satu, mMode.getMenu());
                        } else {
                            mMode.getMenu().clear();
                            MenuInflater inflater = mMode.getMenuInflater();
                            inflater.inflate(R.menu.contextual_main, mMode.getMenu());
                        }
                    } else {
                        // Outside selection mode a tap opens the note in ActivityAdd as editNote
                        // does, but with no action mode to end.
                        Intent ii = new Intent(activity,
                                ActivityAdd.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("idnote", data.get(i).note.Id);
                        ii.putExtras(bundle);
                        db.close();
                        activity.startActivity(ii);
                    }
                }

            });


            // Starts the action mode only when none is showing and marks the pressed note as the
            // first selection. Returning true consumes the press, so the tap handler does not also
            // fire; a long press during the mode is consumed and does nothing.
            gr_main.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                    if (mMode == null) {
                        mMode = getSherlockActivity().startActionMode(FragmentMain.this);
                        multiselectmode = true;
                        data.get(i).selected = true;
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                adapterListNote.notifyDataSetChanged();
                            }
                        });
                    }
                    return true;
                }
            });

        } else {
            // List layout: the same tap and long-press behaviour as the grid branch above,
            // attached to lv_main.
            gr_main.setVisibility(View.GONE);
            lv_main.setVisibility(View.VISIBLE);
            lv_main.setAdapter(adapterListNote);

            // ListView has offered setChoiceMode on every API level, so no version check is needed
            // here.
            lv_main.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

                    if (multiselectmode) {
                        if (data.get(i).selected) {
                            data.get(i).selected = false;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    adapterListNote.notifyDataSetChanged();
                                }
                            });
                        } else {
                            data.get(i).selected = true;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    adapterListNote.notifyDataSetChanged();
                                }
                            });
                        }
                        if (getChecked() == 0) {
                            mMode.finish();
                        } else if (getChecked() == 1) {
                            mMode.getMenu().clear();
                            MenuInflater inflater = mMode.getMenuInflater();
                            inflater.inflate(R.menu.contextual_main_satu, mMode.getMenu());
                        } else {
                            mMode.getMenu().clear();
                            MenuInflater inflater = mMode.getMenuInflater();
                            inflater.inflate(R.menu.contextual_main, mMode.getMenu());
                        }
                    } else {
                        Intent ii = new Intent(activity,
                                ActivityAdd.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("idnote", data.get(i).note.Id);
                        ii.putExtras(bundle);
                        db.close();
                        activity.startActivity(ii);
                    }
                }

            });


            lv_main.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                    if (mMode == null) {
                        mMode = getSherlockActivity().startActionMode(FragmentMain.this);
                        multiselectmode = true;
                        data.get(i).selected = true;
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                adapterListNote.notifyDataSetChanged();
                            }
                        });
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Used when the system re-creates the fragment; onCreate then takes the context and the search
     * flag from the host activity and the arguments.
     */
    public FragmentMain() {
    }

    /**
     * The context and the search flag are stored here, the flag also in the arguments. The
     * database and connection helpers are created from them in onCreate.
     */
    public FragmentMain(Context ctx, boolean search) {
        activity = ctx;
        searchmode = search;
        Bundle args = new Bundle();
        args.putBoolean("search", search);
        setArguments(args);
    }

    /**
     * Takes the context and the search flag again, so a fragment built with the no-argument
     * constructor works. getArguments must be non-null: the two-argument constructor sets the
     * arguments, and the system restores them on re-creation.
     */
    @Override
    public void onCreate(Bundle b) {
        activity = getActivity();
        searchmode = getArguments().getBoolean("search");
        db = new DBHandler(activity);
        // A fresh list is created here, so the adapter built later in initView shares this one.
        data = new ArrayList<NoteMulticheck>();

        connectionDetector = new ConnectionDetector(activity);

        // The action bar title depends on whether the fragment was opened for searching.
        if (searchmode)
            SetupAction.setNormalFragment(getSherlockActivity(), "Search note");
        else
            SetupAction.setNormalFragment(getSherlockActivity(), "Blastnote");

        super.onCreate(b);
    }

    /**
     * A background thread checks editingdelay every 100 ms until it reaches zero, then runs the
     * search for the current text. Only the changes to the views and to data are posted to the UI
     * thread.
     */
    private void editingThread() {
        new Thread(new Runnable() {
            public void run() {
                while (editingdelay > 0) {
                    try {
                        Thread.sleep(100);
                        editingdelay--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (editingdelay == 0) {
                    // The query runs on this background thread; the text is read from the field at
                    // the moment the countdown ends, so the last key counts.
                    final List<Note> temp = db.searchNote(edt_search.getText().toString());
                    getSherlockActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (temp.size() == 0) {
                                textinfo.setText(R.string.no_data);
                                textinfo.setVisibility(View.VISIBLE);
                            } else {
                                textinfo.setVisibility(View.GONE);
                            }
                        }
                    });
                    // data is filled in place on the UI thread, which draws from it, so any holder
                    // of this list sees the new search results. The adapter is then rebuilt and
                    // attached there too.
                    ((ActivityMain) activity).runOnUiThread(new Runnable() {
                        public void run() {
                            data.clear();
                            for (Note note : temp) {
                                data.add(new NoteMulticheck(note, false));
                            }
                            adapterListNote = new ListNoteAdapter(FragmentMain.this, data, db);
                            if (listMode.equals(ListMode.Grid))
                                gr_main.setAdapter(adapterListNote);
                            else
                                lv_main.setAdapter(adapterListNote);
                            adapterListNote.notifyDataSetChanged();
                        }
                    });

                    // Both values are reset so that the next change to the text starts a new
                    // countdown thread.
                    editingdelay = 5;
                    firstediting = true;
                } else {
                    // A key came just after the loop ended: count down again for it.
                    editingThread();
                }
            }
        }).start();
    }

    /**
     * Shows the search field and its button.
     */
    public void aktifSearchMode() {
        edt_search.setVisibility(View.VISIBLE);
        btn_search.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the field and button only when the field is empty, so a typed query stays on screen.
     */
    public void aktifQuickMenu() {
        if (edt_search.getText().toString().length() <= 0) {
            edt_search.setVisibility(View.INVISIBLE);
            btn_search.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inflates the layout, reads the saved list mode and wires the search field and button. The
     * note views are bound later, by initView from onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.activity_main, container, false);

        listMode = Util.getListMode(getSherlockActivity());

        edt_search = (EditText) view.findViewById(R.id.edt_main_search);
        btn_search = (ImageView) view.findViewById(R.id.btn_main_search);

        edt_search.setTypeface(FontManager.getNormal(getActivity()));
        // beforeTextChanged starts a thread only on the first change of a burst, and onTextChanged
        // resets the countdown on every change, so one search runs per burst of typing.
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (firstediting) {
                    firstediting = false;
                    editingThread();
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                editingdelay = 5;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The button searches at once on the UI thread, without the countdown. Unlike the delayed
        // search, it leaves the empty-result message as it was.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<Note> temp = db.searchNote(edt_search.getText().toString());

                data.clear();
                for (Note note : temp) {
                    data.add(new NoteMulticheck(note, false));
                }

                ((ActivityMain) activity).runOnUiThread(new Runnable() {
                    public void run() {
                        adapterListNote = new ListNoteAdapter(FragmentMain.this, data, db);
                        if (listMode.equals(ListMode.Grid))
                            gr_main.setAdapter(adapterListNote);
                        else
                            lv_main.setAdapter(adapterListNote);
                        adapterListNote.notifyDataSetChanged();
                    }
                });
            }
        });


        // Without this, onCreateOptionsMenu is never called for the fragment.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * The menu is cleared in every branch, and only outside search and selection modes is the main
     * menu inflated into it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (searchmode == true) {
            menu.clear();
        } else if (multiselectmode) {
            menu.clear();

        } else {
            menu.clear();
            inflater.inflate(R.menu.activity_main, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Items are handled only outside selection mode. action_menu opens a FakeOptionMenu whose
     * three labels match indices 0, 1 and 2 in onMenuClick. The second label names the mode the
     * toggle will switch to: list mode while in the grid, and grid mode otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (!multiselectmode) {
            if (id == R.id.action_add) {
                Intent i = new Intent(activity, ActivityAdd.class);
                startActivity(i);
                return true;
            } else if (id == R.id.action_menu) {
                if (listMode.equals(ListMode.Grid)) {
                    new FakeOptionMenu(getSherlockActivity(), new String[]{"模板", "列表模式", "菜单"}, FragmentMain.this);
                    return true;
                } else {
                    new FakeOptionMenu(getSherlockActivity(), new String[]{"模板", "网格模式", "菜单"}, FragmentMain.this);
                    return true;
                }

            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the notes each time the fragment comes back into view, so changes made in
     * ActivityAdd or after a deletion show on return. When a connection is available it also
     * starts HttpGetView with this fragment.
     */
    @Override
    public void onResume() {
        initView(getView());
        if (connectionDetector.isConnectingToInternet()) {
            new HttpGetView(FragmentMain.this);
        }
        super.onResume();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(getActivity().getString(R.string.selection));
        // The mode opens with the single-note menu because the long press that starts it selects
        // exactly one note.
        mode.getMenuInflater().inflate(R.menu.contextual_main_satu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports no change here; the menu is swapped in the tap handlers instead.
        return false;
    }

    /**
     * Clears every selection flag, forgets mMode only when it is this same mode, and leaves
     * selection mode, so the next tap opens a note again.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {

        for (int i = 0; i < adapterListNote.getCount(); i++)
            data.get(i).selected = false;
        adapterListNote.notifyDataSetChanged();
        if (mode == mMode) {
            mMode = null;
        }

        multiselectmode = false;
    }

    /**
     * Delete acts on every selected note. Edit, share, copy and single delete each act on the
     * first selected note in data order. Returning true marks the item as handled.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_note_delete:
                deleteNoteBanyak();
                break;
            case R.id.action_note_edit:
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).selected) {
                        editNote(i);
                        break;
                    }
                }
                break;
            case R.id.action_note_share:
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).selected) {
                        shareNote(i);
                        break;
                    }
                }
                break;
            case R.id.action_note_copy:
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).selected) {
                        copyNote(i);
                        break;
                    }
                }
                break;
            case R.id.action_note_delete_satu:
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).selected) {
                        deleteNoteSingle(i);
                        break;
                    }
                }
                break;

            default:
                break;
        }


        return true;
    }

    /**
     * Counts the selected entries with a full pass over data on each call.
     */
    public int getChecked() {

        int select = 0;
        for (NoteMulticheck noteMulticheck : data) {
            if (noteMulticheck.selected)
                select++;
        }

        return select;
    }

    /**
     * The index follows the order of the labels given to FakeOptionMenu in onOptionsItemSelected.
     */
    @Override
    public void onMenuClick(int index) {
        switch (index) {
            case 0:// template
                Intent i = new Intent(activity, ActivityTemplate.class);
                startActivity(i);
                break;
            // Flips listMode, saves it through Util so it is read back in onCreateView, then
            // rebinds the views and listeners with changeListMode.
            case 1:
                // change mode of list
                if (listMode.equals(ListMode.Grid)) {
                    listMode = ListMode.List;
                    Util.setListMode(getSherlockActivity(), listMode);
                } else {
                    listMode = ListMode.Grid;
                    Util.setListMode(getSherlockActivity(), listMode);
                }
                changeListMode();
                break;
            // Opens or closes the sliding menu of the host ActivityMain.
            case 2:
                ((ActivityMain) getActivity()).getSlidingMenu().toggle();
                break;
        }
    }
}
