package cz.branora.android.svatky.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A row of colour swatches; the initial colour is marked as chosen, and a tap on a swatch hands its
 * colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/** White is the widgets' font default, #FFCE560B their highlight default. */
	private static final int[] COLORS = { Color.WHITE, 0xFFCE560B, Color.YELLOW, Color.GREEN, Color.CYAN,
			Color.BLUE, Color.MAGENTA, Color.RED, Color.GRAY, Color.BLACK };

	public ColorPickerDialog(final Context context, final OnColorChangedListener listener, final int initialColor) {
		super(context);
		final LinearLayout swatches = new LinearLayout(context);
		for (final int color: COLORS) {
			final Button swatch = new Button(context);
			swatch.setBackgroundColor(color);
			// The chosen colour carries a mark in its inverse, so it shows on any swatch.
			swatch.setText(color == initialColor ? "✓" : "");
			// ~ flips the alpha too, so ORing in black makes the mark opaque again. White
			// 0xFFFFFFFF gives 0x00000000, then 0xFF000000, which is black.
			swatch.setTextColor(~color | Color.BLACK);
			swatch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// The listener hears the colour before the dialog closes.
					listener.colorChanged(color);
					dismiss();
				}
			});
			// Width 0 with weight 1 splits the row evenly among the ten swatches. The height is
			// 120 pixels.
			swatches.addView(swatch, new LinearLayout.LayoutParams(0, 120, 1));
		}
		setContentView(swatches);
	}
}
