/*
 * Follows the daily notification end to end under Robolectric. OnBootReceiver reads the
 * "notification" switch and the "notification_time" preference, then schedules or cancels a
 * repeating alarm. The alarm's PendingIntent targets NotificationBroadcast, which starts
 * NotifikationService. The service posts a notification when a contact celebrates today, and stops
 * itself either way. Contacts are inserted before the service is built, because the service reads
 * them when its start command runs.
 */
package cz.branora.android.svatky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cz.branora.android.svatky.database.DBSvatky;
import cz.branora.android.svatky.notification.NotificationBroadcast;
import cz.branora.android.svatky.notification.NotifikationService;
import cz.branora.android.svatky.notification.OnBootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
	private final ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
	/**
	 * Building it registers the contacts provider, so every test has one before any contact is
	 * added or the service runs.
	 */
	private final Contacts contacts = new Contacts();

	@Test
	public void theDailyAlarmStartsTheServiceThatNotifiesOfTodaysCelebrations() {
		// Only the hour and minute of the stored millis matter; the alarm is expected at the next
		// 07:30, whatever the stored year.
		Calendar time = new GregorianCalendar(2020, Calendar.JANUARY, 1, 7, 30);
		prefs.edit().putBoolean("notification", true).putLong("notification_time", time.getTimeInMillis()).commit();
		new OnBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

		// Exactly one alarm, waking the device and repeating every AlarmManager.INTERVAL_DAY
		// milliseconds.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar next = new GregorianCalendar();
		next.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals("07:30", new SimpleDateFormat("HH:mm").format(next.getTime()));
		// the next such moment: after now, and a day earlier not
		assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
		// One day earlier must be at or before now, so the trigger is the nearest future 07:30 and
		// not one a day later.
		next.add(Calendar.DATE, -1);
		assertTrue(next.getTimeInMillis() <= System.currentTimeMillis());

		// The alarm's PendingIntent is unpacked to the broadcast it would send, and that broadcast
		// is then delivered to the receiver by hand.
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationBroadcast.class.getName(), broadcast.getComponent().getClassName());
		new NotificationBroadcast().onReceive(context, broadcast);
		// The started service is only recorded on the application shadow; the test builds and runs
		// it itself below.
		Intent start = shadowOf(context).getNextStartedService();
		assertEquals(NotifikationService.class.getName(), start.getComponent().getClassName());

		// A birthday dated today in an earlier year is the celebration the service is expected to
		// find.
		contacts.add("Eva Malá", "Kevin", null).birthdayToday(1992);
		// startCommand(0, 1) passes flags 0 and start id 1; the service does its check there and
		// is expected to stop itself.
		NotifikationService service = Robolectric.buildService(NotifikationService.class, start).create().startCommand(0, 1).get();

		// The notification is fetched by the id R.string.local_service_label; its content intent
		// must open SvatkyActivity.
		Notification notification = notifications.getNotification(R.string.local_service_label);
		assertEquals(context.getString(R.string.app_name), shadowOf(notification).getContentTitle());
		assertEquals(context.getString(R.string.local_service_notification), shadowOf(notification).getContentText());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SvatkyActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void theSwitchTurnedOffCancelsTheAlarm() {
		prefs.edit().putBoolean("notification", true).commit();
		new OnBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		prefs.edit().putBoolean("notification", false).commit();
		// The second intent carries no action; the receiver is expected to go by the preference,
		// so turning the switch off removes the alarm set at boot.
		new OnBootReceiver().onReceive(context, new Intent());

		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void theServicePostsNothingWhenNobodyCelebratesAndNotifiesOfAGivenNameOfTheDay() {
		contacts.add("Zbyhněv Král", "Zbyhněv", null);
		// A contact with no event today, and at first no matching name: nothing is posted, yet the
		// service still stops itself.
		NotifikationService service = Robolectric.buildService(NotifikationService.class).create().startCommand(0, 1).get();
		assertNull(notifications.getNotification(R.string.local_service_label));
		assertTrue(shadowOf(service).isStoppedBySelf());

		// today's own name in the Czech calendar, the one the service reads
		DBSvatky.instance().updateAlternativeName(context.getContentResolver(), 1, new GregorianCalendar(), "Zbyhněv");
		// Once the contact's given name is saved as today's own name in calendar 1, a new run of
		// the service must match it and post the notification.
		Robolectric.buildService(NotifikationService.class).create().startCommand(0, 1);
		assertEquals(context.getString(R.string.local_service_notification),
				shadowOf(notifications.getNotification(R.string.local_service_label)).getContentText());
	}
}
