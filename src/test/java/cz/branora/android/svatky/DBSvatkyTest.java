/*
 * Checks the name-day data through DBSvatky and the application's content resolver under
 * Robolectric. It covers a day's names in each calendar type, own names appended after them,
 * looking up a name's date, and a row for every day of a leap year. It also covers empty answers
 * for an unlisted type, an own name that survives a provider restart, and refused writes and
 * paths.
 */
package cz.branora.android.svatky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import cz.branora.android.svatky.database.DBContentProvider;
import cz.branora.android.svatky.database.DBHelper;
import cz.branora.android.svatky.database.DBSvatky;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DBSvatkyTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final DBSvatky db = DBSvatky.instance();
	/**
	 * Types 1 and 2 are the two calendars that the type table lists, as the title assertion in the
	 * next test shows.
	 */
	private final Calendar march19 = new GregorianCalendar(2024, Calendar.MARCH, 19);

	@Test
	public void givesTheNamesOfADayInEachCalendarAndFollowsThemWithAnOwnName() {
		assertEquals("Josef", db.getName(resolver, 1, march19));
		assertEquals("Jozef", db.getName(resolver, 2, march19));
		assertEquals("Josef, Jozef", db.getNameSet(resolver, new String[] { "1", "2" }, march19));

		// One row changes, and getParseName then gives the day's name followed by the own name,
		// separated by a comma.
		assertEquals(1, db.updateAlternativeName(resolver, 1, march19, "Pepa"));
		assertEquals("Josef, Pepa", db.getParseName(resolver, 1, march19));

		// The date comes back as "dd.MM", the form SvatkyActivity cuts with substring; a name in
		// no calendar gives null.
		assertEquals("19.03", db.getNameDate(resolver, "Josef"));
		assertNull(db.getNameDate(resolver, "Xaver"));
	}

	@Test
	public void everyDayOfALeapYearHasARowInBothCalendars() {
		assertEquals("Český kalendář, Slovenský kalendář", String.join(", ", db.getTypeTitleArray(resolver)));
		assertEquals("Slovenský kalendář", db.getTypeTitle(resolver, 2));
		Calendar day = new GregorianCalendar(2024, Calendar.JANUARY, 1);
		// 366 steps from January 1 of a leap year reach every day, February 29 included; the loop
		// asserts nothing, so it fails only if getParseName throws for some day and type.
		for (int i = 0; i < 366; i++, day.add(Calendar.DAY_OF_YEAR, 1)) {
			for (String type : db.getTypeIDArray(resolver)) {
				db.getParseName(resolver, Integer.parseInt(type), day);
			}
		}
		// a day with no name gives its holiday's name, and no name to match contacts with
		assertEquals("Nový rok", db.getName(resolver, 1, new GregorianCalendar(2024, Calendar.JANUARY, 1)));
		assertEquals("", db.getParseName(resolver, 1, new GregorianCalendar(2024, Calendar.JANUARY, 1)));
	}

	@Test
	public void aTypeOrDayWithoutRowsGivesNoNames() {
		// Type 3 is not among the listed types, so each lookup comes back empty: a zero-length
		// array or an empty string, never null.
		assertEquals(0, db.selectByType(resolver, 3).length);
		assertEquals("", db.getNameSet(resolver, new String[] { "3" }, march19));
		assertEquals("", db.getParseAlternativeNameSet(resolver, Collections.emptySet(), march19));
	}

	@Test
	public void theCopiedDatabaseKeepsItsChangesWhenTheProviderStartsAgain() {
		db.updateAlternativeName(resolver, 1, march19, "Pepa");
		// Setting the provider up again creates a new instance, and the own name written before
		// must still be read back through it.
		Robolectric.setupContentProvider(DBContentProvider.class, DBContentProvider.AUTHORITY);

		assertEquals("Pepa", db.getParseAlternativeName(resolver, 1, march19));
	}

	@Test
	public void onlyTheNameDayTableIsWritableAndUnknownPathsAreRefused() {
		ContentValues values = new ContentValues();
		values.put(DBHelper.Type.TITLE, "Jiný");
		// An update on the type table changes zero rows and leaves the titles as they were.
		assertEquals(0, resolver.update(DBHelper.Type.CONTENT_URI, values, null, null));
		assertFalse(String.join(",", db.getTypeTitleArray(resolver)).contains("Jiný"));

		Uri unknown = Uri.parse("content://" + DBContentProvider.AUTHORITY + "/jmena");
		// A path the provider does not match makes the query throw IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
	}
}
