/*
 * Offers a menu of note templates: a tap either opens another editor, or builds a prefilled note,
 * stores it through DBHandler and opens it in ActivityAdd. The quick-text and dictation tiles only
 * start ActivityAddText or ActivityAddAudio with a "template" flag. The other five each make a new
 * note ID and rebuild the content list with empty text and checklist sections under fixed
 * headings. The idea and advertisement tiles first write a bundled drawable as a JPEG into the
 * app's private "blastnote" directory and add it as an image section. Each of these five wraps the
 * sections in a Note with the same constants, saves it and passes only its ID to ActivityAdd as
 * "idnote". Every branch then calls finish, so this menu is not left on the back stack.
 */
package com.valdedex.blastnote.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.brixzen.SetupAction;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.CheckListItem;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteList;
import com.valdedex.blastnote.data.note.NoteText;
import com.valdedex.blastnote.system.Reminder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivityTemplate extends SherlockActivity{

    /**
     * Tappable template tiles; each gets its own click listener in onCreate and is not touched
     * again after that.
     */
    RelativeLayout template_quick_text, template_idea, template_advertisement, template_meeting, template_shopping, template_homework;
    RelativeLayout template_dictation;
    TextView txt_info1;
    DBHandler db;
    /**
     * ID of the note most recently built by a tap; the same value is used both to save the note
     * and as the "idnote" extra.
     */
    String idgen;
    /**
     * Note most recently built; it is written to the database in the same click handler that
     * builds it.
     */
    Note note;
    /**
     * Sections for the note being built. Each tap on a template starts it afresh and fills it, and
     * it is passed to the Note as is.
     */
    List<ANoteContent> content = new ArrayList<ANoteContent>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All work here is layout, fonts and listeners; the database is only opened so that the
        // click handlers can use it later.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);

        // One handler serves every template click for note IDs, section IDs, the current date and
        // saving.
        db = new DBHandler(this);

        SetupAction.setNormalFragment(this, "模板");

        // These views must exist in activity_template, or findViewById returns null and the
        // setTypeface call throws.
        txt_info1 = (TextView)findViewById(R.id.txt_activity_template);
        txt_info1.setTypeface(FontManager.getNormal(this));

        // Labels 3 to 7 each get a bold title face and an italic description face; the same pair
        // of calls is repeated for each number.
        TextView txt_title3 = (TextView)findViewById(R.id.txt_activity_template_title3);
        TextView txt_des3 = (TextView)findViewById(R.id.txt_activity_template_des3);
        txt_title3.setTypeface(FontManager.getBold(this));
        txt_des3.setTypeface(FontManager.getItalic(this));

        TextView txt_title4 = (TextView)findViewById(R.id.txt_activity_template_title4);
        TextView txt_des4 = (TextView)findViewById(R.id.txt_activity_template_des4);
        txt_title4.setTypeface(FontManager.getBold(this));
        txt_des4.setTypeface(FontManager.getItalic(this));

        TextView txt_title5 = (TextView)findViewById(R.id.txt_activity_template_title5);
        TextView txt_des5 = (TextView)findViewById(R.id.txt_activity_template_des5);
        txt_title5.setTypeface(FontManager.getBold(this));
        txt_des5.setTypeface(FontManager.getItalic(this));

        TextView txt_title6 = (TextView)findViewById(R.id.txt_activity_template_title6);
        TextView txt_des6 = (TextView)findViewById(R.id.txt_activity_template_des6);
        txt_title6.setTypeface(FontManager.getBold(this));
        txt_des6.setTypeface(FontManager.getItalic(this));

        TextView txt_title7 = (TextView)findViewById(R.id.txt_activity_template_title7);
        TextView txt_des7 = (TextView)findViewById(R.id.txt_activity_template_des7);
        txt_title7.setTypeface(FontManager.getBold(this));
        txt_des7.setTypeface(FontManager.getItalic(this));

        template_quick_text = (RelativeLayout)findViewById(R.id.template_quick_text);
        template_quick_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text and audio templates are built by their own screens; this screen sends only
                // a "template" flag set to true and creates no note itself.
                startActivity(new Intent(ActivityTemplate.this, ActivityAddText.class).putExtra("template", true));
                finish();
            }
        });

        template_dictation = (RelativeLayout)findViewById(R.id.template_dictation);
        template_dictation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same hand-off as quick text, but to the audio screen.
                startActivity(new Intent(ActivityTemplate.this, ActivityAddAudio.class).putExtra("template", true));
                finish();
            }
        });

        template_idea = (RelativeLayout)findViewById(R.id.template_idea);
        template_idea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh note ID and a fresh list on each tap, so sections from an earlier tap
                // never end up in this note.
                idgen = db.generateID();
                content = new ArrayList<ANoteContent>();

                // The bundled drawable is cast to BitmapDrawable outside the try block; a drawable
                // of another kind would throw ClassCastException here.
                Bitmap foto = ((BitmapDrawable)getResources().getDrawable(R.drawable.idea)).getBitmap();
                if(foto != null) {
                    // The image section's ID also names the file: an ID X gives foto_X.jpg, and
                    // only that file name, not the full path, goes into NoteImage.
                    String idimg = db.generateIDContent();
                    ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                    // The bitmap is re-encoded as JPEG at quality 80 into memory, so the file
                    // receives the bytes in a single write call.
                    foto.compress(Bitmap.CompressFormat.JPEG, 80, outstr);
                    byte[] hasil = outstr.toByteArray();

                    FileOutputStream ouputs = null;
                    File root = null;
                    try {
                        // getDir creates the private directory if it is absent and returns it.
                        root = getDir("blastnote", Context.MODE_PRIVATE);
                        File fo = new File(root, "foto_" + idimg + ".jpg");
                        ouputs = new FileOutputStream(fo);
                        ouputs.write(hasil);
                        ouputs.close();

                        // The image section is added only after the write and close both succeed;
                        // on any exception the trace is printed and the note continues without an
                        // image. When present, the image is always the first section.
                        content.add(new NoteImage(idimg, "foto_" + idimg + ".jpg"));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Text sections get fixed headings and empty bodies; each section takes its own
                // generated ID.
                content.add(new NoteText(db.generateIDContent(), "主要思路", ""));
                content.add(new NoteText(db.generateIDContent(), "目标", ""));
                List<CheckListItem> Items = new ArrayList<CheckListItem>();
                // Checklist sections start with no items.
                content.add(new NoteList(db.generateIDContent(), "障碍与挑战", Items));
                content.add(new NoteList(db.generateIDContent(), "风险", Items));

                // Every template note gets the same placeholder title, the date from DBHandler, 0,
                // the section list and the same fixed timestamp string, which is also given to a
                // Reminder with -1.
                note = new Note(
                        idgen,
                        "无标题",
                        db.getNowDate(),
                        0,
                        content,
                        "0001-01-01T00:00:00.0000000+00:00",
                        new Reminder("0001-01-01T00:00:00.0000000+00:00", -1));
                // The note must be stored before ActivityAdd starts, since only its ID travels in
                // the intent.
                db.addNote(idgen, note);

                Intent intent = new Intent(ActivityTemplate.this, ActivityAdd.class);
                intent.putExtra("idnote", idgen);
                startActivity(intent);
                finish();
            }
        });

        template_advertisement = (RelativeLayout)findViewById(R.id.template_advertisement);
        template_advertisement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idgen = db.generateID();
                content = new ArrayList<ANoteContent>();

                // Same flow as the idea template, with a different drawable, two text sections and
                // one checklist.
                Bitmap foto = ((BitmapDrawable)getResources().getDrawable(R.drawable.sales)).getBitmap();
                if(foto != null) {
                    String idimg = db.generateIDContent();
                    ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                    foto.compress(Bitmap.CompressFormat.JPEG, 80, outstr);
                    byte[] hasil = outstr.toByteArray();

                    FileOutputStream ouputs = null;
                    File root = null;
                    try {
                        root = getDir("blastnote", Context.MODE_PRIVATE);
                        File fo = new File(root, "foto_" + idimg + ".jpg");
                        ouputs = new FileOutputStream(fo);
                        ouputs.write(hasil);
                        ouputs.close();

                        // As above, this is skipped when writing the file fails.
                        content.add(new NoteImage(idimg, "foto_" + idimg + ".jpg"));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                content.add(new NoteText(db.generateIDContent(), "详细规格", ""));
                content.add(new NoteText(db.generateIDContent(), "价格", ""));
                List<CheckListItem> Items = new ArrayList<CheckListItem>();
                content.add(new NoteList(db.generateIDContent(), "联系电话", Items));

                note = new Note(
                        idgen,
                        "无标题",
                        db.getNowDate(),
                        0,
                        content,
                        "0001-01-01T00:00:00.0000000+00:00",
                        new Reminder("0001-01-01T00:00:00.0000000+00:00", -1));
                // Saved under the new ID before the hand-off, as in the idea template.
                db.addNote(idgen, note);

                Intent intent = new Intent(ActivityTemplate.this, ActivityAdd.class);
                intent.putExtra("idnote", idgen);
                startActivity(intent);
                finish();
            }
        });

        template_meeting = (RelativeLayout)findViewById(R.id.template_meeting);
        template_meeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idgen = db.generateID();
                content = new ArrayList<ANoteContent>();

                // No image for this template: three checklist sections only, so the note begins
                // with a list.
                List<CheckListItem> Items = new ArrayList<CheckListItem>();
                content.add(new NoteList(db.generateIDContent(), "会议议程", Items));
                content.add(new NoteList(db.generateIDContent(), "考勤", Items));
                content.add(new NoteList(db.generateIDContent(), "事情准备", Items));

                note = new Note(
                        idgen,
                        "无标题",
                        db.getNowDate(),
                        0,
                        content,
                        "0001-01-01T00:00:00.0000000+00:00",
                        new Reminder("0001-01-01T00:00:00.0000000+00:00", -1));
                // Stored before ActivityAdd is started with the ID.
                db.addNote(idgen, note);

                Intent intent = new Intent(ActivityTemplate.this, ActivityAdd.class);
                intent.putExtra("idnote", idgen);
                startActivity(intent);
                finish();
            }
        });

        template_shopping = (RelativeLayout)findViewById(R.id.template_shopping);
        template_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idgen = db.generateID();
                content = new ArrayList<ANoteContent>();

                // Two checklist sections only, with numbered headings.
                List<CheckListItem> Items = new ArrayList<CheckListItem>();
                content.add(new NoteList(db.generateIDContent(), "产品类别 1", Items));
                content.add(new NoteList(db.generateIDContent(), "产品类别 2", Items));

                note = new Note(
                        idgen,
                        "无标题",
                        db.getNowDate(),
                        0,
                        content,
                        "0001-01-01T00:00:00.0000000+00:00",
                        new Reminder("0001-01-01T00:00:00.0000000+00:00", -1));
                // Stored before ActivityAdd is started with the ID.
                db.addNote(idgen, note);

                Intent intent = new Intent(ActivityTemplate.this, ActivityAdd.class);
                intent.putExtra("idnote", idgen);
                startActivity(intent);
                finish();
            }
        });

        template_homework = (RelativeLayout)findViewById(R.id.template_homework);
        template_homework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idgen = db.generateID();
                content = new ArrayList<ANoteContent>();

                // Two text sections followed by one checklist, and no image.
                content.add(new NoteText(db.generateIDContent(), "科目", ""));
                content.add(new NoteText(db.generateIDContent(), "作业", ""));
                List<CheckListItem> Items = new ArrayList<CheckListItem>();
                content.add(new NoteList(db.generateIDContent(), "要做某事", Items));

                note = new Note(
                        idgen,
                        "无标题",
                        db.getNowDate(),
                        0,
                        content,
                        "0001-01-01T00:00:00.0000000+00:00",
                        new Reminder("0001-01-01T00:00:00.0000000+00:00", -1));
                // Stored before ActivityAdd is started with the ID.
                db.addNote(idgen, note);

                Intent intent = new Intent(ActivityTemplate.this, ActivityAdd.class);
                intent.putExtra("idnote", idgen);
                startActivity(intent);
                finish();
            }
        });
    }
}
