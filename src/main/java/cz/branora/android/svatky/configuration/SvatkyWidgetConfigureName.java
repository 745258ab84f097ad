/*
 * Configuration activity for the name-only widget, following the same sequence as the standard
 * widget configuration. onCreate fills the type lists, reads the widget id and restores stored
 * selections and transparency. The save click stores the per-widget settings and draws the widget
 * with SvatkyWidgetOnlyName.onUpdateLayout. Unlike the standard screen, the save step does not
 * store the theme value. The layout resource comes from getLayout(), which subclasses override to
 * choose another widget size.
 */
package cz.branora.android.svatky.configuration;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.RemoteViews;

import cz.branora.android.svatky.R;
import cz.branora.android.svatky.database.DBSvatky;
import cz.branora.android.svatky.dialog.ColorPickerDialog;
import cz.branora.android.svatky.preferences.ColorPreference;
import cz.branora.android.svatky.preferences.ListPreferenceMultiSelect;
import cz.branora.android.svatky.preferences.SeekBarPreference;
import cz.branora.android.svatky.widget.SvatkyWidgetOnlyName;

/**
 * The configuration screen for the {@link SvatkyWidgetOnlyName SvatkyWidgetOnlyName} AppWidget.
 */
public class SvatkyWidgetConfigureName extends SvatkyWidgetConfig implements Preference.OnPreferenceClickListener {

	static final String TAG = "SvatkyConfigure";
	EditText mAppWidgetPrefix;
	/**
	 * Left as INVALID_APPWIDGET_ID if the launching intent has no id, which triggers finish() in
	 * onCreate.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	private ListPreferenceMultiSelect showNames, checkNames;
	private ListPreference theme, fontSizePreference;
	private ListPreference openActivityNames;
	/**
	 * Has no initializer, so it stays 0 unless the font color listener sets it.
	 */
	private int colorFont;
	protected int colorFontHl;
	private Context context;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		// Set the result to CANCELED. This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);

		addPreferencesFromResource(R.xml.svatky_appwidget_configure);
		showNames = (ListPreferenceMultiSelect) findPreference("showNames");
		showNames.setEntries(DBSvatky.instance().getTypeTitleArray(getContentResolver()));
		// One id array serves showNames, checkNames and openActivityNames, matched by position to
		// the title arrays.
		final String[] typeID = DBSvatky.instance().getTypeIDArray(getContentResolver());
		showNames.setEntryValues(typeID);
		checkNames = (ListPreferenceMultiSelect) findPreference("checkNames");
		checkNames.setEntries(DBSvatky.instance().getTypeTitleArray(getContentResolver()));
		checkNames.setEntryValues(typeID);

		openActivityNames = (ListPreference) findPreference("openActivityNames");
		openActivityNames.setEntries(DBSvatky.instance().getTypeTitleArray(getContentResolver()));
		openActivityNames.setEntryValues(typeID);
		// Throws if DBSvatky returns no type ids.
		openActivityNames.setDefaultValue(typeID[0]);
		openActivityNames.setValue(typeID[0]);

		theme = (ListPreference) findPreference("widgetTheme");
		theme.setEntries(R.array.themeNames);
		theme.setEntryValues(R.array.themeValues);
		theme.setDefaultValue(0);
		theme.setValueIndex(0);

		// onPreferenceClick runs only when the save button is clicked.
		findPreference("save_button").setOnPreferenceClickListener(this);

		// Find the widget id from the intent.
		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If they gave us an intent without the widget id, just bail.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// The rest of onCreate still executes after finish(), with the invalid id.
			finish();
		}

		// Default selection when no saved set exists: type id "1" only.
		final String[] namesEnabled = { String.valueOf(1) };
		showNames.setValues(loadPrefSet(getApplicationContext(), mAppWidgetId, PREF_PREFIX_KEY_SHOW_NAMES,
				namesEnabled));
		checkNames.setValues(loadPrefSet(getApplicationContext(), mAppWidgetId, PREF_PREFIX_KEY_CHECK_NAMES,
				namesEnabled));

		final ColorPreference colorFontChange = (ColorPreference) findPreference("colorFontChange");
		colorFontChange.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {

			@Override
			public void colorChanged(final int color) {
				colorFont = color;
			}
		});

		// Starts the font color preference at white, not at a previously saved value.
		colorFontChange.colorChanged(Color.WHITE);

		final ColorPreference colorFontHlChange = (ColorPreference) findPreference("colorFontHlChange");
		colorFontHlChange.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {

			@Override
			public void colorChanged(final int color) {
				colorFontHl = color;
			}
		});

		colorFontHlChange.colorChanged(Color.parseColor("#FFCE560B"));

		final SeekBarPreference widgetSettings = (SeekBarPreference) findPreference("widgetSettings");
		// Default 1 is used when no index is stored for this widget; the value is read as an int.
		final int selectIndex = loadPrefInt(this, mAppWidgetId, PREF_PREFIX_KEY_WIDGET_TRANSPARENCI, 1);
		widgetSettings.setSelectIndex(selectIndex);

		fontSizePreference = (ListPreference) findPreference("sizeFontChange");
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		// Name selections are stored as ";"-joined strings through savePrefSet.
		savePrefSet(getApplicationContext(), mAppWidgetId, PREF_PREFIX_KEY_CHECK_NAMES, checkNames.getValues());
		savePrefSet(getApplicationContext(), mAppWidgetId, PREF_PREFIX_KEY_SHOW_NAMES, showNames.getValues());
		// Requires a numeric type id; otherwise parseInt throws.
		savePref(getApplicationContext(), mAppWidgetId, SvatkyWidgetConfig.PREF_PREFIX_KEY_OPEN_CALENDAR, Integer
				.parseInt(openActivityNames.getValue()));
		savePref(getApplicationContext(), mAppWidgetId, PREF_PREFIX_KEY_COLOR_FONT, colorFont);
		// Font size is saved as a float parsed from the list value.
		savePref(getApplicationContext(), mAppWidgetId, PREF_PREFIX_KEY_WIDGET_SIZE_FONT, Float
				.parseFloat(fontSizePreference.getValue()));
		savePref(getApplicationContext(), mAppWidgetId, PREF_PREFIX_KEY_COLOR_FONT_HL, colorFontHl);

		final SeekBarPreference widgetSettings = (SeekBarPreference) findPreference("widgetSettings");
		savePref(getApplicationContext(), mAppWidgetId, PREF_PREFIX_KEY_WIDGET_TRANSPARENCI, widgetSettings
				.getSelectIndex());

		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		final RemoteViews views = SvatkyWidgetOnlyName
				.onUpdateLayout(getApplicationContext(), mAppWidgetId, getLayout());

		// Pushes the views now because the host sends no update of its own after configuration.
		appWidgetManager.updateAppWidget(mAppWidgetId, views);

		// Make sure we pass back the original appWidgetId
		final Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		// Returns the same widget id with RESULT_OK so the host keeps the widget.
		setResult(RESULT_OK, resultValue);

		finish();
		return true;
	}

	/**
	 * Layout hook used by onPreferenceClick; subclasses override it to pick another resource.
	 */
	public int getLayout() {
		return R.layout.svatky_appwidget_only_name;
	}

}
