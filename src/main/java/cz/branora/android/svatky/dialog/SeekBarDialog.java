/*
 * Builds a vertical layout with a label above a SeekBar that runs from 0 to labels.size() - 1, so
 * each progress value indexes one label. The dialog listens to its own bar, rewrites the label on
 * every change, and then passes the event on to an outer listener. That listener is optional and
 * may be set at any time after construction.
 */
package cz.branora.android.svatky.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A bar of one step per label, standing at selectIndex and showing the label of its step; every
 * move is handed on to the listener.
 */
public class SeekBarDialog extends Dialog implements OnSeekBarChangeListener {

	/**
	 * Read on every progress change; its size fixes the bar's maximum, so progress always indexes
	 * it.
	 */
	private final ArrayList<String> labels;
	private final TextView label;
	/**
	 * Null until set; each callback checks it, so the dialog works with no outer listener.
	 */
	private OnSeekBarChangeListener onSeekBarChangeListener;

	public SeekBarDialog(final Context context, final boolean cancelable, final OnCancelListener cancelListener,
			final int selectIndex, final ArrayList<String> labels) {
		super(context, cancelable, cancelListener);
		this.labels = labels;
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		label = new TextView(context);
		label.setText(labels.get(selectIndex));
		layout.addView(label);
		final SeekBar seekBar = new SeekBar(context);
		// With three labels the bar runs 0, 1, 2, one step per label.
		seekBar.setMax(labels.size() - 1);
		seekBar.setProgress(selectIndex);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar);
		setContentView(layout);
	}

	public void setOnSeekBarChangeListener(final OnSeekBarChangeListener onSeekBarChangeListener) {
		this.onSeekBarChangeListener = onSeekBarChangeListener;
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// The label is updated before forwarding, so the outer listener runs with the new text
		// already shown.
		label.setText(labels.get(progress));
		if (onSeekBarChangeListener != null)
			onSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
		if (onSeekBarChangeListener != null)
			onSeekBarChangeListener.onStartTrackingTouch(seekBar);
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		if (onSeekBarChangeListener != null)
			onSeekBarChangeListener.onStopTrackingTouch(seekBar);
	}
}
