/*
 * Lets the user type a title for a note that is already saved. onCreate loads the note named by
 * the "idnote" extra through DBHandler, and closes the screen with a message if that fails. The
 * save item in the options menu writes the typed text, or a placeholder when the field is empty,
 * into note.Title and updates the stored note under the same ID.
 */
package com.valdedex.blastnote.ui;

import android.app.Activity;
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
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.utils.ux;

public class ActivityTitleTemplate extends SherlockActivity{

    EditText edt_activity_title_template;
    Activity activity;
    String idgen;
    DBHandler db;
    Bundle extras;
    Note note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_template);
        activity = ActivityTitleTemplate.this;
        SetupAction.setNormalFragment(this, "Insert note title");

        edt_activity_title_template = (EditText)findViewById(R.id.edt_activity_title_template);
        edt_activity_title_template.setTypeface(FontManager.getNormal(this));

        db = new DBHandler(this);

        extras = getIntent().getExtras();
        // Without extras, idgen and note both stay null, so the check below closes the screen.
        if (extras != null) {
            idgen = extras.getString("idnote");

            try {
                // A load failure only prints the trace; note stays null and is handled below.
                note = db.getNoteByGen(idgen);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A note that cannot be loaded is treated like unknown content: a message, then close.
        if (note == null) {
            Toast.makeText(activity, R.string.content_not_valid, Toast.LENGTH_LONG).show();
            // finish only schedules closing; onCreate ends right after, so nothing here uses the
            // null note.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Reuses the text-input menu; only its save item is handled below.
        getSupportMenuInflater().inflate(R.menu.menu_note_add_text_input, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.action_note_add_text_input_save:
                ux.hideSoftKeyboard(activity);
                String judul = "无标题";
                // An empty field keeps the same placeholder title the templates use;
                // whitespace-only text counts as non-empty and is saved as typed.
                if(edt_activity_title_template.getText().length() > 0) {
                    judul = edt_activity_title_template.getText().toString();
                }
                note.Title = judul;
                try {
                    db.updateNote(idgen, note);
                    // The screen closes only if the update succeeds; on an exception the trace is
                    // printed and the screen stays open.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }
        // Returns true for every item, handled or not.
        return true;
    }
}
