/*
 * Settings screen for the app, built from an XML preference resource. onCreate wires the click
 * actions: an external link, an export and an import through DBSvatky, and an account multi-select
 * filled from AccountManager. It also wires a notification-time entry that opens dialog
 * DIALOG_CHANGE_DATE. onCreateDialog builds that time slider. Its listener writes the picked time
 * as epoch milliseconds under "notification_time" and refreshes the entry's HH:mm summary.
 * onCreate reads the same key to show the first summary.
 */
package cz.branora.android.svatky.configuration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.googlecode.android.widgets.DateSlider.DefaultDateSlider;

import cz.branora.android.svatky.R;
import cz.branora.android.svatky.database.DBSvatky;
import cz.branora.android.svatky.preferences.ListPreferenceMultiSelect;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The configuration screen for the {@link SvatkyActivity SvatkyActivity}
 * settings screen.
 */
public class SvatkyActivityConfigure extends PreferenceActivity {

	/**
	 * 24-hour hours:minutes format shared by the summary set in onCreate and by both dialog
	 * listeners, so the summary always has one shape.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	/**
	 * Id passed to showDialog by the notification-time click handler and matched in
	 * onCreateDialog.
	 */
	private static final int DIALOG_CHANGE_DATE = 0;
	static final String TAG = "SvatkyConfigure";

