/*
 * Static helpers that keep per-widget settings in one private SharedPreferences file named
 * PREFS_NAME. Each key is a prefix joined to the widget id, e.g. "svatky_widget_shownames_" with
 * id 12 gives "svatky_widget_shownames_12". All helpers share the static prefs handle, opened
 * lazily by whichever helper runs first. Every save uses commit(), so it is written before the
 * call returns. String arrays are stored as one ";"-joined string and split again on load. The
 * configure activities extend this class to use these helpers directly.
 */
package cz.branora.android.svatky.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;

import java.util.ArrayList;

/**
 * The configuration screen for the {@link SvatkyWidget SvatkyWidget} AppWidget.
 */
public abstract class SvatkyWidgetConfig extends PreferenceActivity {

	/**
	 * Opened from the Context of the first call and then reused by every subclass and widget id.
	 */
	static SharedPreferences prefs;

	static final String PREFS_NAME = "cz.branora.android.svatky.widget.SvatkyConfigure";
	public final static String PREF_PREFIX_KEY_CHECK_NAMES = "svatky_widget_checknames_";
	public final static String PREF_PREFIX_KEY_COLOR_FONT = "svatky_widget_color_font_";
	public final static String PREF_PREFIX_KEY_COLOR_FONT_HL = "svatky_widget_color_font_hl_";
	/**
	 * Has no trailing underscore, so the id is appended directly, e.g. widget 5 gives
	 * "svatky_widget_widget_open_calendar5"; the theme key below follows the same rule.
	 */
	public static String PREF_PREFIX_KEY_OPEN_CALENDAR = "svatky_widget_widget_open_calendar";
	public static String PREF_PREFIX_KEY_WIDGET_THEME = "svatky_widget_widget_theme";
	public final static String PREF_PREFIX_KEY_SHOW_NAMES = "svatky_widget_shownames_";
	public final static String PREF_PREFIX_KEY_WIDGET_SIZE_FONT = "svatky_widget_widget_size_font_";
	public final static String PREF_PREFIX_KEY_WIDGET_TRANSPARENCI = "svatky_widget_widget_transparenci_";

	public static void savePref(final Context context,
			final int appWidgetId,
			final String keyPref,
			final String value) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		final SharedPreferences.Editor prefsEdit = prefs.edit();
		// Each setting is stored under its prefix plus the widget id, so settings for different
		// widgets never share a key.
		prefsEdit.putString(keyPref + appWidgetId, value);
		prefsEdit.commit();
	}

	public static void savePref(final Context context,
			final int appWidgetId,
			final String keyPref,
			final int value) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		final SharedPreferences.Editor prefsEdit = prefs.edit();
		// Stored as an int; reading this key back with a getter for another type makes
		// SharedPreferences throw ClassCastException, so loadPrefInt must be used.
		prefsEdit.putInt(keyPref + appWidgetId, value);
		prefsEdit.commit();
	}

	public static void savePref(final Context context,
			final int appWidgetId,
			final String keyPref,
			final float value) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		final SharedPreferences.Editor prefsEdit = prefs.edit();
		// Stored as a float, to be read back with loadPrefFloat.
		prefsEdit.putFloat(keyPref + appWidgetId, value);
		prefsEdit.commit();
	}

	public static void savePrefSet(final Context context,
			final int appWidgetId,
			final String keyPref,
			final String[] values) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		// Each non-empty value is prefixed with ";" and empty values add nothing. For example
		// ["1","3"] becomes ";1;3", which loadPrefSet splits into ["", "1", "3"]. An empty array
		// stores "", which loads as [""].
		String data = "";
		for (final String value: values) {
			if (value.equals("")) {
				data += value;
			} else {
				data += ";" + value;
			}
		}
		final SharedPreferences.Editor prefsEdit = prefs.edit();
		prefsEdit.putString(keyPref + appWidgetId, data);
		prefsEdit.commit();
	}

	public static String loadPref(final Context context, final int appWidgetId, final String keyPref,
			final String defValue) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		return prefs.getString(keyPref + appWidgetId, defValue);
	}

	public static int loadPrefInt(final Context context, final int appWidgetId, final String keyPref, final int defValue) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		return prefs.getInt(keyPref + appWidgetId, defValue);
	}

	public static String[] loadPrefSet(final Context context, final int appWidgetId, final String keyPref,
			final String[] defValue) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		// Null marks an absent key, so the caller's default is returned only when nothing was ever
		// saved for this widget.
		final String value = prefs.getString(keyPref + appWidgetId, null);
		if (value == null) {
			return defValue;
		} else {
			return value.split(";");
		}
	}

	public static float loadPrefFloat(final Context context, final int appWidgetId, final String keyPref, final float defValue) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		return prefs.getFloat(keyPref + appWidgetId, defValue);
	}

	public static void deleteTitlePref(final Context context, final int appWidgetId) {

	}

	public static void loadAllTitlePrefs(final Context context, final ArrayList<Integer> appWidgetIds,
			final ArrayList<String> texts) {

	}
}
