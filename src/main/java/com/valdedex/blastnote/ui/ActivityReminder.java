/*
 * Lets the user set, change or delete the reminder of a single note, chosen by the "idnote" extra.
 * A date picker and a time picker both write into one shared Calendar, and each refreshes its own
 * text field from it. Saving turns the spinner choice into a repeat length in days, stores it with
 * the calendar date on the note, and schedules a repeating alarm aimed at ReminderReceiver.
 * Deleting stores a repeat of -1 and cancels that alarm. Both alarm methods build the
 * PendingIntent with the same request code and intent, which is what lets cancel find the alarm
 * set earlier.
 */
package com.valdedex.blastnote.ui;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.brixzen.SetupAction;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.system.Reminder;
import com.valdedex.blastnote.system.ReminderReceiver;
import com.valdedex.blastnote.ui.adapter.DropDownAdapter;
import com.valdedex.blastnote.utils.CodeIdConversion;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ActivityReminder extends SherlockActivity {

	Spinner spn_repeat;
	String idnote;
	DBHandler db;
	Note note;
	EditText edt_date;
	EditText edt_time;
	/**
	 * Single source for the chosen date and time; it starts at the current moment, so the pickers
	 * open on today's values when the note has no reminder.
	 */
	Calendar myCalendar = Calendar.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder);
		
		db = new DBHandler(this);
		
		// Without the extra, or when the lookup throws or returns null, note stays null and the
		// screen closes with an error toast before any view is set up.
		if(getIntent().getStringExtra("idnote")!=null){
			idnote=getIntent().getStringExtra("idnote");
			try {
				note = db.getNoteByGen(idnote);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(note==null){
			Toast.makeText(getApplicationContext(), R.string.internalerror, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		SetupAction.setNormalFragment(this, "提醒");
		
		// Only the direct children of the root layout get the font; deeper views keep their
		// typeface. An EditText is also a TextView, so it takes the first branch.
		View view = findViewById(R.id.activity_reminder);
	    if (view instanceof ViewGroup) {
	    	for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            final View innerView = ((ViewGroup) view).getChildAt(i);
	            
	            if (innerView instanceof TextView) {
	            	TextView tv = (TextView)innerView; 
	            	tv.setTypeface(FontManager.getNormal(getApplicationContext()));
	            }else if(innerView instanceof EditText){
	            	EditText et = (EditText)innerView; 
	            	et.setTypeface(FontManager.getNormal(getApplicationContext()));
	            }
	    	}
	    }
		
		// Spinner positions map to repeat days in saveChangeReminder: 0 is once, 1 daily, 2
		// weekly, 3 monthly.
		String[] datarepeat = {"一次","每天","每周","每月"};
		
		spn_repeat = (Spinner)findViewById(R.id.activity_myprofile_spinner);
		edt_date = (EditText)findViewById(R.id.edt_activity_reminder_date);
		edt_time = (EditText)findViewById(R.id.edt_activity_reminder_time);
		
		spn_repeat.setAdapter(new DropDownAdapter(this,R.id.spn_spinner_repeat,datarepeat));
		
		
		edt_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
						new DatePickerDialog(ActivityReminder.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
								myCalendar.get(Calendar.DAY_OF_MONTH)).show();
				
			}
		});
		
		edt_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
						new TimePickerDialog(ActivityReminder.this, time, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE),
								true).show();
			}
		});
		
		// A Repeat of -1 marks a note with no reminder; any other value loads the stored date into
		// the calendar and fills both fields, so an existing reminder can be saved again without
		// reopening the pickers.
		if(note.Reminder.Repeat > -1){
			myCalendar.setTime(db.stringtoDate(note.Reminder.Date));
			updateLabelDate();
			updateLabelTime();
		}
	}
	
	
	/**
	 * Only year, month and day change here, so a time picked earlier is kept.
	 */
	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabelDate();
        }

    };
    
    TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		    myCalendar.set(Calendar.MINUTE, minute);
		    updateLabelTime();
		}
	};

	/**
	 * The US locale keeps weekday and month names in English whatever the device language.
	 */
	private void updateLabelDate() {
        String myFormat = "EEEE, MMMM dd, yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edt_date.setText(sdf.format(myCalendar.getTime()));
    }
	
	private void updateLabelTime() {
        String myFormat = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edt_time.setText(sdf.format(myCalendar.getTime()));
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_reminder, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		switch (id) {
		// Delete first writes Repeat -1 to the note, then cancels the alarm, then closes the
		// screen.
		case R.id.action_activity_reminder_delete:
			saveChangeReminder(true);
			deleteReminder();
			finish();
			break;
		case R.id.action_activity_reminder_save:
			// Save needs both fields to be non-empty; they are filled only by the pickers or by
			// loading an existing reminder.
			if(edt_date.getText().toString().length()>0){
				if(edt_time.getText().toString().length()>0){
					saveChangeReminder(false);
					runReminder();
					finish();
				}else{
					Toast.makeText(getApplicationContext(), R.string.select_time_dialog, Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), R.string.select_date_dialog, Toast.LENGTH_LONG).show();
			}	
			break;		
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Maps the spinner position to days (0, 1, 7, 30), or to -1 when delete is true, and stores
	 * that with the calendar's date string as the note's new Reminder in the database; for
	 * example, position 2 gives 7. A failed update only shows a toast, and the result intent
	 * carrying the note id is set either way.
	 */
	public void saveChangeReminder(boolean delete){
		
		// This starting value survives only when the selected position matches none of the four
		// cases.
		int toDay = 1;
		
		switch(spn_repeat.getSelectedItemPosition()){
		case 0:
			toDay = 0;
			break;
		case 1:
			toDay = 1;
			break;
		case 2:
			toDay = 7;
			break;
		case 3:
			toDay = 30;
			break;
		}
		
		String date=db.getDateByCal(myCalendar);
		
		if(delete==true){
			toDay=-1;
		}
		Reminder reminder = new Reminder(date,toDay);;
		
		this.note.Reminder=reminder;
		
		try {
			db.updateNote(idnote, this.note);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), R.string.error_save_reminder, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		
		db.close();
		Intent i = new Intent();
		i.putExtra("idnote", idnote);
		setResult(RESULT_OK,i);
		
	}
	
	/**
	 * Sets the first alarm at the reminder date stored on the note and repeats it every Repeat
	 * days; it reads the date back from the note, so saveChangeReminder must run first.
	 */
	public void runReminder(){
		AlarmManager service = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(this, ReminderReceiver.class);
		i.putExtra("idnote", note.Id);
	    // The request code comes from the note id, so each note has its own alarm slot and saving
	    // again replaces that note's earlier alarm instead of adding a second one.
	    PendingIntent pending = PendingIntent.getBroadcast(this, CodeIdConversion.convertToInteger(note.Id), i, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(db.stringtoDate(note.Reminder.Date));
	    
	    // The interval is Repeat days times INTERVAL_DAY (86400000 ms). That constant is a long, which
	    // keeps the product from overflowing: monthly is 30 × 86400000 = 2,592,000,000 ms, which is
	    // above the int maximum of 2,147,483,647.
	    service.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), note.Reminder.Repeat*AlarmManager.INTERVAL_DAY, pending);
	}
	
	/**
	 * Rebuilds the PendingIntent exactly as runReminder does, because cancel matches on the intent
	 * and request code, not on the extras.
	 */
	public void deleteReminder(){
		AlarmManager service = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(this, ReminderReceiver.class);
		i.putExtra("idnote", note.Id);
	    PendingIntent pending = PendingIntent.getBroadcast(this, CodeIdConversion.convertToInteger(note.Id), i, PendingIntent.FLAG_UPDATE_CURRENT);
	    service.cancel(pending);
	}

}
