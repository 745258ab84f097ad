/*
 * Drives the SvatkyActivityConfigure settings screen through its preference rows with
 * Preferences.click, then checks what each row does. It covers export and import of own names, an
 * import with nothing exported, the about row's view intent, the notification time dialog, and an
 * account choice. Every test opens a new settings activity. The account test then starts
 * SvatkyActivity through SvatkyActivityTest's helpers, to read which contacts a day's page lists.
 */
package cz.branora.android.svatky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cz.branora.android.svatky.configuration.SvatkyActivityConfigure;
import cz.branora.android.svatky.database.DBSvatky;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class SvatkyActivityConfigureTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	/**
	 * Built in the current year, because SvatkyActivity maps its pages to the days of the current
	 * year.
	 */
	private final Calendar march19 = new GregorianCalendar(new GregorianCalendar().get(Calendar.YEAR), Calendar.MARCH, 19);

	@Test
	public void ownNamesExportedAndThenChangedComeBackOnImport() {
		// Set before the export, so the exported data holds this own name.
		DBSvatky.instance().updateAlternativeName(resolver, 1, march19, "Pepa");
		SvatkyActivityConfigure settings = open();
		Preferences.click(settings, "exportfile");
		assertEquals(context.getString(R.string.export_true), ShadowToast.getTextOfLatestToast());

		// Changed after the export; a successful import must bring back the exported value over
		// this one.
		DBSvatky.instance().updateAlternativeName(resolver, 1, march19, "Jožka");
		Preferences.click(settings, "importfile");
		assertEquals(context.getString(R.string.import_true), ShadowToast.getTextOfLatestToast());
		assertEquals("Pepa", DBSvatky.instance().getParseAlternativeName(resolver, 1, march19));
	}

	@Test
	public void anImportWithNoFileFailsAndAboutAsksToOpenTheAddress() {
		SvatkyActivityConfigure settings = open();
		// With nothing exported in this test, the import reports failure by toast.
		Preferences.click(settings, "importfile");
		assertEquals(context.getString(R.string.import_false), ShadowToast.getTextOfLatestToast());

		Preferences.click(settings, "about");
		// The about row starts an ACTION_VIEW intent whose data is the string resource
		// R.string.branora.
		Intent about = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		assertEquals(context.getString(R.string.branora), about.getDataString());
	}

	@Test
	public void aTimeSetInTheDialogIsStoredAndShownInTheSummary() {
		SvatkyActivityConfigure settings = open();
		Preferences.click(settings, "notification_time");
		Dialog slider = ShadowDialog.getLatestDialog();
		// The time dialog is a plain Dialog taken as the latest one shown, with its own picker and
		// set button.
		TimePicker picker = slider.findViewById(R.id.timePicker);
		picker.setCurrentHour(6);
		picker.setCurrentMinute(45);
		// Setting 6:45 must store millis whose hour and minute read 06:45, show the same text as
		// the summary, and close the dialog.
		slider.findViewById(R.id.timeSetButton).performClick();

		Calendar stored = new GregorianCalendar();
		stored.setTimeInMillis(PreferenceManager.getDefaultSharedPreferences(context).getLong("notification_time", 0));
		assertEquals("06:45", new SimpleDateFormat("HH:mm").format(stored.getTime()));
		assertEquals("06:45", settings.findPreference("notification_time").getSummary());
		assertFalse(slider.isShowing());
	}

	@Test
	public void theAccountsAreOfferedAndAChosenOneNarrowsTheContactsOfTheMainScreen() {
		ShadowAccountManager accounts = shadowOf(AccountManager.get(context));
		// An authenticator registered for the accounts' type supplies the label that each account
		// row shows as its description.
		accounts.addAuthenticator(new AuthenticatorDescription("com.example", context.getPackageName(),
				R.string.app_name, R.drawable.icon, R.drawable.icon, R.drawable.icon));
		accounts.addAccount(new Account("jan", "com.example"));
		accounts.addAccount(new Account("eva", "com.example"));
		SvatkyActivityConfigure settings = open();
		// a row checked in a cancelled dialog stays unchecked
		Preferences.click(settings, "account");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Row 1 is checked and then the dialog is cancelled; the contacts listed at the end show
		// that this choice was not kept.
		dialog.getListView().getAdapter().getView(1, null, dialog.getListView()).performClick();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Preferences.click(settings, "account");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = dialog.getListView();
		View jan = rows.getAdapter().getView(0, null, rows);
		assertEquals("jan", ((TextView) jan.findViewById(R.id.textViewTitle)).getText().toString());
		assertEquals("Svátky", ((TextView) jan.findViewById(R.id.textViewDescriptions)).getText().toString());
		jan.performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// One contact in each account and one in none, all with the day's name; only the chosen
		// account's contact and the account-less one may be listed.
		new Contacts().add("Josef Novák", "Josef", "jan").add("Josef Dvořák", "Josef", "eva").add("Josef Malý", "Josef", null);
		// The main screen is started anew with the contacts permission and moved to the day's
		// page, since it opens on today.
		SvatkyActivity activity = SvatkyActivityTest.start(new Intent(), true);
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(march19.get(Calendar.DAY_OF_YEAR) - 1);
		View page = SvatkyActivityTest.shownPage(activity, march19);
		// Two rows, the account-less contact first; the contact of the unchosen account is left
		// out.
		assertEquals(2, ((ListView) page.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("Josef Malý: Svátek", SvatkyActivityTest.row(page, 0));
		assertEquals("Josef Novák: Svátek", SvatkyActivityTest.row(page, 1));
	}

	private static SvatkyActivityConfigure open() {
		// setup() takes the activity through create, start and resume, so the preference screen
		// exists before any row is clicked.
		return Robolectric.buildActivity(SvatkyActivityConfigure.class).setup().get();
	}
}
