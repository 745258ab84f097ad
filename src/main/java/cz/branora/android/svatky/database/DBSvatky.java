/*
 * Wraps the provider's svatky and type URIs with lookups and two writers of the alternative name
 * column, each call going through the ContentResolver it is given. The date lookups format a
 * Calendar as "dd.MM" and match it with one type id or a comma list of ids. Results are returned
 * as a single string joined with ", " or as arrays sized from the cursor count. Each method closes
 * its cursor itself, except cursor(), which hands the cursor to the caller. Export and import move
 * non-empty alternative names to and from "own_names.data" in an "export" folder, in a quoted
 * format that import splits back apart.
 */
package cz.branora.android.svatky.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import cz.branora.android.svatky.utils.ExternalStorageAPI;
import cz.branora.android.svatky.utils.ExternalStorageFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;

public class DBSvatky
{
	/**
	 * Created eagerly; the class holds no fields, so all callers share one stateless instance.
	 */
	private static final DBSvatky instance = new DBSvatky();
	
	/**
	 * Private constructor guarantees that an instance will not be instantiated by
	 * accident. Singleton design pattern.
	 */
	private DBSvatky() { }
	
	public static DBSvatky instance() {
	  return instance;
	}

    
    /**
     * Dumps every row and column of the svatky table into one string with DatabaseUtils.
     */
    public String getDump(ContentResolver cr)
    {
        Cursor c = cr.query(DBHelper.Svatky.CONTENT_URI, null, null, null, null);
        c.moveToFirst();
    	String dump = DatabaseUtils.dumpCursorToString(c);
    	if (c != null)
         	c.close();    
    	return dump;
    }

    /**
     * Select the first column of all rows of the given type.
     * Operation for internal purposes of application.
     */
    public String[] selectByType(ContentResolver cr, int type_id)
    {
        // A null projection asks for all exposed columns, and only the column at index 0 of each
        // row is kept.
        Cursor c = cr.query(DBHelper.Svatky.CONTENT_URI, null, " type_id=?", new String[]{String.valueOf(type_id)}, null);
        // The array is sized from the row count, so the loop fills it exactly.
        String[] array = new String[c.getCount()];
    	int i = 0;
    	while(c.moveToNext()) {
    		array[i] = c.getString(0); i++;
    	}
    	
    	if (c != null)
        	c.close();
    	
    	return array;
    }
  
    public String[] selectDateByType(ContentResolver cr, int type_id)
    {
        Cursor c = cr.query(DBHelper.Svatky.CONTENT_URI, null, " type_id=?", new String[]{String.valueOf(type_id)}, null);
        String[] array = new String[c.getCount()];
    	int i = 0;
    	while(c.moveToNext()) {
    		array[i] = c.getString(c.getColumnIndex("date"));
    	    i++;
    	}
    	
    	if (c != null)
        	c.close();
    	
    	return array;
    }

