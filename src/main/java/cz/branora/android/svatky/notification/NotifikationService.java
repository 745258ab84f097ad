/*
 * A service that checks, each time it is started, whether any contact has a name day or a dated
 * contact event today, and posts a status-bar notification if so. onStart gets today's names from
 * DBSvatky and builds a SQL selection over contact data rows. That selection matches a given name
 * against those names, or an event date's month and day against today. It joins the contact IDs it
 * finds, re-queries Contacts for those IDs and notifies only when the count is above zero. It then
 * stops itself. On Android O and later, onCreate creates the notification channel and runs the
 * service in the foreground while it works.
 */
package cz.branora.android.svatky.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cz.branora.android.svatky.R;
import cz.branora.android.svatky.SvatkyActivity;
import cz.branora.android.svatky.database.DBHelper;
import cz.branora.android.svatky.database.DBSvatky;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class NotifikationService extends Service {
	private NotificationManager mNM;
	// Identifier of the foreground notification.
	private int NOTIFICATION = 100;

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("TEST", "onBind Notification");
		return null;
	}

	/**
	 * Set in onCreate, which the framework runs before onStart, so the queries can use it.
	 */
	private Context context;
	private static final String name = "svatky";
	private static final String description = "This is svatky channel";
	/**
	 * The same channel ID is used by both the foreground notification and the result notification.
	 */
	private static final String NOTIFICATION_CHANNEL_ID = "svatkyold_channel_01";

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		Log.d("TEST", "onCreate Notification");
		super.onCreate();
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		context = this;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel mChannel = new NotificationChannel(
					NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

			mChannel.setDescription(description);
			mChannel.enableLights(false);
			mChannel.enableVibration(true);
		
			mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
			mNM.createNotificationChannel(mChannel);
			// The foreground notification shares the channel with the result notification. Its
			// title tells the user that name days and birthdays are being loaded.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
			builder.setSmallIcon(R.drawable.icon);
			builder.setContentTitle("Načítám svátky a narozeniny");
			builder.setCategory(Notification.CATEGORY_SERVICE);
			startForeground(NOTIFICATION, builder.build());
		}
	}

	@Override
	public void onDestroy() {
		Log.d("TEST", "onDestroy Notification");
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// This deprecated callback still runs for every start request, through the default
		// onStartCommand.
		Log.d("TEST", "onStart Notification");

		Date today = new Date();

		GregorianCalendar oldday = new GregorianCalendar();
		oldday.setTime(today);

		String fullname = DBSvatky.instance().getName(
				context.getContentResolver(), 1, oldday);

		String parsename = DBSvatky.instance().getParseName(
				context.getContentResolver(), 1, oldday);

		fullname = parsename;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = dateFormat.format(oldday.getTime());
		dateFormat = new SimpleDateFormat("dd.MM");
		String dateInDb = dateFormat.format(oldday.getTime());

		final Uri uri = ContactsContract.Data.CONTENT_URI;
		String[] projection = CONTACTS_SUMMARY_PROJECTION;

		// Example: the value "jan, jana" becomes "((LOWER(data2) GLOB ('jan')) OR (LOWER(data2)
		// GLOB ('jana'))", giving one GLOB term per name. GLOB is case-sensitive, so both sides
		// are compared in lower case.
		String names = DBHelper.changeDiakriticToRegular(fullname.toLowerCase())
				.replaceAll(", ", "')) OR (LOWER(data2) GLOB ('");
		names = "((LOWER(data2) GLOB ('" + names + "'))";

		// The mimetype filter keeps structured-name rows, where data2 is the given name, and
		// contact-event rows, where data1 is the event date. strftime('%m-%d') drops the year, so
		// a date stored as 1990-03-15 matches a today of 2024-03-15.
		String where = "((display_name NOT NULL) AND "
				+ names
				+ " OR (strftime('%m-%d', '"
				+ dateString
				+ "')=strftime('%m-%d', data1)))"
				+ " AND (display_name != '')"
				+ " AND (mimetype in ('vnd.android.cursor.item/contact_event','vnd.android.cursor.item/name')))";
		Cursor mNote = context.getContentResolver().query(uri, projection,
				where, null, null);
		// Comma-joined contact IDs, for example "12,15,12". A contact can appear more than once
		// when it matches by both name and event, and the IN clause ignores duplicates.
		String contatlist =null;
		while (mNote.moveToNext()) {
			
			if (contatlist==null)
				contatlist = mNote.getString(mNote
						.getColumnIndex(ContactsContract.Data.CONTACT_ID)); 
			else
				contatlist += "," + mNote.getString(mNote
						.getColumnIndex(ContactsContract.Data.CONTACT_ID));
			
		
							
		}
		if (mNote != null) {
			mNote.close();
		}
		
		// If no row matched, contatlist is still null and the clause becomes "_id in (null)",
		// which matches no contacts. The count is then zero and nothing is shown.
		mNote = context
				.getContentResolver()
				.query(ContactsContract.Contacts.CONTENT_URI,
						new String[] {
								ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
								ContactsContract.Contacts._ID,
								ContactsContract.Contacts.LOOKUP_KEY },
						"_id in" +" (" +contatlist+")",	null,
								ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
										+ " COLLATE LOCALIZED ASC");

		int mCountSvatky = mNote.getCount();

		if (mNote != null) {
			mNote.close();
		}
		

		if (mCountSvatky > 0) {
			// Show a notification in the status bar.
			showNotification(R.string.local_service_notification);

		}
		// The service ends after every run. The next run comes from the next start request.
		stopSelf();
	}

    /**
     * The first query returns all of these columns, but only CONTACT_ID is read from its rows.
     */
    static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
        ContactsContract.Data._ID,
        ContactsContract.CommonDataKinds.Phone.NUMBER,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.Contacts.CONTACT_STATUS,
        ContactsContract.Contacts.CONTACT_PRESENCE,
        ContactsContract.Contacts.PHOTO_ID,
        ContactsContract.Contacts.LOOKUP_KEY,
        ContactsContract.Data.DATA15,
        ContactsContract.Data.CONTACT_ID,
		ContactsContract.Data.MIMETYPE
       
    };

	/**
	 * Shows a notification with the given text.
	 */
	@SuppressLint("NewApi")
	private void showNotification(int text_id) {

		Log.d("TEST", "showNotification");
		CharSequence text = getText(text_id);
		// The PendingIntent to launch our activity if the user selects this
		// notification
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				getIntent(), 0);
		
		// Creating a channel whose ID already exists does not add a second channel. It updates the
		// name and description, so the channel is relabelled "Svátky".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel mChannel = new NotificationChannel(
					NOTIFICATION_CHANNEL_ID, "Svátky", NotificationManager.IMPORTANCE_DEFAULT);

			mChannel.setDescription("Svátky");
			mNM.createNotificationChannel(mChannel);
			
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context, NOTIFICATION_CHANNEL_ID).setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(getText(R.string.app_name)).setAutoCancel(true)
				.setContentText(text);
		// A fixed ID means a later run replaces the previous notification instead of adding
		// another one.
		mNM.notify(R.string.local_service_label, builder.build());
	}

	private Intent getIntent() {
		Intent intent = new Intent(this, SvatkyActivity.class);
		// CLEAR_TOP means that if SvatkyActivity is already in the task, the activities above it
		// are cleared and it is brought forward instead of being stacked again.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}

}
