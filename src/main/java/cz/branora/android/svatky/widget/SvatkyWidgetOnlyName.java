/*
 * Builds a single-day widget that shows only today's names, coloured by whether any contact
 * matches them. onUpdate renders each widget id through onUpdateLayout with the layout from
 * getLayout. onUpdateLayout reads the widget's saved settings, sets the background and attaches
 * one click intent to the whole widget. It then runs, for today, the same contacts filter as the
 * three-day widget and uses only whether the match count is above zero.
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

public class SvatkyWidgetOnlyName extends AppWidgetProvider {

	/**
	 * Columns for the data query; only the row count is used, so their values are never read here.
	 */
	static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] { ContactsContract.Contacts._ID, // 0
			ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME, // 2
			ContactsContract.Contacts.CONTACT_STATUS, ContactsContract.Contacts.CONTACT_PRESENCE, ContactsContract.Contacts.PHOTO_ID,
			ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.CommonDataKinds.Photo.PHOTO,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.Data.MIMETYPE, };

	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			// getLayout is an instance method, so a subclass can override it to render the same
			// content into another layout.
			appWidgetManager.updateAppWidget(appWidgetId, onUpdateLayout(context, appWidgetId, getLayout()));
		}
	}
	/**
	 * Takes the layout id as an argument, so the passed layout must contain the frameBg, widget,
	 * TextViewSvatek and TextViewTitle views this method sets.
	 */
	public static RemoteViews onUpdateLayout(Context context, int appWidgetId, int layout) {

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);
		int widgetTransparency = SvatkyWidgetConfig
			.loadPrefInt(context, appWidgetId, SvatkyWidgetConfig.PREF_PREFIX_KEY_WIDGET_TRANSPARENCI, 0);
		int widgetTheme = SvatkyWidgetConfig.loadPrefInt(context, appWidgetId, SvatkyWidgetConfig.PREF_PREFIX_KEY_WIDGET_THEME, 0);

		// Same level and theme mapping as the three-day widget but with the only-name background
		// images; a level outside 0..3 keeps the layout's background.
		switch (widgetTransparency) {

			case 0: {
				if (widgetTheme == 1) {
					remoteViews.setImageViewResource(R.id.frameBg, R.drawable.black_widgetbackgroundonlyname0);
				}
				else {
					remoteViews.setImageViewResource(R.id.frameBg, R.drawable.widgetbackgroundonlyname0);
				}
			}
				break;
			case 1: {
				if (widgetTheme == 1) {
					remoteViews.setImageViewResource(R.id.frameBg, R.drawable.black_widgetbackgroundonlyname25);
				}
				else {
					remoteViews.setImageViewResource(R.id.frameBg, R.drawable.widgetbackgroundonlyname25);
				}
			}
				break;
			case 2: {
				if (widgetTheme == 1) {
					remoteViews.setImageViewResource(R.id.frameBg, R.drawable.black_widgetbackgroundonlyname50);
				}
				else {
					remoteViews.setImageViewResource(R.id.frameBg, R.drawable.widgetbackgroundonlyname50);
				}
			}
				break;
			case 3: {
				if (widgetTheme == 1) {
					remoteViews.setImageViewResource(R.id.frameBg, R.drawable.black_widgetbackgroundonlyname75);
				}
				else {
					remoteViews.setImageViewResource(R.id.frameBg, R.drawable.widgetbackgroundonlyname75);
				}
			}
				break;
			default:
				break;
		}

		// day_add 0 opens today; calendar_type comes from the widget's settings, default 1.
		Intent intent = new Intent(context, SvatkyActivity.class);
		intent.setAction(SvatkyWidget.ACTION_OPEN_FROM_WIDGET);
		intent.putExtra("day_add", 0);
		intent.putExtra("calendar_type", SvatkyWidgetConfig.loadPrefInt(context, appWidgetId, SvatkyWidgetConfig.PREF_PREFIX_KEY_OPEN_CALENDAR, 1));
		// the pending intent snapshots the intent, so it is created once action and extras are set
		PendingIntent pending = PendingIntent
			.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);


		remoteViews.setOnClickPendingIntent(R.id.widget, pending);

		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());


		// Loaded once and used both for the shown names and for the search clause.
		String[] nameslist = SvatkyWidgetConfig.loadPrefSet(context, appWidgetId, SvatkyWidgetConfig.PREF_PREFIX_KEY_SHOW_NAMES, new String[] { "1" });
		String nameSet = DBSvatky.instance().getNameSet(context.getContentResolver(), nameslist, calendar);
		// Same GLOB clause as the three-day widget, with its first parenthesis left open for the
		// filter below to close after the date test.
		String search = "((LOWER(data2) GLOB ('"
				+ DBHelper.changeDiakriticToRegular(
						DBSvatky.instance().getParseNameSet(context.getContentResolver(), nameslist, calendar).toLowerCase()).replaceAll(", ", "')) OR (LOWER(data2) GLOB ('")
				+ "'))";

		String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

		String currentDate1 = new SimpleDateFormat("dd.MM").format(calendar.getTime());

		Uri contactWithEventUri = ContactsContract.Data.CONTENT_URI;
		String filter = "((display_name NOT NULL) AND " + search + " OR (strftime('%m-%d', '" + currentDate + "')"
				+ "=strftime('%m-%d', data1))) AND " + "(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " != '" + "'" + ") AND "
				+ "(" + ContactsContract.Data.MIMETYPE + " in ('" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "','"
				+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'))"
				+ ")";

		Cursor cursorWithQueryNumber = context.getContentResolver().query(contactWithEventUri,
				CONTACTS_SUMMARY_PROJECTION, filter, null, null);

		// Counts matching data rows rather than distinct contacts, so a contact matching on both
		// name and event counts twice; only the test against zero uses it.
		int pocetRadku = cursorWithQueryNumber.getCount();
		cursorWithQueryNumber.close();

		remoteViews.setTextViewText(R.id.TextViewSvatek, nameSet);


		// Title text is 13x and names 16x the saved factor, default 3f, so 39 and 48 by default.
		float sizeCount = SvatkyWidgetConfig.loadPrefFloat(context, appWidgetId, SvatkyWidgetConfig.PREF_PREFIX_KEY_WIDGET_SIZE_FONT, 3f) * 13f;
		float sizeDate = SvatkyWidgetConfig.loadPrefFloat(context, appWidgetId, SvatkyWidgetConfig.PREF_PREFIX_KEY_WIDGET_SIZE_FONT, 3f) * 16f;

		// Title and names share one colour: the highlight colour, default #FFCE560B, when anything
		// matched, otherwise the plain colour, default white.
		if (pocetRadku > 0) {

			int colorFontHl = SvatkyWidgetConfig.loadPrefInt(context, appWidgetId, SvatkyWidgetConfig.PREF_PREFIX_KEY_COLOR_FONT_HL, Color.parseColor("#FFCE560B"));

			remoteViews.setTextColor(R.id.TextViewSvatek, colorFontHl);
			remoteViews.setFloat(R.id.TextViewSvatek, "setTextSize", sizeDate);
			remoteViews.setTextColor(R.id.TextViewTitle, colorFontHl);
			remoteViews.setFloat(R.id.TextViewTitle, "setTextSize", sizeCount);
		}
		else {
			int colorFont = SvatkyWidgetConfig.loadPrefInt(context, appWidgetId, SvatkyWidgetConfig.PREF_PREFIX_KEY_COLOR_FONT, Color.WHITE);

			remoteViews.setTextColor(R.id.TextViewSvatek, colorFont);
			remoteViews.setFloat(R.id.TextViewSvatek, "setTextSize", sizeDate);

			remoteViews.setTextColor(R.id.TextViewTitle, colorFont);
			remoteViews.setFloat(R.id.TextViewTitle, "setTextSize", sizeCount);
		}
		return remoteViews;
	}

	/**
	 * Supplies the layout that onUpdate passes to onUpdateLayout.
	 */
	public int getLayout() {

		return R.layout.svatky_appwidget_only_name;
	}
}
