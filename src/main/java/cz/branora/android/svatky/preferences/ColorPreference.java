/*
 * A preference row that shows the last chosen color as the background of its summary text and
 * opens ColorPickerDialog when clicked. The dialog starts from that color and reports the choice
 * back through colorChanged. colorChanged stores it, repaints the summary and passes it on to an
 * optional listener. The color is not saved here: it starts at 0, which is fully transparent,
 * until colorChanged or the listener owner supplies one.
 */
package cz.branora.android.svatky.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cz.branora.android.svatky.dialog.ColorPickerDialog;
import cz.branora.android.svatky.dialog.ColorPickerDialog.OnColorChangedListener;

public class ColorPreference extends Preference implements
		OnColorChangedListener {

	private Context mContext;
	private int mLastChangeColor;

	public ColorPreference(Context context) {
		super(context);
		init(context);
	}

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ColorPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context c) {
		mContext = c;
	}

	private TextView summary;

	@Override
	public void onBindView(View view) {
		super.onBindView(view);

		// The summary view is kept so that colorChanged can repaint it without rebinding. It
		// refers to the view from the most recent bind.
		summary = (TextView) view.findViewById(android.R.id.summary);
		if (summary != null) {
			summary.setBackgroundColor(mLastChangeColor);
		}

	}

	@Override
	protected void onClick() {
		super.onClick();
		ColorPickerDialog dialog = new ColorPickerDialog(mContext, this,
				mLastChangeColor);
		dialog.show();
	}

	@Override
	public void colorChanged(int color) {
		this.mLastChangeColor = color;
		if (summary != null) {
			summary.setBackgroundColor(color);
		}

		// The listener runs after the color is stored, so it sees the same value that the next
		// dialog will open with.
		if (onColorChangedListener!=null)
			onColorChangedListener.colorChanged(color);
		
	}
	
	private OnColorChangedListener onColorChangedListener;
	
	public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
		this.onColorChangedListener = onColorChangedListener;
	}
}
