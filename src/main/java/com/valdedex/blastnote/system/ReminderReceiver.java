package com.valdedex.blastnote.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valdedex.blastnote.ui.ActivityReminderAlert;

/**
 * Receives the alarm that ActivityReminder schedules and opens ActivityReminderAlert for the
 * note named by "idnote".
 */
public class ReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, ActivityReminderAlert.class);
		i.putExtra("idnote", intent.getStringExtra("idnote"));
		// started from a receiver, so it needs a task of its own
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
