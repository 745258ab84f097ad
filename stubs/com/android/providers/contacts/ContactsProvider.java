package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the device's contacts provider (authority ContactsContract.AUTHORITY), a host part
 * that Robolectric lacks. It runs the caller's projection, selection and sort order on its own
 * SQLite table of data rows, one row per name, event or photo of a contact, and on a view of the
 * contacts they make up. Inserted rows go into the data table. Tests register it with
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
public class ContactsProvider extends ContentProvider {

	private static final int DATA = 1;
	private static final int CONTACTS = 2;
	private static final int LOOKUP = 3;
	private static final int PHOTO = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*", LOOKUP);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER,"
				+ " display_name TEXT, mimetype TEXT, data1 TEXT, data2 TEXT, data15 BLOB, lookup TEXT,"
				+ " photo_id INTEGER, contact_status TEXT, contact_presence INTEGER, account_name TEXT, account_type TEXT)");
		db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, lookup, photo_id,"
				+ " contact_status, contact_presence FROM data GROUP BY contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case DATA:
			return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
		case CONTACTS:
			return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case LOOKUP:
			return db.query("contacts", projection, "lookup=?", new String[] { uri.getPathSegments().get(2) },
					null, null, null);
		case PHOTO:
			return db.query("data", projection, "contact_id=? AND mimetype=?",
					new String[] { uri.getPathSegments().get(1), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE },
					null, null, null);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("data", null, values));
	}

	@Override
	public String getType(Uri uri) {
		// This gives null for every URI, unlike the device's provider, which gives each URI's MIME
		// type.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// This throws, unlike the device's contacts provider, which deletes matching rows.
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
