package com.googlecode.android.widgets.DateSlider;

import android.app.Dialog;
import android.content.Context;

import java.util.Calendar;

/**
 * Stand-in for the DateSlider library, which no registry serves: a dialog that hands the chosen
 * moment to its listener. DefaultDateSlider does the choosing.
 */
public abstract class DateSlider extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	protected DateSlider(Context context, int theme) {
		super(context, theme);
	}
}