	/**
	 * Android creates a dialog once per id and then reuses it, so the date and bounds below are
	 * fixed when the dialog is first shown; any id other than DIALOG_CHANGE_DATE yields null.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
		case DIALOG_CHANGE_DATE:
			final Calendar date = new GregorianCalendar();
			date.setTime(new Date());

			final Calendar minDate = new GregorianCalendar();
			// Today at the minimum hour and minute (00:00); seconds and milliseconds stay at their
			// current-time values because set() leaves those fields untouched.
			minDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
					date.get(Calendar.DAY_OF_MONTH), date.getMinimum(Calendar.HOUR_OF_DAY),
					date.getMinimum(Calendar.MINUTE));

			final Calendar maxDate = new GregorianCalendar();
			// Today at the maximum hour and minute (23:59), the upper bound passed to the slider.
			maxDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
					date.get(Calendar.DAY_OF_MONTH), date.getMaximum(Calendar.HOUR_OF_DAY),
					date.getMaximum(Calendar.MINUTE));
			// On Honeycomb and later the slider gets the Holo dialog theme, otherwise the older
			// Theme_Dialog; the listener and bounds are the same in both branches.
			return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? new DefaultDateSlider(SvatkyActivityConfigure.this,
					R.layout.timeslider,
					new DateSlider.OnDateSetListener() {

						@Override
						public void onDateSet(final DateSlider view, final Calendar selectedDate) {
							final Preference p = findPreference("notification_time");
							final SharedPreferences.Editor edit = p.getSharedPreferences().edit();
							// The full instant is stored, date included, not just the time of day;
							// commit() writes synchronously before the summary is updated.
							edit.putLong("notification_time", selectedDate.getTimeInMillis());
							edit.commit();
							p.setSummary(sdf.format(selectedDate.getTime()));
						}
					},
					date,
					minDate,
					maxDate,
					android.R.style.Theme_Holo_Dialog) : new DefaultDateSlider(SvatkyActivityConfigure.this,
					R.layout.timeslider,
					new DateSlider.OnDateSetListener() {

						@Override
						public void onDateSet(final DateSlider view, final Calendar selectedDate) {
							final Preference p = findPreference("notification_time");
							final SharedPreferences.Editor edit = p.getSharedPreferences().edit();
							edit.putLong("notification_time", selectedDate.getTimeInMillis());
							edit.commit();
							p.setSummary(sdf.format(selectedDate.getTime()));
						}
					},
					date,
					minDate,
					maxDate,
					android.R.style.Theme_Dialog);
		default:
			break;
		}
		// Reached only for ids this activity does not know.
		return null;
	}

	public SvatkyActivityConfigure() {
		super();
	}

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		// The starting activity receives RESULT_CANCELED; this class sets no other result.
		setResult(RESULT_CANCELED);

		// Must run before any findPreference call below, which would otherwise find nothing to
		// attach listeners to.
		addPreferencesFromResource(R.xml.svatky_activity_configure);

		final Preference pref = findPreference("about");
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(final Preference preference) {
				// The target address comes from the string resource, opened with ACTION_VIEW by
				// whatever app handles it.
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.branora)));
				startActivity(intent);
				return true;
			}
		});

		final Preference prefExportFile = findPreference("exportfile");
		prefExportFile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(final Preference preference) {
				final DBSvatky db = DBSvatky.instance();
				// The click result mirrors the export outcome: true plus a success toast, or false
				// plus a failure toast.
				final boolean isCreate = db.exportAlternativeToFile(getApplicationContext(),
						getApplicationContext().getContentResolver());
				if (isCreate) {
					Toast.makeText(getApplicationContext(), R.string.export_true, Toast.LENGTH_LONG).show();
					return true;
				} else {
					Toast.makeText(getApplicationContext(), R.string.export_false, Toast.LENGTH_LONG).show();
					return false;
				}
			}
		});

		final Preference prefImportFile = findPreference("importfile");
		prefImportFile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(final Preference preference) {
				final DBSvatky db = DBSvatky.instance();
				final int importResult = db.importAlternativeToFile(getApplicationContext(), getApplicationContext()
						.getContentResolver());
				// Only a positive count counts as success; zero or a negative value shows the
				// failure toast.
				if (importResult > 0) {
					Toast.makeText(getApplicationContext(), R.string.import_true, Toast.LENGTH_LONG).show();
					return true;
				} else {
					Toast.makeText(getApplicationContext(), R.string.import_false, Toast.LENGTH_LONG).show();
					return false;
				}
			}
		});

		final ListPreferenceMultiSelect accountsPref = (ListPreferenceMultiSelect)
				findPreference("account");

		final Account[] regAccounts = AccountManager.get(this).getAccounts();
		final String accountsNames[] = new String[regAccounts.length];
		final String accountsValues[] = new String[regAccounts.length];
		final String accountsDesc[] = new String[regAccounts.length];
		final Drawable accountsIcons[] = new Drawable[regAccounts.length];
		for (int i = 0; i < regAccounts.length; i++) {
			accountsNames[i] = regAccounts[i].name;
			accountsValues[i] = regAccounts[i].name + regAccounts[i].type;
			// Null when no authenticator type matches the account's type.
			accountsDesc[i] = (String) getDescriptionForAccount(regAccounts[i], AccountManager.get(this));
			accountsIcons[i] = getIconForAccount(regAccounts[i], AccountManager.get(this));
		}
		accountsPref.setEntries(accountsNames, accountsDesc, accountsIcons);
		accountsPref.setEntryValues(accountsValues);

		final Preference timePref = findPreference("notification_time");

		final Calendar calendar = new GregorianCalendar();
		// With nothing stored the default 0 is the epoch, so in a UTC+1 time zone the summary
		// reads 01:00.
		calendar.setTimeInMillis(timePref.getSharedPreferences().getLong("notification_time", 0));
		timePref.setDefaultValue(calendar.getTimeInMillis());
		timePref.setSummary(sdf.format(calendar.getTime()));
		timePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(final Preference preference) {
				// Opens the dialog built in onCreateDialog under this id.
				showDialog(DIALOG_CHANGE_DATE);
				return true;
			}
		});
	}

	/**
	 * Scans the registered authenticator types and returns the icon from the package of the first
	 * type equal to the account's type; returns null if none matches.
	 */
	private Drawable getIconForAccount(final Account account, final AccountManager accountManager) {
		final AuthenticatorDescription ad[] = accountManager.getAuthenticatorTypes();
		for (final AuthenticatorDescription a: ad) {
			if (a.type.equals(account.type)) {
				return getApplicationContext()
						.getPackageManager()
						.getDrawable(a.packageName, a.iconId, null);
			}
		}
		return null;
	}

	/**
	 * Same lookup as getIconForAccount, but returns the authenticator's label text from its
	 * package, or null with no matching type.
	 */
	private CharSequence getDescriptionForAccount(final Account account, final AccountManager accountManager) {
		final AuthenticatorDescription ad[] = accountManager.getAuthenticatorTypes();
		for (final AuthenticatorDescription a: ad) {
			if (a.type.equals(account.type)) {
				return getApplicationContext()
						.getPackageManager()
						.getText(a.packageName, a.labelId, null);
			}
		}
		return null;
	}
}
