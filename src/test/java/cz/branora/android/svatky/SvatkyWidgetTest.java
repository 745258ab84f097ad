/*
 * Robolectric tests that create home-screen widgets of each form, drive their configure screens,
 * and then inspect the views the widget providers pushed. Each widget test makes a widget id,
 * opens the matching configure activity with that id, changes preferences, and presses save. It
 * then reads the widget's view from the shadow widget manager and checks names, dates, counts,
 * colours, background and the intents started by taps. The @Before step clears the static
 * preferences that SvatkyWidgetConfig keeps, so that each test starts from its own application.
 */
package cz.branora.android.svatky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static cz.branora.android.svatky.SvatkyActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.branora.android.svatky.configuration.SvatkyWidgetConfig;
import cz.branora.android.svatky.configuration.SvatkyWidgetConfigure;
import cz.branora.android.svatky.configuration.SvatkyWidgetConfigureName;
import cz.branora.android.svatky.configuration.SvatkyWidgetConfigureName1x1;
import cz.branora.android.svatky.database.DBSvatky;
import cz.branora.android.svatky.preferences.ListPreferenceMultiSelect;
import cz.branora.android.svatky.widget.SvatkyWidget;
import cz.branora.android.svatky.widget.SvatkyWidget1x4;
import cz.branora.android.svatky.widget.SvatkyWidgetOnlyName;
import cz.branora.android.svatky.widget.SvatkyWidgetOnlyName1x1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class SvatkyWidgetTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	/**
	 * The shadow creates the widget ids and hands back the view the providers last pushed for each
	 * id.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
	private final Contacts contacts = new Contacts();

	@Before
	public void forgetTheWidgetSettingsOfEarlierTests() throws ReflectiveOperationException {
		// SvatkyWidgetConfig keeps the preferences of the application it first met
		Field prefs = SvatkyWidgetConfig.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		// set takes a null target only because prefs is static. An instance field would throw
		// here.
		prefs.set(null, null);
	}

	@Test
	public void threeDayWidgetShowsTheChosenCalendarsWithCountsHighlightsAndTaps() {
		// a birthday today, and tomorrow a given name that is tomorrow's own name in the Slovak calendar
		contacts.add("Eva Malá", "Kevin", null).birthdayToday(1992);
		DBSvatky.instance().updateAlternativeName(resolver, 2, day(1), "Zbyhněv");
		contacts.add("Zbyhněv Král", "Zbyhněv", null);
		// The returned id links the configure screen, the save result and the view lookup below.
		int id = widgets.createWidget(SvatkyWidget1x4.class, R.layout.svatky_appwidget);

		SvatkyWidgetConfigure configure = configure(SvatkyWidgetConfigure.class, id);
		((ListPreferenceMultiSelect) configure.findPreference("showNames")).setValues(new String[] { "2" });
		((ListPreference) configure.findPreference("openActivityNames")).setValue("2");
		((ListPreference) configure.findPreference("widgetTheme")).setValue("1");
		// This opens a dialog whose root holds a label first and a SeekBar second.
		Preferences.click(configure, "widgetSettings");
		ViewGroup transparency = dialogContent();
		((SeekBar) transparency.getChildAt(1)).setProgress(3);
		// A progress of 3 has to read 75%. Together with theme "1", it has to give
		// black_widgetbackground75, which is checked after the save.
		assertEquals("75%", ((TextView) transparency.getChildAt(0)).getText().toString());
		save(configure, id);

		View widget = widgets.getViewFor(id);
		ViewGroup frame = widget.findViewById(R.id.frame);
		// Each row i shows day(i), so rows 0, 1 and 2 are today, tomorrow and the day after.
		assertEquals(3, frame.getChildCount());
		for (int i = 0; i < 3; i++) {
			View row = frame.getChildAt(i);
			assertEquals(DBSvatky.instance().getNameSet(resolver, new String[] { "1", "2" }, day(i)), text(row, R.id.TextViewSvatek));
			assertEquals(new SimpleDateFormat("dd.MM").format(day(i).getTime()), text(row, R.id.TextViewDate));
			// The count is 1 on rows 0 and 1, from the birthday today and the Zbyhněv contact
			// tomorrow, and 0 on row 2. Only those first two rows take the 0xFFCE560B highlight;
			// row 2 stays white.
			assertEquals(i < 2 ? "1" : "0", text(row, R.id.TextViewPocet));
			assertEquals(i < 2 ? 0xFFCE560B : Color.WHITE, ((TextView) row.findViewById(R.id.TextViewSvatek)).getCurrentTextColor());
		}
		assertEquals(R.drawable.black_widgetbackground75, background(widget));

		// getNextStartedActivity takes intents off the queue, so the second pass checks that the
		// repeat tap started an activity of its own. Tapping row 1 has to carry day_add 1 and
		// calendar_type 2, the value chosen for openActivityNames.
		for (int tap = 0; tap < 2; tap++) {
			frame.getChildAt(1).performClick();
			Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(SvatkyWidget.ACTION_OPEN_FROM_WIDGET, opened.getAction());
			assertEquals(1, opened.getIntExtra("day_add", -1));
			assertEquals(2, opened.getIntExtra("calendar_type", -1));
		}
	}

	@Test
	public void todaysNameWidgetShowsItInThePickedHighlightWhenAContactCelebrates() {
		contacts.add("Eva Malá", "Kevin", null).birthdayToday(1992);
		int id = widgets.createWidget(SvatkyWidgetOnlyName.class, R.layout.svatky_appwidget_only_name);
		SvatkyWidgetConfigureName configure = configure(SvatkyWidgetConfigureName.class, id);
		Preferences.click(configure, "colorFontHlChange");
		ViewGroup swatches = dialogContent();
		// The cast assumes that every swatch's background is a ColorDrawable. Only the swatch
		// whose colour is red gets clicked.
		for (int i = 0; i < swatches.getChildCount(); i++) {
			if (((ColorDrawable) swatches.getChildAt(i).getBackground()).getColor() == Color.RED)
				swatches.getChildAt(i).performClick();
		}
		save(configure, id);

		View widget = widgets.getViewFor(id);
		TextView names = widget.findViewById(R.id.TextViewSvatek);
		assertEquals(DBSvatky.instance().getNameSet(resolver, new String[] { "1" }, day(0)), names.getText().toString());
		assertEquals(Color.RED, names.getCurrentTextColor());
		assertEquals(R.drawable.widgetbackgroundonlyname25, background(widget));

		// No open-activity preference was set here, and the tap still has to open today (0) in
		// calendar type 1.
		widget.findViewById(R.id.widget).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(0, opened.getIntExtra("day_add", -1));
		assertEquals(1, opened.getIntExtra("calendar_type", -1));
	}

	@Test
	public void theOneByOneFormKeepsItsLayoutThroughLaterUpdates() {
		int id = widgets.createWidget(SvatkyWidgetOnlyName1x1.class, R.layout.svatky_appwidget_only_name_1x1);
		save(configure(SvatkyWidgetConfigureName1x1.class, id), id);
		// Calling onUpdate by hand stands for a later system update. The title has to remain the
		// 1x1 string afterwards.
		widgets.getAppWidgetProviderFor(id).onUpdate(context, AppWidgetManager.getInstance(context), new int[] { id });

		assertEquals(context.getString(R.string.widget_title_1x1), text(widgets.getViewFor(id), R.id.TextViewTitle));
	}

	@Test
	public void aConfigureScreenOpenedWithoutAWidgetIdFinishesCancelled() {
		// This intent has no EXTRA_APPWIDGET_ID, so the screen has to finish at once with
		// RESULT_CANCELED.
		SvatkyWidgetConfigure configure = Robolectric.buildActivity(SvatkyWidgetConfigure.class).setup().get();

		assertTrue(configure.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
	}

	private <T extends SvatkyWidgetConfig> T configure(Class<T> screen, int id) {
		Intent intent = new Intent(context, screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// setup() takes the activity through create, start and resume, so its preferences can be
		// found on return.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void save(SvatkyWidgetConfig configure, int id) {
		Preferences.click(configure, "save_button");
		assertTrue(configure.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		// The result has to carry back the same widget id with RESULT_OK, which is how a widget
		// host accepts a configured widget.
		assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	private static ViewGroup dialogContent() {
		// The content frame's first child is the view that the dialog passed to setContentView.
		return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	private static Calendar day(int add) {
		Calendar day = new GregorianCalendar();
		// Adding to DAY_OF_YEAR carries into the year, so day(1) on 31 December gives 1 January.
		day.add(Calendar.DAY_OF_YEAR, add);
		return day;
	}

	private static int background(View widget) {
		// This gives the resource id that the frameBg drawable was loaded from, which is then
		// compared with R.drawable ids.
		return shadowOf(((ImageView) widget.findViewById(R.id.frameBg)).getDrawable()).getCreatedFromResId();
	}
}
