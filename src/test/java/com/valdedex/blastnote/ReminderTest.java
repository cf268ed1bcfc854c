/*
 * One test walks a note's reminder through its life. setReminder drives ActivityReminder's date
 * and time dialogs, its repeat spinner and its save item. The test then reads back the stored date
 * and repeat value, checks the single alarm recorded by ShadowAlarmManager, fires it, and follows
 * the started intents to ActivityReminderAlert and ActivityView. It goes on to check that the
 * alert's tone stops when the screen is left with Back, and that both screens close with an error
 * for an unknown note id. It also checks that a daily reminder repeats every day, that deleting it
 * cancels the alarm, and that saving with no date only shows a toast. All steps share one note and
 * the alarm shadow, so their order matters.
 */
package com.valdedex.blastnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteText;
import com.valdedex.blastnote.system.Reminder;
import com.valdedex.blastnote.ui.ActivityReminder;
import com.valdedex.blastnote.ui.ActivityReminderAlert;
import com.valdedex.blastnote.ui.ActivityView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** A reminder set and deleted; the alarm opens the alert, which opens the note. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	Context context = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the app's AlarmManager; it records scheduled alarms so they can be read and fired
	 * by hand.
	 */
	ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	/** Opens ActivityReminder as the editor does, picks date, time and repeat, and saves. */
	ActivityReminder setReminder(String idGen, Calendar when, int repeatPosition) {
		ActivityReminder activity = Robolectric.buildActivity(ActivityReminder.class,
				new Intent(context, ActivityReminder.class).putExtra("idnote", idGen)).setup().get();
		activity.findViewById(R.id.edt_activity_reminder_date).performClick();
		// Clicking the date field shows a DatePickerDialog, which is the latest dialog.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, which is what updateDate expects, so no adjustment is
		// needed.
		date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's listener run before the time field is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.edt_activity_reminder_time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) activity.findViewById(R.id.activity_myprofile_spinner)).setSelection(repeatPosition);
		// The options menu is built into a RoboMenu so the save item can be clicked.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(activity));
		shadowOf(activity).clickMenuItem(R.id.action_activity_reminder_save);
		shadowOf(Looper.getMainLooper()).idle();
		// A successful save closes the screen.
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void reminderIsScheduledFiresOpensTheNoteAndIsDeleted() throws Exception {
		DBHandler db = new DBHandler(context);
		String idGen = DBHandler.generateID();
		db.addNote(idGen, new Note(idGen, "Dentist", db.getNowDate(), 0,
				new ArrayList<ANoteContent>(Arrays.asList(new NoteText("t1", "", "at ten"))),
				"0001-01-01T00:00:00.0000000+00:00", new Reminder("0001-01-01T00:00:00.0000000+00:00", -1)));

		// Two days ahead at 09:30, so the alarm lies in the future; seconds are left as they are,
		// which is why only day, hour and minute are compared below.
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, 2);
		when.set(Calendar.HOUR_OF_DAY, 9);
		when.set(Calendar.MINUTE, 30);
		ActivityReminder reminder = setReminder(idGen, when, 0);
		// The time field shows 24-hour HH:mm, e.g. 9 hours and 30 minutes read as "09:30".
		assertEquals("09:30", ((TextView) reminder.findViewById(R.id.edt_activity_reminder_time)).getText().toString());

		// A new handler reads what the screen saved to the database.
		Note note = new DBHandler(context).getNoteByGen(idGen);
		assertEquals(0, note.Reminder.Repeat);
		Calendar stored = Calendar.getInstance();
		stored.setTime(db.stringtoDate(note.Reminder.Date));
		assertEquals(when.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
		assertEquals(9, stored.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, stored.get(Calendar.MINUTE));

		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		// The alarm is set for exactly the stored reminder time, in milliseconds.
		assertEquals(stored.getTimeInMillis(), scheduled.get(0).triggerAtTime);

		// the alarm goes off: its broadcast reaches ReminderReceiver, which opens the alert and
		// plays the device's alarm tone
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(3000, 0));
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		alarms.fireAlarm(scheduled.get(0));
		shadowOf(Looper.getMainLooper()).idle();
		// The alert is started outside an activity, so the intent must carry
		// FLAG_ACTIVITY_NEW_TASK, checked next.
		Intent alertIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityReminderAlert.class.getName(), alertIntent.getComponent().getClassName());
		assertTrue((alertIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		ActivityReminderAlert alert = Robolectric.buildActivity(ActivityReminderAlert.class, alertIntent).setup().get();
		assertEquals("Dentist", ((TextView) alert.findViewById(R.id.txt_activity_reminder_alert)).getText().toString());
		// a one-time reminder reads as none afterwards
		assertEquals(-1, new DBHandler(context).getNoteByGen(idGen).Reminder.Repeat);

		// The open button starts ActivityView for the reminder's note.
		alert.findViewById(R.id.btn_activity_reminder_alert_open).performClick();
		Intent viewIntent = shadowOf(alert).getNextStartedActivity();
		assertEquals(ActivityView.class.getName(), viewIntent.getComponent().getClassName());
		ActivityView view = Robolectric.buildActivity(ActivityView.class, viewIntent).setup().get();
		assertEquals("Dentist", view.getActionBar().getTitle().toString());

		// the alert left with Back instead of its buttons: the tone ends with the screen
		ActivityController<ActivityReminderAlert> left = Robolectric.buildActivity(ActivityReminderAlert.class, alertIntent).setup();
		// Reads Ringtone's static sActiveRingtones list by reflection and takes its last entry,
		// the tone this alert started.
		List<Ringtone> tones = ReflectionHelpers.getStaticField(Ringtone.class, "sActiveRingtones");
		Ringtone tone = tones.get(tones.size() - 1);
		assertTrue(tone.isPlaying());
		left.get().onBackPressed();
		// Takes the screen through pause, stop and destroy, as leaving it would.
		left.pause().stop().destroy();
		assertFalse(tone.isPlaying());

		// an alarm or a reminder screen for a note deleted since: an error, and the screen closes
		ActivityReminderAlert lostAlert = Robolectric.buildActivity(ActivityReminderAlert.class,
				new Intent(context, ActivityReminderAlert.class).putExtra("idnote", "deleted")).setup().get();
		assertTrue(lostAlert.isFinishing());
		assertEquals(context.getString(R.string.internalerror), ShadowToast.getTextOfLatestToast());
		// Clears recorded toasts so the next check sees only the editor's toast.
		ShadowToast.reset();
		ActivityReminder lostEdit = Robolectric.buildActivity(ActivityReminder.class,
				new Intent(context, ActivityReminder.class).putExtra("idnote", "deleted")).setup().get();
		assertTrue(lostEdit.isFinishing());
		assertEquals(context.getString(R.string.internalerror), ShadowToast.getTextOfLatestToast());

		// a daily reminder, then deleted: the alarm is cancelled
		setReminder(idGen, when, 1);
		assertEquals(1, new DBHandler(context).getNoteByGen(idGen).Reminder.Repeat);
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Exactly one alarm remains, and it repeats every AlarmManager.INTERVAL_DAY.
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);
		ActivityReminder edit = Robolectric.buildActivity(ActivityReminder.class,
				new Intent(context, ActivityReminder.class).putExtra("idnote", idGen)).setup().get();
		edit.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(edit));
		// Deleting resets Repeat to -1 and leaves no scheduled alarm.
		shadowOf(edit).clickMenuItem(R.id.action_activity_reminder_delete);
		assertEquals(-1, new DBHandler(context).getNoteByGen(idGen).Reminder.Repeat);
		assertEquals(0, alarms.getScheduledAlarms().size());

		// saving with no date picked only asks for one
		edit = Robolectric.buildActivity(ActivityReminder.class,
				new Intent(context, ActivityReminder.class).putExtra("idnote", idGen)).setup().get();
		edit.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(edit));
		shadowOf(edit).clickMenuItem(R.id.action_activity_reminder_save);
		assertEquals(context.getString(R.string.select_date_dialog), ShadowToast.getTextOfLatestToast());
		// The screen stays open and no alarm is scheduled.
		assertFalse(edit.isFinishing());
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
