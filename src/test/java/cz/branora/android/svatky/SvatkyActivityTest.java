/*
 * Exercises SvatkyActivity under Robolectric as a user would. It checks the opening page, a day's
 * names and the contacts listed under them, and the tap that opens a contact. It also checks
 * cursor release on leaving a page, the screen without the contacts permission, widget and search
 * intents, the menu items, and the return from settings. The static helpers start the activity,
 * find the pager's page for a day by its date text, render a row as "name: type" and pick a menu
 * item by title. SvatkyActivityConfigureTest reuses the first three.
 */
package cz.branora.android.svatky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.branora.android.svatky.adapter.NameSuggestionsProvider;
import cz.branora.android.svatky.database.DBSvatky;
import cz.branora.android.svatky.widget.SvatkyWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class SvatkyActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	private final int year = new GregorianCalendar().get(Calendar.YEAR);
	private final Calendar march19 = new GregorianCalendar(year, Calendar.MARCH, 19);
	/**
	 * Registers the contacts provider before any test adds contacts or starts the activity.
	 */
	private final Contacts contacts = new Contacts();

	@Test
	public void startsOnTodaysPageWithTodaysNamesAndContacts() {
		Calendar today = new GregorianCalendar();
		// Born 32 years before the current year with the birthday today, so the row's age reads
		// 32.
		contacts.add("Eva Malá", "Kevin", null).birthdayToday(year - 32);
		View page = shownPage(start(new Intent(), true), today);

		String names = text(page, R.id.TextViewNamesOfDay);
		// Calendar 1 is what the page shows by default, because the activity builds its adapter
		// with type 1.
		assertEquals(DBSvatky.instance().getParseName(resolver, 1, today), names);
		assertEquals("Eva Malá: Narozeniny (32)", row(page, 0));
		// Printed for a person reading the test output; no assertion depends on it.
		System.out.println("Today's page: " + text(page, R.id.TextViewDate) + " " + names + "; " + row(page, 0));
	}

	@Test
	public void listsNameDayAndEventContactsOfTheDayAndShowsOneOnTap() {
		// Four contacts: one named for the day, a birthday and an anniversary on the same day, and
		// a birthday on another date, which must not be listed.
		contacts.add("Josef Novák", "Josef", null)
				.add("Eva Malá", "Kevin", null).event(year - 36 + "-03-19", Event.TYPE_BIRTHDAY)
				.add("Karel Veselý", "Karel", null).event("1900-03-19", Event.TYPE_ANNIVERSARY)
				.add("Petr Černý", "Petr", null).event("1990-05-05", Event.TYPE_BIRTHDAY);
		SvatkyActivity activity = start(new Intent(), true);
		ViewPager pager = activity.findViewById(R.id.pager);
		// The page index is the day of the year less one, the same mapping as
		// SvatkyActivity.showDay.
		pager.setCurrentItem(march19.get(Calendar.DAY_OF_YEAR) - 1);
		View page = shownPage(activity, march19);

		ListView list = page.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		// The expected order is birthday, name day, anniversary; a birthday's age is the current
		// year less the birth year, 36 here.
		assertEquals("Eva Malá: Narozeniny (36)", row(page, 0));
		assertEquals("Josef Novák: Svátek", row(page, 1));
		assertEquals("Karel Veselý: Výročí", row(page, 2));
		// With rows present, the empty view stays invisible.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.empty).getVisibility());

		// Row 1 is the first contact added, which the Contacts helper gives id 1, so the tap must
		// open QuickContact on contact id 1.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactsContract.QuickContact.ACTION_QUICK_CONTACT, shown.getAction());
		assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1), shown.getData());

		// a page left far behind lets its contacts go (here without the scroll, which needs drawing)
		Cursor listed = ((CursorAdapter) list.getAdapter()).getCursor();
		// Jumping to page 0 without smooth scrolling, then idling, drops the far page; its cursor
		// must be closed and the activity must manage no cursor.
		pager.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(listed.isClosed());
		assertTrue(shadowOf(activity).getManagedCursors().isEmpty());
	}

	@Test
	public void withoutContactsPermissionShowsTheNamesAndNoContacts() {
		contacts.add("Josef Novák", "Josef", null);
		// Permission not granted: the day's names still show, but the list gets no adapter at all.
		SvatkyActivity activity = start(new Intent(), false);
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(march19.get(Calendar.DAY_OF_YEAR) - 1);
		View page = shownPage(activity, march19);

		assertEquals("Josef", text(page, R.id.TextViewNamesOfDay));
		assertNull(((ListView) page.findViewById(R.id.list)).getAdapter());
	}

	@Test
	public void opensTheDayAndCalendarAWidgetRowAsksFor() {
		// day_add 1 and calendar_type 2 ask for tomorrow in calendar 2; showIntent switches the
		// calendar first, then adds day_add to today.
		Intent intent = new Intent(SvatkyWidget.ACTION_OPEN_FROM_WIDGET).putExtra("day_add", 1).putExtra("calendar_type", 2);
		Calendar tomorrow = new GregorianCalendar();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		View page = shownPage(start(intent, true), tomorrow);

		assertEquals(DBSvatky.instance().getParseName(resolver, 2, tomorrow), text(page, R.id.TextViewNamesOfDay));
	}

	@Test
	public void searchMovesToTheDayOfATypedOrPickedNameAndNotForAMissingOne() {
		// Built once, so each later search intent reaches the same activity through onNewIntent.
		ActivityController<SvatkyActivity> controller = Robolectric.buildActivity(SvatkyActivity.class).setup();
		// A typed query carries no data URI, so the activity looks the name up and moves to its
		// date.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Josef"));
		assertEquals("Josef", text(shownPage(controller.get(), march19), R.id.TextViewNamesOfDay));

		// the suggestion the typed text "Štěpánk" offers, picked
		Cursor suggestions = resolver.query(Uri.parse("content://" + NameSuggestionsProvider.AUTHORITY
				+ "/search_suggest_query/Štěpánk"), null, " ?", new String[] { "Štěpánk" }, null);
		// The suggestions provider's first row for the prefix is expected to be the full name,
		// with intent data holding that name's date.
		suggestions.moveToFirst();
		assertEquals("Štěpánka", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		Uri picked = Uri.parse(suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
		// The picked suggestion's URI becomes the intent data, which takes the branch that reads
		// the date from getDataString.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH, picked));
		Calendar october31 = new GregorianCalendar(year, Calendar.OCTOBER, 31);
		shownPage(controller.get(), october31);

		// An unknown name leaves the pager where it was and only shows the not-found toast.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Xaver"));
		shownPage(controller.get(), october31);
		assertEquals("Jméno Xaver není v kalendáři", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCalendarSwitchShowsTheOtherCalendarsNames() {
		SvatkyActivity activity = start(new Intent(), true);
		// Calendar items sit in a submenu, which select searches too; choosing one switches the
		// adapter's calendar type.
		select(activity, "Slovenský kalendář");
		Calendar today = new GregorianCalendar();

		assertEquals(DBSvatky.instance().getParseName(resolver, 2, today),
				text(shownPage(activity, today), R.id.TextViewNamesOfDay));
	}

	@Test
	public void anOwnNameSavedForTheDayShowsOnItsPage() {
		SvatkyActivity activity = start(new Intent(), true);
		// The own-name item opens an AlertDialog whose view is an EditText; OK saves the text and
		// refreshes the pages through notifyDataSetChanged.
		select(activity, "Vlastní jméno");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Pepa");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Own names follow the day's names after a comma, so the page text ends with the saved
		// one.
		assertTrue(text(shownPage(activity, new GregorianCalendar()), R.id.TextViewNamesOfDay).endsWith(", Pepa"));
	}

	@Test
	public void comingBackFromSettingsSetsTheDailyAlarm() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notification", true).commit();
		SvatkyActivity activity = start(new Intent(), true);
		select(activity, "Nastavení");
		// onActivityResult checks only the request code, so even a cancelled settings screen
		// reruns OnBootReceiver, which with the switch on schedules one alarm.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

		assertEquals(1, shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
	}

	static SvatkyActivity start(Intent intent, boolean contactsGranted) {
		// The permission is granted on the application before the activity is built, so pages may
		// query contacts.
		if (contactsGranted)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// setClass points the given intent at SvatkyActivity and keeps its action and extras.
		return Robolectric.buildActivity(SvatkyActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), SvatkyActivity.class))
				.setup().get();
	}

	/** The page the pager shows, after checking that it is the page of the day. */
	static View shownPage(Activity activity, Calendar day) {
		// Idling first lets the pager lay out its pages and runs any posted work.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = activity.findViewById(R.id.pager);
		assertEquals(day.get(Calendar.DAY_OF_YEAR) - 1, pager.getCurrentItem());
		// The pager keeps neighbouring pages as children, so the day's page is found by its
		// "dd.MM." date prefix and not by child index.
		String date = new SimpleDateFormat("dd.MM.").format(day.getTime());
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.TextViewDate).startsWith(date))
				return pager.getChildAt(i);
		}
		throw new AssertionError("no page of " + date);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String row(View page, int position) {
		ListView list = page.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(position, null, list);
		// Renders a row as the text of its name view, a colon and the text of its type view.
		return text(row, R.id.name) + ": " + text(row, R.id.type);
	}

	private static void select(Activity activity, String title) {
		Menu menu = new RoboMenu(activity);
		// onCreateOptionsMenu fills a RoboMenu, so the items exist without an action bar.
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// A top-level title is checked first, then the item's submenu; the first match goes to
			// onOptionsItemSelected.
			MenuItem found = item.getTitle().toString().equals(title) ? item : null;
			for (int j = 0; found == null && item.hasSubMenu() && j < item.getSubMenu().size(); j++) {
				if (item.getSubMenu().getItem(j).getTitle().toString().equals(title))
					found = item.getSubMenu().getItem(j);
			}
			if (found != null) {
				activity.onOptionsItemSelected(found);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}
}
