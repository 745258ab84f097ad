/*
 * Shows a swipeable calendar with one page per day of the year, each listing that day's name-day
 * names from DBSvatky and, when READ_CONTACTS is granted, the contacts whose given name matches
 * one of those names or who have an event on that month and day. Pages are built on demand in
 * instantiateItem: the Data table is queried with a hand-built SQL filter, optionally limited to
 * accounts chosen in the "account" preference, and the matching contact ids are then loaded into a
 * list with photo and event-type labels. The permission flag is set asynchronously by Dexter from
 * the constructor, so pages built before the grant arrives show no contact list. getItemPosition
 * returns POSITION_NONE, so setCalendarType's notifyDataSetChanged rebuilds every page, and
 * destroyItem closes each page's contact cursor.
 */
package cz.branora.android.svatky.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import cz.branora.android.svatky.R;
import cz.branora.android.svatky.database.DBHelper;
import cz.branora.android.svatky.database.DBSvatky;
import cz.branora.android.svatky.preferences.ListPreferenceMultiSelect;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SvatkyPagerAdapter extends PagerAdapter {
	 /**
	  * Of these columns, the shown code reads only CONTACT_ID, START_DATE and TYPE from the Data
	  * query.
	  */
	 final static String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
		    ContactsContract.CommonDataKinds.Organization._ID,
		    ContactsContract.CommonDataKinds.Event.CONTACT_ID,
		    ContactsContract.CommonDataKinds.Event.START_DATE,
		    ContactsContract.CommonDataKinds.Event.TYPE,
		    ContactsContract.Contacts.DISPLAY_NAME,
		    ContactsContract.Contacts.CONTACT_STATUS,
		    ContactsContract.Contacts.CONTACT_PRESENCE,
		    ContactsContract.Contacts.PHOTO_ID,
		    ContactsContract.Contacts.LOOKUP_KEY,
		    ContactsContract.Data.DATA15,
		    ContactsContract.CommonDataKinds.Event.MIMETYPE,
            ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID
		  };
	private final Activity activity;
	/**
	 * Static and set in the constructor to GregorianCalendar's maximum DAY_OF_YEAR, 366, whatever
	 * the current year's length; in a leap year position 365 is 31 December.
	 */
	public static int count_page;
	/**
	 * Static, shared by all instances; passed to getParseName to pick which name list is shown and
	 * replaced by setCalendarType.
	 */
	public static int calendar_type;
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Captured once at construction, so every page is dated in that year for as long as this
	 * adapter lives.
	 */
	private int YEAR = 0;
    /**
     * Stays false until Dexter's grant callback runs, and is checked each time a page is
     * instantiated.
     */
    private boolean hasPermissionReadContact;
	public SvatkyPagerAdapter(Activity activity, int type)
	{
		GregorianCalendar tmpcal = new GregorianCalendar();
		count_page = tmpcal.getMaximum(Calendar.DAY_OF_YEAR);
		calendar_type=type;
		this.activity = activity;
		YEAR = tmpcal.get(Calendar.YEAR);

        // The check runs asynchronously; when a rationale is due, the request simply continues so
        // the system dialog is still shown.
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.READ_CONTACTS)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        hasPermissionReadContact = true;
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        hasPermissionReadContact = false;
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) { token.continuePermissionRequest(); }

                }).check();
	}
	/**
	 * Because getItemPosition always answers POSITION_NONE, notifying here makes the pager drop
	 * and re-create every page with the new calendar type.
	 */
	public void setCalendarType(ViewPager vp, int type)
	{
		calendar_type=type;
		this.notifyDataSetChanged();
		vp.invalidate();
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		((ViewPager) container).removeView((LinearLayout) object);
		// The page's contacts cursor goes with it.
		ListView lv = (ListView) ((LinearLayout) object).findViewById(R.id.list);
		// Pages whose list had no matches, or that were built without the permission, never got an
		// adapter; their cursor was already closed or never opened.
		if (lv.getAdapter() != null)
			((SimpleCursorAdapter) lv.getAdapter()).getCursor().close();
	}

	@Override
	public int getCount() {
		return count_page;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
    /**
     * With no saved state and an empty restoreState, pages are always rebuilt purely from their
     * position.
     */
    @Override
    public Parcelable saveState() {
            return null;
    }
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		final LinearLayout fragment = (LinearLayout) LinearLayout.inflate(container.getContext(),R.layout.fragment_name_day, null);
		final ListView lv = (ListView) fragment.findViewById(R.id.list);
		final TextView tv = (TextView) fragment.findViewById(R.id.TextViewNamesOfDay);
		final TextView tvdate = (TextView) fragment.findViewById(R.id.TextViewDate);
		final TextView empty = (TextView) fragment.findViewById(R.id.empty);
		GregorianCalendar present = new GregorianCalendar();
		// The page date is 1 January of YEAR plus position days, e.g. position 40 gives 10
		// February.
		if(position<=0)
		{
			present.set(YEAR, Calendar.JANUARY, 1);
		} else {
			present.set(YEAR, Calendar.JANUARY, 1);
			present.add(Calendar.DAY_OF_YEAR, position);
		}
		tv.setText(DBSvatky.instance().getParseName(activity.getContentResolver(), calendar_type, present));
		// The names come back separated by ", ", which the GLOB filter below splits on.
		final String name = DBSvatky.instance().getParseName(activity.getContentResolver(), calendar_type, present);
		tvdate.setText(sdf.format(present.getTime()));
		// This yyyy-MM-dd form feeds both the SQL month-day comparison and the START_DATE text
		// check.
		final String formatDate = new SimpleDateFormat("yyyy-MM-dd").format(present.getTime());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);				            	
    	// The preference holds chosen account entries joined by
    	// ListPreferenceMultiSelect.SEPARATOR; missing or empty means no account filter.
    	String acc = sp.getString("account", null);
    	final Set<String> accounts;
    	if(acc!=null && !acc.equals(""))
    	{
    		accounts = new HashSet<String>();
    		String[] accountEntries = acc.split(ListPreferenceMultiSelect.SEPARATOR);
    		for(String x: accountEntries) Log.d("TEST", "test "+x+accounts.size());
    		Collections.addAll(accounts, accountEntries);
    	} else accounts=null;
		String where = "((";
		// For names "Jan, Jana" this lowercases and strips diacritics, then yields ((LOWER(data2)
		// GLOB ('jan')) OR (LOWER(data2) GLOB ('jana')); without wildcards GLOB is an exact,
		// case-sensitive match, hence the LOWER.
		String name2 = DBHelper.changeDiakriticToRegular(name.toLowerCase()).replaceAll(", ", "')) OR (LOWER(data2) GLOB ('");
		where+= "LOWER(data2) GLOB ('"+name2+"'))";
		// Each entry is compared with ACCOUNT_NAME and ACCOUNT_TYPE concatenated with nothing
		// between, so stored entries must have that form; rows with a null account name always
		// pass.
		if(accounts!=null && accounts.size()>0)
		{
			String accnam = "";
			for(String account:accounts) {
				if(accnam.equals("")) accnam+="'"+account+"'";
				else accnam+=","+"'"+account+"'";
			}
		    where+=" OR (strftime('%m-%d', '"+formatDate+"')=strftime('%m-%d', data1)))"
					+" AND (display_name != '')"
					+" AND (mimetype in ('vnd.android.cursor.item/contact_event','vnd.android.cursor.item/name')))";
			where = "(("+ContactsContract.RawContacts.ACCOUNT_NAME+" IS NULL OR (SELECT "+
						ContactsContract.RawContacts.ACCOUNT_NAME+" || "+ContactsContract.RawContacts.ACCOUNT_TYPE+") in ("+accnam+") AND "+ContactsContract.Contacts.DISPLAY_NAME +" NOT NULL) AND "+where;
		} else
		{		
			where = "(("+ContactsContract.Contacts.DISPLAY_NAME +" NOT NULL) AND "+where;
			where+=" OR (strftime('%m-%d', '"+formatDate+"')=strftime('%m-%d', data1)))"
					+" AND (display_name != '')"
					+" AND (mimetype in ('vnd.android.cursor.item/contact_event','vnd.android.cursor.item/name')))";			
		}
        // Without the permission no contacts are queried, and the page shows only its names and
        // date.
        if (hasPermissionReadContact) {
            Cursor cur = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, CONTACTS_SUMMARY_PROJECTION, where, null, ContactsContract.Contacts.DISPLAY_NAME
                    + " COLLATE LOCALIZED ASC");
            // Maps contact id to a map of event type to start date; a later event row for the same
            // contact replaces the earlier one, so one event per contact is kept.
            final HashMap<String, HashMap<Integer, String>> eventsContact = new HashMap<String, HashMap<Integer, String>>();
            // Collect the ids of all matching contacts and the events falling on this day
            String contactIds = null;
            while (cur.moveToNext()) {
                // Every matched row adds its contact id, including name-only rows, so contactIds lists
                // both name-day and event matches; duplicates are harmless inside IN.
                if (contactIds == null) contactIds = "\'" + cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Event.CONTACT_ID)) + "\'";
                else
                    contactIds += "," + "\'" + cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Event.CONTACT_ID)) + "\'";
                String contact_date = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                // For 2024-02-10 the tested text is "2-10", taken from index 6 on; rows whose
                // START_DATE does not contain it get no event entry.
                if (!contact_date.contains(formatDate.subSequence(6, formatDate.length())))
                    continue;
                HashMap<Integer, String> map = new HashMap<Integer, String>();
                map.put(cur.getInt(cur.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE)), cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)));
                eventsContact.put(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Event.CONTACT_ID)), map);
            }
            cur.close();
            // Load the matching contacts for the list adapter
            CursorLoader cursorLoader = new CursorLoader(activity, ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.LOOKUP_KEY},
                    ContactsContract.Contacts._ID + " in (" + contactIds + ")",
                    null, ContactsContract.Contacts.DISPLAY_NAME
                    + " COLLATE LOCALIZED ASC");
            // loadInBackground is called directly, so the query runs synchronously on the calling
            // thread; the resulting cursor belongs to the list adapter.
            @SuppressWarnings("deprecation")
            final Cursor cur2 = cursorLoader.loadInBackground();
            // _ID is bound to both the photo and the type view so the binder gets the contact id
            // for each; the display name uses default text binding.
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity,
                    R.layout.list_item_name_day,
                    cur2, // Give the cursor to the list adapter
                    new String[]
                            {ContactsContract.Contacts.DISPLAY_NAME,
                                    ContactsContract.Contacts._ID,
                                    ContactsContract.Contacts._ID},
                    new int[]
                            {R.id.name, R.id.photo, R.id.type},
                    0);
            adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                    if (view.getId() == R.id.type) {
                        TextView v = (TextView) view;
                        // A contact missing from eventsContact was matched by name only, so it is
                        // labelled as a name day.
                        if (eventsContact.containsKey(cursor.getString(columnIndex))) {
                            HashMap<Integer, String> map = eventsContact.get(cursor.getString(columnIndex));
                            for (Integer key : map.keySet()) {
                                String date = map.get(key);
                                GregorianCalendar present = new GregorianCalendar();
                                int year = present.get(Calendar.YEAR);
                                SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    // Age is the current year minus the event year, e.g. a 1990
                                    // birthday shown in 2024 reads "(34)"; years of 1900 or
                                    // earlier get no number, and dates that do not parse as
                                    // yyyy-MM-dd fall back to the others label.
                                    present.setTime(date_format.parse(date));
                                    int eventYear = present.get(Calendar.YEAR);
                                    if (eventYear > 1900) {
                                        if (key == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                                            v.setText(activity.getString(R.string.type_birthday) + " (" + (year - eventYear) + ")");
                                        } else if (key == ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY)
                                            v.setText(activity.getString(R.string.type_anniversary) + " (" + (year - eventYear) + ")");
                                        else
                                            v.setText(activity.getString(R.string.type_others) + " (" + (year - eventYear) + ")");
                                    } else {
                                        if (key == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                                            v.setText(activity.getString(R.string.type_birthday));
                                        } else if (key == ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY)
                                            v.setText(activity.getString(R.string.type_anniversary));
                                        else
                                            v.setText(activity.getString(R.string.type_others));
                                    }
                                } catch (ParseException e) {
                                    v.setText(R.string.type_others);
                                }
                            }
                        } else v.setText(R.string.type_nameday);
                    } else if (view.getId() == R.id.photo) {
                        // The photo is read synchronously on every bind; INVISIBLE rather than
                        // GONE keeps the row layout the same with or without a photo.
                        int columnIndex2 = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getInt(columnIndex2));
                        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(activity.getContentResolver(), uri);
                        ImageView v = (ImageView) view;
                        if (input != null) {
                            v.setVisibility(View.VISIBLE);
                            v.setImageBitmap(BitmapFactory.decodeStream(input));
                            try {
                                input.close();
                            } catch (IOException e) {
                            }
                        } else {
                            v.setVisibility(View.INVISIBLE);
                        }
                    } else
                        return false;
                    return true;
                }
            });

            // The adapter is empty exactly when the contacts cursor has no rows.
            if (adapter.isEmpty()) {
                empty.setVisibility(View.VISIBLE);
                // The list does not take the adapter, so nothing else would close its cursor.
                cur2.close();
            } else {
                empty.setVisibility(View.INVISIBLE);
                lv.setAdapter(adapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The click position indexes the adapter's cursor, and the lookup key is
                        // resolved to a current contact URI before opening QuickContact.
                        cur2.moveToPosition(position);
                        String lookupKey = cur2.getString(cur2.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        uri = ContactsContract.Contacts.lookupContact(activity.getContentResolver(), uri);
                        ContactsContract.QuickContact.showQuickContact(view.getContext(), view, uri, ContactsContract.QuickContact.MODE_LARGE, null);
                    }
                });
            }
        }
		((ViewPager) container).addView(fragment, 0);
		return fragment;
	}
	@Override
	public void restoreState(Parcelable state, ClassLoader loader)
	{}
	@Override
	public void startUpdate(View container)
	{}
	@Override
    public int getItemPosition (Object object)
    {
		// Forces the pager to treat every existing page as gone on each data-set change, so all
		// pages are re-instantiated.
		return POSITION_NONE;
    }
}
