/*
 * Builds a home-screen widget that lists name days for today and the next two days, one row each.
 * onUpdate renders every requested widget id through onUpdateLayout. That method reads the
 * widget's saved settings and picks the background image. Then, for each day, it takes the day's
 * names from DBSvatky, asks the contacts provider for people whose name or event day matches, and
 * fills a row with the names, the date and the match count, highlighted when the count is above
 * zero. Each row carries its own click intent into SvatkyActivity.
 */
package cz.branora.android.svatky.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.RemoteViews;

import cz.branora.android.svatky.R;
import cz.branora.android.svatky.SvatkyActivity;
import cz.branora.android.svatky.configuration.SvatkyWidgetConfig;
import cz.branora.android.svatky.database.DBHelper;
import cz.branora.android.svatky.database.DBSvatky;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Widget showing name days for the next three days
 */
public class SvatkyWidget extends AppWidgetProvider {

	public static final String ACTION_OPEN_FROM_WIDGET = "ACTION_OPEN_FROM_WIDGET";

	/**
	 * Columns requested from the data table; of these only CONTACT_ID is read below.
	 */
	static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] { ContactsContract.Contacts._ID, // 0
			ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME, // 2
			ContactsContract.Contacts.CONTACT_STATUS, ContactsContract.Contacts.CONTACT_PRESENCE,
			ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.CommonDataKinds.Photo.PHOTO,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.Data.MIMETYPE, };

	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		int count = appWidgetIds.length;
		for (int i = 0; i < count; i++) {
			int appWidgetId = appWidgetIds[i];
			appWidgetManager.updateAppWidget(appWidgetId, onUpdateLayout(context, appWidgetId, appWidgetManager));
		}
	}

	/**
	 * Returns a fresh RemoteViews on each call and rereads the widget's settings every time, so a
	 * settings change shows on the next update.
	 */
	static public RemoteViews onUpdateLayout(Context context, int appWidgetId, AppWidgetManager appWidgetManager) {

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.svatky_appwidget);
		int widgetTransparency = SvatkyWidgetConfig.loadPrefInt(context, appWidgetId, SvatkyWidgetConfig.PREF_PREFIX_KEY_WIDGET_TRANSPARENCI, 0);
		int widgetTheme = SvatkyWidgetConfig.loadPrefInt(context, appWidgetId, SvatkyWidgetConfig.PREF_PREFIX_KEY_WIDGET_THEME, 0);

		// Levels 0 to 3 pick the 0, 25, 50 or 75 background, in the black variant when the theme
		// is 1 and the default one for any other theme; a level outside 0..3 leaves the layout's
		// own background.
		switch (widgetTransparency) {

			case 0: {
				if (widgetTheme == 1) {
					remoteViews.setImageViewResource(R.id.frameBg, R.drawable.black_widgetbackground0);
				}
				else {
					remoteViews.setImageViewResource(R.id.frameBg, R.drawable.widgetbackground0);
				}
			}
				break;
			case 1: {
				if (widgetTheme == 1) {
					remoteViews.setImageViewResource(R.id.frameBg, R.drawable.black_widgetbackground25);
				}
				else {
					remoteViews.setImageViewResource(R.id.frameBg, R.drawable.widgetbackground25);
				}
			}
				break;
			case 2: {
				if (widgetTheme == 1) {
					remoteViews.setImageViewResource(R.id.frameBg, R.drawable.black_widgetbackground50);
				}
				else {
					remoteViews.setImageViewResource(R.id.frameBg, R.drawable.widgetbackground50);
				}
			}
				break;
			case 3: {
				if (widgetTheme == 1) {
					remoteViews.setImageViewResource(R.id.frameBg, R.drawable.black_widgetbackground75);
				}
				else {
					remoteViews.setImageViewResource(R.id.frameBg, R.drawable.widgetbackground75);
				}
			}
				break;
			default:
				break;
		}

		// Empties the frame so it ends up holding just the three rows this loop adds.
		remoteViews.removeAllViews(R.id.frame);

		// One calendar is shared by all rows and moved on a day at the end of each pass, so row i
		// shows today plus i days.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());

		for (int i = 0; i < 3; i++) {

			String nameSet = DBSvatky.instance().getNameSet(context.getContentResolver(),
					SvatkyWidgetConfig.loadPrefSet(context, appWidgetId, SvatkyWidgetConfig.PREF_PREFIX_KEY_SHOW_NAMES, new String[] { "1" }),
					calendar);
			// Turns the comma-separated name list into OR-ed GLOB tests on data2; e.g. "a, b"
			// becomes ((LOWER(data2) GLOB ('a')) OR (LOWER(data2) GLOB ('b')), which leaves its
			// first parenthesis open for the filter below to close.
			String search = "((LOWER(data2) GLOB ('"
					+ DBHelper.changeDiakriticToRegular(
							DBSvatky.instance().getParseNameSet(context.getContentResolver(), SvatkyWidgetConfig.loadPrefSet(context, appWidgetId,
									SvatkyWidgetConfig.PREF_PREFIX_KEY_SHOW_NAMES, new String[] { "1" }), calendar).toLowerCase()).replaceAll(", ",
							"')) OR (LOWER(data2) GLOB ('") + "'" + ")" + ")";

			String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

			String currentDate1 = new SimpleDateFormat("dd.MM").format(calendar.getTime());

			Uri contactWithEventUri = ContactsContract.Data.CONTENT_URI;
			// With the parenthesis left open by search, this reads as: display name not null AND
			// (any name test OR the month and day of data1 equal today's), AND display name not
			// empty, AND the row is an event or a structured name. The year of data1 is ignored.
			String filter = "((display_name NOT NULL) AND " + search + " OR (strftime('%m-%d', '" + currentDate + "')"
					+ "=strftime('%m-%d', data1))) AND " + "(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " != '" + "'" + ") AND "
					+ "(" + ContactsContract.Data.MIMETYPE + " in ('" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "','"
					+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'))"
					+ ")";
			Cursor cursorWithQueryNumber = context.getContentResolver().query(contactWithEventUri,
				CONTACTS_SUMMARY_PROJECTION, filter, null, null);

			// Joins the CONTACT_ID of every matching data row into a comma list; a contact may
			// appear more than once, but the IN query below returns each contact once.
			String iDs = null;
			while (cursorWithQueryNumber.moveToNext()) {
				if (iDs == null) {
					iDs = cursorWithQueryNumber.getString(cursorWithQueryNumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				}
				else {
					iDs += "," + cursorWithQueryNumber.getString(cursorWithQueryNumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				}
			}

			if (cursorWithQueryNumber != null) {
				cursorWithQueryNumber.close();
			}
			// When no data row matched, iDs stays null and the clause becomes _ID in (null), which
			// SQLite matches against nothing, so the count is 0.
			Uri uri = ContactsContract.Contacts.CONTENT_URI;
			Cursor cursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY },
				ContactsContract.Contacts._ID + " in " + "(" + iDs + ")", null,
				ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

			int pocetRadku = cursor.getCount();

			if (cursor != null) {
				cursor.close();
			}

			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.svatky_appwidget_row);

			// Each row opens SvatkyActivity with day_add as its offset from today (0, 1 or 2);
			// e.g. widget 5's third row gets request code -(5*3+2+1) = -18.
			Intent intent = new Intent(context, SvatkyActivity.class);
			intent.setAction(ACTION_OPEN_FROM_WIDGET);
			intent.putExtra("day_add", i);
			intent.putExtra("calendar_type", SvatkyWidgetConfig.loadPrefInt(context, appWidgetId, SvatkyWidgetConfig.PREF_PREFIX_KEY_OPEN_CALENDAR, 1));
			// A negative request code for each widget and row keeps the rows' pending intents
			// distinct, also from the today's-name widget's, whose code is its widget id; each
			// update puts its extras into them, and they stay for every tap.
			PendingIntent pending = PendingIntent.getActivity(context, -(appWidgetId * 3 + i + 1), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.widget_row, pending);

			// All three sizes scale the same saved factor, default 3: count 13x, date 8x and names
			// 11x, so 39, 24 and 33 by default.
			float sizeCount = SvatkyWidgetConfig.loadPrefFloat(context, appWidgetId, SvatkyWidgetConfig.PREF_PREFIX_KEY_WIDGET_SIZE_FONT, 3) * 13f;
			float sizeDate = SvatkyWidgetConfig.loadPrefFloat(context, appWidgetId, SvatkyWidgetConfig.PREF_PREFIX_KEY_WIDGET_SIZE_FONT, 3) * 8f;
			float sizeSvatky = SvatkyWidgetConfig.loadPrefFloat(context, appWidgetId, SvatkyWidgetConfig.PREF_PREFIX_KEY_WIDGET_SIZE_FONT, 3) * 11f;

			// Both branches set the same texts and sizes; only the colour differs: the highlight
			// colour (default #FFCE560B) when a contact matched, the plain one (default white)
			// otherwise.
			if (pocetRadku > 0) {
				int colorFontHl = SvatkyWidgetConfig.loadPrefInt(context, appWidgetId, SvatkyWidgetConfig.PREF_PREFIX_KEY_COLOR_FONT_HL,
						Color.parseColor("#FFCE560B"));

				rv.setTextViewText(R.id.TextViewSvatek, nameSet);
				rv.setInt(R.id.TextViewSvatek, "setTextColor", colorFontHl);

				rv.setTextViewText(R.id.TextViewPocet, String.valueOf(pocetRadku));
				rv.setInt(R.id.TextViewPocet, "setTextColor", colorFontHl);

				rv.setTextViewText(R.id.TextViewDate, currentDate1);
				rv.setInt(R.id.TextViewDate, "setTextColor", colorFontHl);

				rv.setFloat(R.id.TextViewPocet, "setTextSize", sizeCount);

				rv.setFloat(R.id.TextViewDate, "setTextSize", sizeDate);

				rv.setFloat(R.id.TextViewSvatek, "setTextSize", sizeSvatky);

			}
			else {
				int colorFont = SvatkyWidgetConfig.loadPrefInt(context, appWidgetId, SvatkyWidgetConfig.PREF_PREFIX_KEY_COLOR_FONT, Color.WHITE);

				rv.setTextViewText(R.id.TextViewSvatek, nameSet);
				rv.setInt(R.id.TextViewSvatek, "setTextColor", colorFont);
				rv.setTextViewText(R.id.TextViewPocet, String.valueOf(pocetRadku));
				rv.setInt(R.id.TextViewPocet, "setTextColor", colorFont);
				rv.setTextViewText(R.id.TextViewDate, currentDate1);
				rv.setInt(R.id.TextViewDate, "setTextColor", colorFont);

				rv.setFloat(R.id.TextViewPocet, "setTextSize", sizeCount);

				rv.setFloat(R.id.TextViewDate, "setTextSize", sizeDate);

				rv.setFloat(R.id.TextViewSvatek, "setTextSize", sizeSvatky);

			}
			// Adding to DAY_OF_YEAR carries into the next year, so the last day of a year is
			// followed by the first day of the next.
			calendar.add(GregorianCalendar.DAY_OF_YEAR, 1);

			remoteViews.addView(R.id.frame, rv);
		}
		return remoteViews;
	}
}
