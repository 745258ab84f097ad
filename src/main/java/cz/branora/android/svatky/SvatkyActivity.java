package cz.branora.android.svatky;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.EditText;
import android.widget.Toast;

import cz.branora.android.svatky.adapter.SvatkyPagerAdapter;
import cz.branora.android.svatky.configuration.SvatkyActivityConfigure;
import cz.branora.android.svatky.database.DBSvatky;
import cz.branora.android.svatky.notification.OnBootReceiver;
import cz.branora.android.svatky.widget.SvatkyWidget;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The main screen: a pager of the days of the year, opened on today's page, or on the day and
 * calendar a widget asks for, or on the day a search finds.
 */
public class SvatkyActivity extends Activity {

	private static final int MENU_SEARCH = 1;
	private static final int MENU_OWN_NAME = 2;
	private static final int MENU_SETTINGS = 3;
	/** Calendar items carry this plus their type id. */
	private static final int MENU_CALENDAR = 100;
	private static final int REQUEST_SETTINGS = 1;

	private ViewPager viewPager;
	private SvatkyPagerAdapter adapter;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		viewPager = (ViewPager) findViewById(R.id.pager);
		// Calendar type 1 is where the pager starts. The widget intent falls back to the same type
		// when it carries none.
		adapter = new SvatkyPagerAdapter(this, 1);
		viewPager.setAdapter(adapter);
		// Today's page is set first. An intent with any other action, or a search that finds
		// nothing, leaves the pager on today.
		showDay(new GregorianCalendar());
		showIntent(getIntent());
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// This becomes the activity's intent, so getIntent returns it from now on rather than the
		// one that started the activity.
		setIntent(intent);
		showIntent(intent);
	}

	private void showIntent(final Intent intent) {
		if (SvatkyWidget.ACTION_OPEN_FROM_WIDGET.equals(intent.getAction())) {
			adapter.setCalendarType(viewPager, intent.getIntExtra("calendar_type", 1));
			final Calendar day = new GregorianCalendar();
			// day_add counts days from today, so 1 opens tomorrow. Past December 31 it lands on
			// January's pages, as showDay keeps only the day of the year.
			day.add(Calendar.DAY_OF_YEAR, intent.getIntExtra("day_add", 0));
			showDay(day);
		} else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// A picked suggestion hands over its date; a typed query is looked up by name.
			final String query = intent.getStringExtra(SearchManager.QUERY);
			final String date = intent.getData() != null ? intent.getDataString()
					: DBSvatky.instance().getNameDate(getContentResolver(), query);
			if (date == null) {
				Toast.makeText(this, getString(R.string.name_not_found, query), Toast.LENGTH_LONG).show();
				return;
			}
			// The date is "dd.MM", as the database stores it.
			final Calendar day = new GregorianCalendar();
			// "19.03" gives month 3 - 1 = 2 (March) and day 19, in the current year.
			day.set(day.get(Calendar.YEAR), Integer.parseInt(date.substring(3, 5)) - 1,
					Integer.parseInt(date.substring(0, 2)));
			showDay(day);
		}
	}

	/** Position 0 is January 1, so the page of a day is its day of the year less one. */
	private void showDay(final Calendar day) {
		viewPager.setCurrentItem(day.get(Calendar.DAY_OF_YEAR) - 1);
	}

	private Calendar shownDay() {
		final Calendar day = new GregorianCalendar();
		// The inverse of showDay, in the current year. A position past the year's last day rolls
		// into the next year, as the calendar is lenient.
		day.set(Calendar.DAY_OF_YEAR, viewPager.getCurrentItem() + 1);
		return day;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.menu_search).setIcon(android.R.drawable.ic_menu_search);
		final SubMenu calendars = menu.addSubMenu(R.string.menu_calendar);
		final String[] titles = DBSvatky.instance().getTypeTitleArray(getContentResolver());
		final String[] ids = DBSvatky.instance().getTypeIDArray(getContentResolver());
		for (int i = 0; i < ids.length; i++) {
			// The item id is 100 plus the type id, so type 2 becomes 102. The position i keeps the
			// database order.
			calendars.add(Menu.NONE, MENU_CALENDAR + Integer.parseInt(ids[i]), i, titles[i]);
		}
		menu.add(Menu.NONE, MENU_OWN_NAME, Menu.NONE, R.string.menu_own_name);
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.menu_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SEARCH:
			return onSearchRequested();
		case MENU_OWN_NAME:
			editOwnName();
			return true;
		case MENU_SETTINGS:
			startActivityForResult(new Intent(this, SvatkyActivityConfigure.class), REQUEST_SETTINGS);
			return true;
		default:
			// Any id above 100 is a calendar item; 102 switches to type 2.
			if (item.getItemId() > MENU_CALENDAR) {
				adapter.setCalendarType(viewPager, item.getItemId() - MENU_CALENDAR);
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The own names of the shown day, edited as one text; saved, they follow the day's names.
	 */
	private void editOwnName() {
		// The day is fixed when the dialog opens, and OK saves to that day.
		final Calendar day = shownDay();
		final EditText input = new EditText(this);
		input.setText(DBSvatky.instance().getParseAlternativeName(getContentResolver(),
				SvatkyPagerAdapter.calendar_type, day));
		new AlertDialog.Builder(this).setTitle(R.string.menu_own_name).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						DBSvatky.instance().updateAlternativeName(getContentResolver(),
								SvatkyPagerAdapter.calendar_type, day, input.getText().toString());
						// Rebuilds the pages so the saved name shows at once.
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SETTINGS) {
			// The notification switch or time may have changed, and so may the accounts and own names.
			new OnBootReceiver().onReceive(this, new Intent());
			adapter.notifyDataSetChanged();
		}
	}
}
