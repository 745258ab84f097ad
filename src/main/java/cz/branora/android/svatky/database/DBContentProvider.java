/*
 * Gives read access to two tables of a SQLite database copied from the app's assets, and write
 * access to one of them, behind a content URI. onCreate first has DBCreate put the file in place,
 * then opens it once through the inner open helper. The handle is kept in db, which query and
 * update share. query picks the table and column map from the URI through the static matcher.
 * update only acts on the svatky URI and notifies observers so cursors returned by query refresh;
 * insert, delete and getType do nothing.
 */
package cz.branora.android.svatky.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import cz.branora.android.svatky.core.Configuration;

import java.io.IOException;
import java.util.HashMap;

public class DBContentProvider extends ContentProvider {

	private static final String LOGTAG = "DBContentProvider";
	/**
	 * DBHelper builds both CONTENT_URI values from this authority, so they always agree with the
	 * matcher entries below.
	 */
	public static final String AUTHORITY = "cz.branora.android.svatkyold.providers.SvatkyContentProvider";
	 
    private static final String SVATKY_TABLE_NAME = "svatky";
    private static final String TYPE_TABLE_NAME = "type";

    /**
     * Set once in onCreate and shared by query and update; it stays null when the asset copy fails
     * and onCreate returns false.
     */
    private SQLiteDatabase db;
  
    private static final int SVATKY = 1;
    private static final int TYPE = 2;
	
    /**
     * Maps the path after the authority to SVATKY or TYPE; any other path gives NO_MATCH, which
     * query turns into an exception.
     */
    private static final UriMatcher sUriMatcher;
    
    /**
     * Identity maps handed to the query builder, listing the columns each table exposes to
     * callers.
     */
    private static final HashMap<String, String> svatkyProjectionMap;
    private static final HashMap<String, String> typeProjectionMap;
    
    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "svatky", SVATKY);
        sUriMatcher.addURI(AUTHORITY, "type", TYPE);
        
        // Map all colums definition of table svatky
        svatkyProjectionMap = new HashMap<String, String>();
        svatkyProjectionMap.put(DBHelper.Svatky.SVATKY_ID, DBHelper.Svatky.SVATKY_ID);
        svatkyProjectionMap.put(DBHelper.Svatky.DATE, DBHelper.Svatky.DATE);
        svatkyProjectionMap.put(DBHelper.Svatky.TYPE_ID, DBHelper.Svatky.TYPE_ID);
        svatkyProjectionMap.put(DBHelper.Svatky.NAME, DBHelper.Svatky.NAME);
        svatkyProjectionMap.put(DBHelper.Svatky.NAME_PRIMARY_SELECT, DBHelper.Svatky.NAME_PRIMARY_SELECT);
        svatkyProjectionMap.put(DBHelper.Svatky.NAME_ALTERNATIVE_SELECT, DBHelper.Svatky.NAME_ALTERNATIVE_SELECT);
        
        // Map all colums definition of table type
        typeProjectionMap = new HashMap<String, String>();
        typeProjectionMap.put(DBHelper.Type.TYPE_ID, DBHelper.Type.TYPE_ID);
        typeProjectionMap.put(DBHelper.Type.TITLE, DBHelper.Type.TITLE);
    }
	
	
    /**
     * Used only to open the file DBCreate has already copied, so its create and upgrade hooks are
     * left empty.
     */
    public class DbOpenHelper extends SQLiteOpenHelper {
		
		private final Context context;
		
        DbOpenHelper(Context context) {
            // Name and version come from Configuration; the name is the same one DBCreate copies
            // the asset to.
            super(context, Configuration.DATABASE_NAME, null, Configuration.DATABASE_VERSION);
            this.context = context;
        }

        // The database is copied from the assets, nothing to create here
        @Override
        public void onCreate(SQLiteDatabase db)
        {
        }


        /**
         * Empty, so raising DATABASE_VERSION leaves the existing file's schema as it is.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
        
    }
    
    
    @Override
    public boolean onCreate() {

        try {
    	
        	// Copies only when the file is missing, so later starts reuse the existing file
        	// together with any updated alternative names.
        	DBCreate.createDatabaseIfNotExists(getContext());

            Log.e(LOGTAG, "database created");
        	
        } catch (IOException e) {
            // Opening now would create an empty database under the same name, and the next start
            // would not copy the asset again; so the provider stays without one.
            Log.e(LOGTAG, "database not created");
            return false;
        }

        DbOpenHelper dbOpenHelper = new DbOpenHelper(getContext());
        
        // This one handle also serves the writes made in update.
        db = dbOpenHelper.getReadableDatabase();
        // SQLite leaves foreign key checks off per connection unless told otherwise, so they are
        // turned on for this shared connection.
        db.execSQL("PRAGMA foreign_keys=ON;");

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
 
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
 
        switch (sUriMatcher.match(uri)) {
        case SVATKY:
            qb.setTables(SVATKY_TABLE_NAME);
            qb.setProjectionMap(svatkyProjectionMap);
            break;
        case TYPE:
            qb.setTables(TYPE_TABLE_NAME);
            qb.setProjectionMap(typeProjectionMap);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // No grouping or having; the caller's selection and arguments pass through unchanged.
        Cursor c = qb.query(db,	projection,	selection, selectionArgs, null, null, sortOrder);

        // Registers the cursor on the same URI that update notifies.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        
        return c;
    }

    @Override
    public String getType(Uri uri) {
    	return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	return null;
	}

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
    	return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
 
    	int count = 0;
    	
        // Only the svatky URI is written; the type URI and unknown URIs return 0 without touching
        // the database.
        switch (sUriMatcher.match(uri)) {
        case SVATKY:
            count = db.update(SVATKY_TABLE_NAME, values, where, whereArgs);
            // Cursors registered on the URI by query are told to refresh.
            getContext().getContentResolver().notifyChange(uri, null);
            break;
        default:
            count = 0;
        }

        return count;
    }

}
