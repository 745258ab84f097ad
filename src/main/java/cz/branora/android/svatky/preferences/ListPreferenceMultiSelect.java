/*
 * A ListPreference that lets the user tick several entries and stores their entry values as one
 * string joined by SEPARATOR. The dialog is either the standard multi-choice list or, after the
 * three-argument setEntries, a custom adapter whose rows show a title, a description, an icon and
 * a checkbox. onPrepareDialogBuilder saves a snapshot of the checked flags, marks the stored
 * values and builds the list. Clicks then update mClickedDialogEntryIndices. onDialogClosed joins
 * the checked values on OK, or puts the snapshot back when the dialog is closed without OK.
 */
package cz.branora.android.svatky.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.branora.android.svatky.R;

import java.util.ArrayList;

public class ListPreferenceMultiSelect extends ListPreference {
	/**
	 * A value that itself contains this text would be split into extra pieces when it is parsed.
	 */
	public static final String SEPARATOR = "OV=I=XseparatorX=I=VO";

	private CharSequence[] entries;
	private CharSequence[] entryValues;
	private CharSequence[] descriptions;
	private Drawable[] icons;
	private boolean customlayout = false;
	/**
	 * One flag per entry, indexed in the same order as entries and entryValues.
	 */
	private boolean[] mClickedDialogEntryIndices;
	/** The checked flags as they were when the dialog opened; a cancelled dialog puts them back. */
	private boolean[] mOpenedDialogEntryIndices;
	private ListPreferenceMultiSelectAdapter listPreferenceMultiSelectAdapter;

