/*
 * Matches the preference by identity in the root adapter and clicks its row, idling the main
 * looper before and after so pending work runs; an unknown key fails with AssertionError.
 */
package cz.branora.android.svatky;

import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Taps a preference's row on a settings screen.
 */
final class Preferences {

	static void click(PreferenceActivity activity, String key) {
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter rows = activity.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == activity.findPreference(key)) {
				activity.getListView().performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}
}
