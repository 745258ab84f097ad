/*
 * Serves search suggestions for name lookup by matching the typed text anywhere in the name column
 * of the name-day data through DBSvatky, returning each match's name and date under the
 * SearchManager suggestion columns. The constructor registers the authority in query mode with the
 * recent-suggestions base class, but query is overridden and reads DBSvatky rather than saved
 * recent queries. Insert, delete and update each throw UnsupportedOperationException.
 */
package cz.branora.android.svatky.adapter;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;

import cz.branora.android.svatky.database.DBSvatky;

public class NameSuggestionsProvider extends SearchRecentSuggestionsProvider {
	 public final static String AUTHORITY = "cz.branora.android.svatkyold.NameSuggestionsProvider";
	 public final static int MODE = DATABASE_MODE_QUERIES;
	 /**
	  * The aliases rename database columns to the names the search UI reads; date is listed twice,
	  * once as the second text line and once as the data handed to the intent when a suggestion is
	  * picked.
	  */
	 private final static String[] columns = { "_id",
		"name as "+SearchManager.SUGGEST_COLUMN_TEXT_1,
		"date as "+SearchManager.SUGGEST_COLUMN_TEXT_2,
		"date as "+SearchManager.SUGGEST_COLUMN_INTENT_DATA
	 };
	 private Object[] createRow(Integer id, String name, String date, String intent_data) {
		  throw new UnsupportedOperationException();
	}
	public NameSuggestionsProvider() {
	    setupSuggestions(AUTHORITY, MODE);
	}
	@Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder){
		// quotes in the typed text are doubled so they stay inside the LIKE literal
		String where = "name LIKE '%"+ String.valueOf(selectionArgs[0]).replace("'", "''")+"%'";
        Cursor cur = DBSvatky.instance().cursor(getContext().getContentResolver(), columns, where, null, null);
        if( cur == null) return null;
        // Registering the request uri lets observers of that uri be told when the cursor's data
        // changes.
        cur.setNotificationUri(getContext().getContentResolver(), uri);
        return cur;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        throw new UnsupportedOperationException();

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        throw new UnsupportedOperationException();

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        throw new UnsupportedOperationException();

    }
  }