	public ListPreferenceMultiSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
		// If no entries are declared, getEntries is null and the exception is swallowed. The flags
		// array then stays null until setEntries is called.
		try {
			mClickedDialogEntryIndices = new boolean[getEntries().length];
		} catch (Exception e) {
		}
	}

	@Override
	public void setEntries(CharSequence[] entries) {
		super.setEntries(entries);
		// Replacing the entries resets every flag to unchecked.
		mClickedDialogEntryIndices = new boolean[entries.length];
	}
	/**
	 * getView reads descriptions and icons by position, so both arrays need at least as many items
	 * as entries.
	 */
	public void setEntries(CharSequence[] entries,CharSequence[] descriptions,Drawable[] icons) {
		this.customlayout=true;
		setEntries(entries);
		this.descriptions=descriptions;
		this.icons=icons;
	}

	public ListPreferenceMultiSelect(Context context) {
		this(context, null);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		entries = getEntries();
		entryValues = getEntryValues();

		if (entries == null || entryValues == null
				|| entries.length != entryValues.length) {
			throw new IllegalStateException(
					"ListPreference requires an entries array and an entryValues array which are both the same length");
		}
		// The snapshot is taken before the stored values are marked, so closing without OK brings
		// back exactly the flags that were there before the dialog opened.
		mOpenedDialogEntryIndices = mClickedDialogEntryIndices.clone();
		if(!customlayout){
		restoreCheckedEntries();
		builder.setMultiChoiceItems(entries, mClickedDialogEntryIndices,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which,
							boolean val) {
						mClickedDialogEntryIndices[which] = val;
					}
				});
		}else{
			restoreCheckedEntries();
			listPreferenceMultiSelectAdapter= new ListPreferenceMultiSelectAdapter(getContext());
				// The dialog's item listener does nothing. Each row's own click listener in
				// getView toggles the flag.
				builder.setAdapter(listPreferenceMultiSelectAdapter,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
			
			
		}
	}

	/**
	 * Example: "a" + SEPARATOR + "b" gives ["a", "b"]. Both null and "" give null, so an empty
	 * selection reads as no values.
	 */
	public static String[] parseStoredValue(CharSequence val) {
		if (val == null||"".equals(val))
			return null;
		else
			return ((String) val).split(SEPARATOR);
	}

	/**
	 * This method only sets flags to true. A flag that is already checked stays checked even if
	 * its value is no longer stored.
	 */
	private void restoreCheckedEntries() {
		CharSequence[] entryValues = getEntryValues();

		String[] vals = parseStoredValue(getValue());
		if (vals != null) {
			for (String val : vals) {
				String v = val.trim();
				for (int i = 0; i < entryValues.length; i++) {
					CharSequence entry = entryValues[i];
					if (entry.equals(v)) {
						mClickedDialogEntryIndices[i] = true;

						break;
					}
				}
			}
		}
	}


	@Override
	protected void onDialogClosed(boolean positiveResult) {
		Log.d("TEST","aa"+positiveResult);
		CharSequence[] entryValues = getEntryValues();
		Log.d("TEST","aa"+(entryValues!=null));
		if (positiveResult && entryValues != null) {
			// Example: entry values a, b and c with a and c checked. This builds "a" SEP "c" SEP,
			// and the trailing separator is then cut off, so "a" SEP "c" is stored. With nothing
			// checked, "" is stored.
			StringBuffer value = new StringBuffer();
			for (int i = 0; i < entryValues.length; i++) {
				if (mClickedDialogEntryIndices[i]) {
					value.append(entryValues[i]).append(SEPARATOR);
				}
			}
			Log.d("TEST",value.toString());
			// Change listeners receive the StringBuffer, which still ends in SEPARATOR. The
			// trimmed string is only used for setValue.
			if (callChangeListener(value)) {
				String val = value.toString();
				Log.d("TEST",val);
				if (val.length() > 0)
					val = val.substring(0, val.length() - SEPARATOR.length());
				setValue(val);
			}
		} else if (!positiveResult) {
			// The snapshot array itself becomes the live flags array.
			mClickedDialogEntryIndices = mOpenedDialogEntryIndices;
		}
	}

	/**
	 * Reflects the current checked flags: those set or restored, and those of dialogs closed with OK.
	 */
	public String[] getValues() {
		CharSequence[] entryValues = getEntryValues();
		if (entryValues != null) {
			ArrayList<String> values = new ArrayList<String>();
			for (int i = 0; i < entryValues.length; i++) {
				if (mClickedDialogEntryIndices[i]) {
					values.add(entryValues[i].toString());
				}
			}
			return values.toArray(new String[values.size()]);
		}
		return null;
	}

	/**
	 * This only checks entries whose value matches one in vals. It unchecks nothing and does not
	 * save the value.
	 */
	public void setValues(String[] vals) {
		CharSequence[] entryValues = getEntryValues();
		if (vals != null) {
			for (String val : vals) {
				String v = val.trim();
				for (int i = 0; i < entryValues.length; i++) {
					CharSequence entry = entryValues[i];
					if (entry.equals(v)) {
						mClickedDialogEntryIndices[i] = true;
						break;
					}
				}
			}
		}
	}

	/**
	 * Each row is drawn from entries, descriptions, icons and the shared flags array of the
	 * enclosing preference.
	 */
	private class ListPreferenceMultiSelectAdapter extends BaseAdapter {

		public ListPreferenceMultiSelectAdapter(Context context) {
		
		}

		@Override
		public int getCount() {
			return getEntries().length;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public boolean getChecked(View v) {
			return ((CheckBox) v.findViewById(R.id.checkBox)).isChecked();
		}

		public void setChecked(View v, boolean checked) {
			((CheckBox) v.findViewById(R.id.checkBox)).setChecked(checked);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is ignored.
			final View v = LinearLayout.inflate(getContext(), R.layout.list_item_account,null);

			TextView textViewTitle = (TextView) v
					.findViewById(R.id.textViewTitle);
			TextView textViewDescriptions = (TextView) v
					.findViewById(R.id.textViewDescriptions);
			ImageView imageViewIcon = (ImageView) v
					.findViewById(R.id.imageViewIcon);
			CheckBox checkBox = (CheckBox) v
					.findViewById(R.id.checkBox);
			
			textViewTitle.setText(entries[position]);
			textViewDescriptions.setText(descriptions[position]);
			imageViewIcon.setImageDrawable(icons[position]);
			// The checkbox cannot take clicks itself, so every tap goes to the row listener below
			// and the flag stays in step with the box.
			checkBox.setClickable(false);
			checkBox.setChecked(mClickedDialogEntryIndices[position]);
			v.setOnClickListener(new View.OnClickListener() {

			

				@Override
				public void onClick(View vd) {
					Log.d("TEST","click ");
				
					// The box is toggled first and then read back, so the flag always records what
					// the checkbox shows.
					listPreferenceMultiSelectAdapter.setChecked(v, !listPreferenceMultiSelectAdapter.getChecked(v));
				
					mClickedDialogEntryIndices[position]=listPreferenceMultiSelectAdapter.getChecked(v);

					v.invalidate();
				
				}
			});
		
			return v;
		}

	
		
		}

}
