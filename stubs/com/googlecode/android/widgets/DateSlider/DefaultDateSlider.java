package com.googlecode.android.widgets.DateSlider;

import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import cz.branora.android.svatky.R;

import java.util.Calendar;

/**
 * Stand-in for the DateSlider library's DefaultDateSlider, which no registry serves: shows the given
 * layout (a TimePicker "timePicker" and a button "timeSetButton") in the given theme, starting from
 * initialTime's hour and minute. On set, the listener gets initialTime's day at the chosen hour and
 * minute, kept within minTime and maxTime, and the dialog closes.
 */
public class DefaultDateSlider extends DateSlider {

	public DefaultDateSlider(Context context, int layoutID, final OnDateSetListener listener,
			final Calendar initialTime, final Calendar minTime, final Calendar maxTime, int theme) {
		super(context, theme);
		setContentView(layoutID);
		final TimePicker picker = (TimePicker) findViewById(R.id.timePicker);
		picker.setIs24HourView(true);
		picker.setCurrentHour(initialTime.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(initialTime.get(Calendar.MINUTE));
		findViewById(R.id.timeSetButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar selected = (Calendar) initialTime.clone();
				selected.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
				selected.set(Calendar.MINUTE, picker.getCurrentMinute());
				if (selected.before(minTime)) {
					selected = minTime;
				} else if (selected.after(maxTime)) {
					selected = maxTime;
				}
				listener.onDateSet(DefaultDateSlider.this, selected);
				dismiss();
			}
		});
	}
}
