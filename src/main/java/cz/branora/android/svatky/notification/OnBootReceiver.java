/*
 * Keeps the daily alarm in step with the "notification" preference whenever it receives a
 * broadcast, whatever the action. If the flag is true, it re-registers the alarm through
 * NotifikationAlarm.setAlarm. If it is false or missing, it cancels the alarm.
 */
package cz.branora.android.svatky.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class OnBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Sets or cancels the daily alarm depending on the preference

		Log.d("TEST", "On receive " + intent.getAction());
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing preference counts as false, so the alarm is cancelled until the user turns
		// notifications on.
		boolean checkNotification = prefs.getBoolean("notification", false);

		if (checkNotification) {

			Log.d("TEST", "On receive " + checkNotification);
			NotifikationAlarm.setAlarm(context);

		} else {
			Log.d("TEST", "On receive " + checkNotification);
			NotifikationAlarm.cancleAlarm(context);
		}

	}


}