    /**
     * Returns a cursor already positioned on its first row, or null when nothing matches; an open
     * cursor belongs to the caller, who must close it.
     */
    public Cursor cursor(ContentResolver cr, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor c = cr.query(DBHelper.Svatky.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        
    	if (null == c)
        {
        	return null;
        }

        if (!c.moveToFirst())
        {
        	c.close();
        	return null;
        }
    	return c;
    }
    
    /**
     * The name is wrapped in % on both sides, so "Jan" also matches "Jana"; the date of the first
     * row returned is used, and null means no match.
     */
    public String getNameDate(ContentResolver cr, String name)
    {
    	String selection = " name LIKE ? ";
        Cursor c = cr.query(DBHelper.Svatky.CONTENT_URI, null, selection, new String[]{"%" + name + "%"}, null);
        if(c == null || c.getCount() <= 0) {
           if (c != null)
         	   c.close();
           return null;
        } else {
        	c.moveToFirst();
	        String date = c.getString(c.getColumnIndex(DBHelper.Svatky.DATE));
	        if (c != null)
	         	c.close();
	        return date;
        }
    }
    
    /**
     * Select only for one type select value and actual date ("dd.MM").
     * @param cr
     * @param type_id
     * @param calendar
     * @return
     */
    public String getName(ContentResolver cr, int type_id, Calendar calendar)
    {	
    	// Only day and month are kept, e.g. 5 March becomes "05.03", so the year of the Calendar
    	// plays no part.
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM");
    	String date = simpleDateFormat.format(calendar.getTime());
    	
        Cursor c = cr.query(DBHelper.Svatky.CONTENT_URI, null, " type_id=? AND date=? ", new String[]{String.valueOf(type_id), date}, null);
        // Reads the first matching row, so a row for this type and date is expected to exist.
        c.moveToFirst();
        String name = c.getString(c.getColumnIndex(DBHelper.Svatky.NAME));
        if (c != null) {
         	c.close();
        }
        return name;
    }
    
    
    /**
     * Select only for set type, ID select value and actual date ("dd.MM").
     * @param cr
     * @param array
     * @param calendar
     * @return
     */
    public String getNameSet(ContentResolver cr, String[] array, Calendar calendar)
    {	
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM");
    	String date = simpleDateFormat.format(calendar.getTime());
    	// Builds the IN list, e.g. {"1","3"} gives "1,3" and the selection " type_id in (1,3) AND
    	// date=? "; the items go into the SQL text as they are, so each must be an id literal.
    	String in = "";
    	for (String item : array)
    	{
    		if (in.equals(""))
    			in = in + item;
    		else    		    
    		    in = in + "," + item;
    	}
    	String selection = " type_id in (" + in + ") AND date=? ";
        Cursor c = cr.query(DBHelper.Svatky.CONTENT_URI, null, selection, new String[]{date}, null);
        String name = "";
    	// Names are joined with ", " in cursor order; with no matching rows the result is "".
    	while(c.moveToNext()) {
    		if (name.equals(""))
    			name = name + c.getString(c.getColumnIndex(DBHelper.Svatky.NAME));
    		else
    			name = name + ", " + c.getString(c.getColumnIndex(DBHelper.Svatky.NAME));
    	}
    	
        if (c != null) {
         	c.close();
        }
        return name;
    }
    
    
    public String getParseName(ContentResolver cr, int type_id, Calendar calendar)
    {
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM");
    	String date = simpleDateFormat.format(calendar.getTime());
    	
        Cursor c = cr.query(DBHelper.Svatky.CONTENT_URI, null, " type_id=? AND date=?", new String[]{String.valueOf(type_id), date}, null);
        c.moveToFirst();
        // The alternative is appended only when non-empty, e.g. "Jan" and "Honza" give "Jan,
        // Honza".
        String name = c.getString(c.getColumnIndex(DBHelper.Svatky.NAME_PRIMARY_SELECT));
        String name_alt = c.getString(c.getColumnIndex(DBHelper.Svatky.NAME_ALTERNATIVE_SELECT)); 
        if (!name_alt.equals(""))
        	name = name + ", " + name_alt; 
        if (c != null)
        {
         	c.close();
        }
        return name;
    }
    
    
    public String getParseNameSet(ContentResolver cr, String[] array, Calendar calendar)
    {
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM");
    	String date = simpleDateFormat.format(calendar.getTime());
    	String in = "";
    	for (String item : array)
    	{
    		if (in.equals(""))
    			in = in + item;
    		else    		    
    		    in = in + "," + item;
    	}
    	String selection = " type_id in (" + in + ") AND date=?";
    	
        Cursor c = cr.query(DBHelper.Svatky.CONTENT_URI, null, selection, new String[]{date}, null);
        
    	String name = "";
    	String name_tmp = "";
    	// Primary names collect in name and non-empty alternatives in name_tmp, which is appended
    	// after all primaries: rows (A,"") and (B,"X") give "A, B, X".
    	while(c.moveToNext()) {
    		if (name.equals(""))
    			name = name + c.getString(c.getColumnIndex(DBHelper.Svatky.NAME_PRIMARY_SELECT));
    		else    		    
        	    name = name + ", " + c.getString(c.getColumnIndex(DBHelper.Svatky.NAME_PRIMARY_SELECT));

    		// The continue skips only the alternative part; the primary name of this row is
    		// already added.
    		if (c.getString(c.getColumnIndex(DBHelper.Svatky.NAME_ALTERNATIVE_SELECT)).equals(""))
    			continue;
    		if (name_tmp.equals(""))
    			name_tmp = name_tmp + c.getString(c.getColumnIndex(DBHelper.Svatky.NAME_ALTERNATIVE_SELECT));
    		else 
        	    name_tmp = name_tmp + ", " + c.getString(c.getColumnIndex(DBHelper.Svatky.NAME_ALTERNATIVE_SELECT));
    	}
    	
    	// Empty alternative names are left out, so no stray ", " is added.
    	if (!name_tmp.equals(""))
    		name = name + ", " + name_tmp;
    	if (c != null)
         	c.close();
    	
    	return name;
    }
    
    /**
     * Writes the name into the alternative column of every row with this type and date, and
     * returns the provider's count, which is 0 when no row matches.
     */
    public int updateAlternativeName(ContentResolver cr, int type_id, Calendar calendar, String name)
    {
    	ContentValues values = new ContentValues();
    	values.put(DBHelper.Svatky.NAME_ALTERNATIVE_SELECT, name);
    	
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM");
    	String date = simpleDateFormat.format(calendar.getTime());
    	
    	return cr.update(DBHelper.Svatky.CONTENT_URI, values, "type_id=? AND date=?", new String[]{String.valueOf(type_id), date});
    }
    
    public String getParseAlternativeName(ContentResolver cr, int type_id, Calendar calendar)
    {
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM");
    	String date = simpleDateFormat.format(calendar.getTime());
    	
        // Every matching row's alternative name is joined with ", "; with no rows the result is
        // "".
        Cursor c = cr.query(DBHelper.Svatky.CONTENT_URI, null, " type_id=? AND date=?", new String[]{String.valueOf(type_id), date}, null);
    	String name = "";
    	while(c.moveToNext()) {
    		if (name.equals(""))
    			name = name + c.getString(c.getColumnIndex(DBHelper.Svatky.NAME_ALTERNATIVE_SELECT));
    		else
        	    name = name + ", " + c.getString(c.getColumnIndex(DBHelper.Svatky.NAME_ALTERNATIVE_SELECT));
    	}
        if (c != null)
        {
         	c.close();
        }
        return name;
    }
    
    /**
     * Same as getParseAlternativeName for a Set of ids; the order of the IN list follows the
     * set's iteration order.
     */
    public String getParseAlternativeNameSet(ContentResolver cr, Set<String> array, Calendar calendar)
    {
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM");
    	String date = simpleDateFormat.format(calendar.getTime());
    	String in = "";
    	for (String item : array)
    	{
    		if (in.equals(""))
    			in = in + item;
    		else    		    
    		    in = in + "," + item;
    	}
    	String selection = " type_id in (" + in + ") AND date=?";
    	
        Cursor c = cr.query(DBHelper.Svatky.CONTENT_URI, null, selection, new String[]{date}, null);
        
    	String name = "";    	
    	while(c.moveToNext()) {
    		// Unlike the single-type version, empty alternatives are skipped here, so they add no
    		// separator.
    		if (c.getString(c.getColumnIndex(DBHelper.Svatky.NAME_ALTERNATIVE_SELECT)).equals(""))
    			continue;
    		if (name.equals(""))
    			name = name + c.getString(c.getColumnIndex(DBHelper.Svatky.NAME_ALTERNATIVE_SELECT));
    		else 
        	    name = name + ", " + c.getString(c.getColumnIndex(DBHelper.Svatky.NAME_ALTERNATIVE_SELECT));
    	}
    	
    	if (c != null)
         	c.close();
    	
    	return name;
    }
    
    public String getTypeTitle(ContentResolver cr, int type_id)
    {
        // Reads the title of the first row with this id, so the id is expected to exist in the
        // type table.
        Cursor c = cr.query(DBHelper.Type.CONTENT_URI, null, " _id=? ", new String[]{String.valueOf(type_id)}, null);
        c.moveToFirst();
        String title = c.getString(c.getColumnIndex(DBHelper.Type.TITLE));
        
        if (c != null)
        {
         	c.close();
        }
    	
        return title;
    }

    
    public String[] getTypeTitleArray(ContentResolver cr)
    {
    	
    	Cursor c = cr.query(DBHelper.Type.CONTENT_URI, null, null, null, null);
    	String[] array = new String[c.getCount()];
    	// The do-while reads the first row before testing, so the type table is expected to hold
    	// at least one row.
    	c.moveToFirst();
    	int i = 0;
    	do 
    	{
    		array[i] = c.getString(c.getColumnIndex(DBHelper.Type.TITLE));
    	    i++;
    	} while(c.moveToNext());
    	
    	if (c != null)
         	c.close();
    	
    	return array;
    }
    
    public String[] getTypeIDArray(ContentResolver cr)
    {    	
    	Cursor c = cr.query(DBHelper.Type.CONTENT_URI, null, null, null, null);
    	String[] array = new String[c.getCount()];
    	c.moveToFirst();
    	int i = 0;
    	do 
    	{
    		// Ids are returned as strings, the form getNameSet and getParseNameSet put into their
    		// IN lists.
    		array[i] = c.getString(c.getColumnIndex(DBHelper.Type.TYPE_ID));
    		i++;
    	} while(c.moveToNext());
    	
    	if (c != null)
         	c.close();
    	
    	return array;
    }
    
    /**
     * Operation for internal purposes of application.
     * 
     * @param context
     * @param cr
     * @return
     */
    public boolean exportAlternativeToFile(Context context, ContentResolver cr)
    {    	        
        // The three requested columns must be keys of the provider's svatky projection map.
        String[] projection = new String[]{"_id", "type_id", "name_alternative_select"};          
        Cursor c = cr.query(DBHelper.Svatky.CONTENT_URI, projection, null, null, null);
        c.moveToFirst();
        String item = "";
	    // One line per row with a non-empty alternative, every field double-quoted: id 12, type 1
	    // and "Jan" give "12","1","Jan" followed by a newline; an empty result means nothing to
	    // export.
	    do {
		    String id = c.getString(c.getColumnIndex("_id"));
			String type_id = c.getString(c.getColumnIndex("type_id"));
			String nameAlternative = c.getString(c.getColumnIndex("name_alternative_select"));
	    	if (!nameAlternative.equals(""))
	    		item = item + "\"" + id + "\",\"" + type_id + "\",\"" + nameAlternative + "\"" + "\n";
	    		
	    } while(c.moveToNext());

		// Uses the same "export" folder and file name that importAlternativeToFile reads.
		ExternalStorageAPI p = ExternalStorageFactory.createExternalStorageFactory(context, "export");
		p.createRootFolder();
		try {	
			p.writeFile(item, "own_names.data", false);
		} catch (IOException e) {
		    e.printStackTrace();
		    // The cursor is closed on the failure path as well as after a successful write.
		    c.close();
		    return false;
		}

		if (c != null)
	     	c.close();
		return true;
    }
 
    
    /**
     * Operation for internal purposes of application.
     * 
     * @param context
     * @param cr
     * @return
     */
    public int importAlternativeToFile(Context context, ContentResolver cr)
    {
		ExternalStorageAPI p = ExternalStorageFactory.createExternalStorageFactory(context, "export");

		p.createRootFolder();
		
		int i = 0;

		// Each element is handled as one exported line; a null result skips the loop and returns
		// 0.
		String[] str = p.readFileToString("own_names.data", "export");
		if (str != null) {
			for (String input : str)
			{
				// Splitting a line such as "12","1","Jan" on "," gives `"12`, `1` and `Jan"`; the
				// leading quote stays on the first field and the trailing quote on the third, and
				// the next lines cut them off.
				String[] inputs = input.split("\",\"");
				ContentValues values = new ContentValues();
				values.put(DBHelper.Svatky.NAME_ALTERNATIVE_SELECT, inputs[2].substring(0, inputs[2].length() - 1));
				// The row is matched on both _id and type_id, and the counts are summed; each
				// update also makes the provider notify observers of the svatky URI.
				i = i + cr.update(DBHelper.Svatky.CONTENT_URI, values, "_id=? AND type_id=?", 
						          new String[]{inputs[0].substring(1), inputs[1]});
			}
		}
		return i;
    }
}
