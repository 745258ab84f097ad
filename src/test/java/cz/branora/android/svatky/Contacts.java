package cz.branora.android.svatky;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.android.providers.contacts.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Registers the contacts stand-in and fills it, as the device's contacts would be: every data row
 * carries its contact's id, display name, lookup key and account.
 */
final class Contacts {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private ContentValues contact;

	Contacts() {
		// Registered under the contacts authority, so every resolver call to ContactsContract
		// reaches this provider.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** A contact with its name row, in the account "name" + "com.example", or in none. */
	Contacts add(String displayName, String givenName, String account) {
		// Ids start at 1 and rise by one with each add: the third contact gets id 3 and lookup key
		// "lookup3". Tests rely on the first contact being id 1.
		long id = contact == null ? 1 : contact.getAsLong(ContactsContract.Data.CONTACT_ID) + 1;
		contact = new ContentValues();
		contact.put(ContactsContract.Data.CONTACT_ID, id);
		contact.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, displayName);
		contact.put(ContactsContract.Contacts.LOOKUP_KEY, "lookup" + id);
		contact.put(ContactsContract.RawContacts.ACCOUNT_NAME, account);
		// A contact without an account has neither an account name nor a type.
		contact.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account == null ? null : "com.example");
		return row(StructuredName.CONTENT_ITEM_TYPE, displayName, givenName);
	}

	/** An event of the contact last added, on a date "yyyy-MM-dd". */
	Contacts event(String date, int type) {
		// DATA2 holds the event type as text.
		return row(Event.CONTENT_ITEM_TYPE, date, String.valueOf(type));
	}

	/** A birthday of the contact last added, today in the year given. */
	Contacts birthdayToday(int year) {
		// The year goes into the pattern as literal digits: 1992 on June 15 gives "1992-06-15".
		return event(new SimpleDateFormat(year + "-MM-dd").format(new Date()), Event.TYPE_BIRTHDAY);
	}

	private Contacts row(String mimetype, String data1, String data2) {
		// Each row starts from the contact's columns, so it carries id, name, lookup key and
		// account.
		ContentValues values = new ContentValues(contact);
		values.put(ContactsContract.Data.MIMETYPE, mimetype);
		values.put(ContactsContract.Data.DATA1, data1);
		values.put(ContactsContract.Data.DATA2, data2);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		return this;
	}
}
