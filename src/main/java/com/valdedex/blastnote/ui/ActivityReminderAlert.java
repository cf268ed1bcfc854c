/*
 * Full-screen alert for a due note reminder: it loads the note named by the "idnote" extra, shows
 * its title and plays the default alarm tone. A one-time reminder (Repeat 0) is switched to -1 as
 * soon as the alert appears, so the note no longer counts as having a reminder. Open starts
 * ActivityView for the note, while Dismiss just closes. Both stop the tone and close the database
 * first.
 */
package com.valdedex.blastnote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.Note;

public class ActivityReminderAlert extends Activity {
	
	Button btn_activity_reminder_alert_open;
	Button btn_activity_reminder_alert_dismiss;
	TextView txt_activity_reminder_alert;	
	DBHandler db;
	String idnote;
	Context context;
	Ringtone r;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_reminder_alert);
		
		db = new DBHandler(this);
		
		// With no extras, idnote stays null and is passed to the lookup as is; any exception or
		// null result ends the screen with a toast.
		if(getIntent().getExtras()!=null) {
			idnote = getIntent().getStringExtra("idnote");
		}
		
		Note note = null;
		
		try {
			note = db.getNoteByGen(idnote);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(note==null){
			Toast.makeText(context, R.string.internalerror, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// Repeating reminders keep their value, so their alarm goes on firing and the reminder
		// screen still shows them.
		if(note.Reminder.Repeat==0){
			note.Reminder.Repeat=-1;
			try {
				db.updateNote(idnote, note);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		txt_activity_reminder_alert = (TextView)findViewById(R.id.txt_activity_reminder_alert);
		txt_activity_reminder_alert.setTypeface(FontManager.getNormal(this));
		
		Button btn_open = (Button)findViewById(R.id.btn_activity_reminder_alert_open);
		Button btn_dismiss = (Button)findViewById(R.id.btn_activity_reminder_alert_dismiss);
		
		txt_activity_reminder_alert.setText(note.Title);
		
		// The default alarm tone keeps playing until either button stops it or the screen is
		// destroyed, e.g. left with Back.
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		r = RingtoneManager.getRingtone(getApplicationContext(), notification);
		r.play();
		@SuppressWarnings("unused")
		MediaPlayer mp=new MediaPlayer();
	    
	    
		
		btn_open.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityReminderAlert.this, ActivityView.class);
				intent.putExtra("idnote", idnote);
				startActivity(intent);
				db.close();
				r.stop();
				finish();
			}
		});
		
		btn_dismiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				r.stop();
				db.close();
				finish();
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// r is still null when onCreate ended early for a missing note, hence the check; the
		// database is closed here too, even if a button already closed it.
		if(r!=null)
			r.stop();
		db.close();
	}
	
	/**
	 * Builds a plain two-button AlertDialog from the activity's context field; both button
	 * handlers are empty, so either button only closes the dialog.
	 */
	class FireMissilesDialogFragment extends SherlockDialogFragment {
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the Builder class for convenient dialog construction
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setMessage("Hoooaamm")
	               .setPositiveButton("Open", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                   }
	               })
	               .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                       // User cancelled the dialog
	                   }
	               });
	            				
	        // Create the AlertDialog object and return it
	        return builder.create();
	    }
	}

}
