/*
 * Schedules and cancels a daily wake-up alarm that sends a broadcast to NotificationBroadcast at
 * the hour and minute saved in the "notification_time" preference. setAlarm works out the next
 * trigger time, which is today if that moment is still ahead and tomorrow otherwise. It then
 * cancels any earlier registration and calls setRepeating with a one-day interval. cancleAlarm and
 * setAlarm both build their PendingIntent through getAlarmPedingIntent, so a cancel matches the
 * alarm that was registered.
 */
package cz.branora.android.svatky.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class NotifikationAlarm {

	public static void setAlarm(Context context) {

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, NotifikationService.class);
		// FLAG_UPDATE_CURRENT returns the existing PendingIntent for the service if there is one,
		// so this cancel removes any alarm still aimed at NotifikationService.
		PendingIntent pintent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT );
		if (am != null)
			am.cancel(pintent);

		Log.d("TEST", "setAlarm");
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Only the hour and minute of this stored instant are used. When the key is absent, 0
		// gives the time of day of the epoch in the device's time zone.
		long resttime = prefs.getLong("notification_time", 0);
		GregorianCalendar gratime = new GregorianCalendar();
		gratime.setTimeInMillis(resttime);

		Calendar currentTime = Calendar.getInstance();

		// Example: the stored time is 07:30 and it is now 09:00. Today at 07:30:01 is already
		// past, so one day is added and the first trigger is tomorrow at 07:30:01.
		Calendar calendar = new GregorianCalendar();
		calendar.set(Calendar.DAY_OF_YEAR, currentTime.get(Calendar.DAY_OF_YEAR));
		calendar.set(Calendar.HOUR_OF_DAY, gratime.get(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, gratime.get(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, 1);
		if (currentTime.getTimeInMillis() > calendar.getTimeInMillis())
			calendar.add(Calendar.DATE, 1);

		long timeNotification = calendar.getTimeInMillis();

		cancleAlarm(context);
		// Sets the time for the alarm to trigger
		am.setRepeating(AlarmManager.RTC_WAKEUP, timeNotification,
				AlarmManager.INTERVAL_DAY, getAlarmPedingIntent(context));
	}

	public static void cancleAlarm(Context context) {
		Log.d("TEST", "cancleAlarm");
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getAlarmPedingIntent(context));
	}

	public static PendingIntent getAlarmPedingIntent(Context c) {
		Intent toBroadcast = new Intent(c, NotificationBroadcast.class);
		// Request code 101 and an intent for the same component give an equal PendingIntent on
		// every call, which lets AlarmManager.cancel find the registered alarm.
		return PendingIntent.getBroadcast(c, 101, toBroadcast, 0);
	}
}
