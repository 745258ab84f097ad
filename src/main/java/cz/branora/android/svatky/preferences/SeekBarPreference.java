/*
 * A preference that opens SeekBarDialog with four labels, 0%, 25%, 50% and 75%, starting at the
 * current selectIndex. It registers itself as the seek-bar listener, so every progress change is
 * stored as selectIndex. Nothing is saved to preferences, so callers read the choice through
 * getSelectIndex. A cancel is passed on to the listener given to setOnCancelListener, if there is
 * one.
 */
package cz.branora.android.svatky.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cz.branora.android.svatky.dialog.SeekBarDialog;

import java.util.ArrayList;

public class SeekBarPreference extends Preference implements OnCancelListener,OnSeekBarChangeListener {

	private Context mContext;
	private int mLastChangeColor;

	public SeekBarPreference(Context context) {
		super(context);
		init(context);
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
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
		
	}

	@Override
	protected void onClick() {
		super.onClick();
			
		ArrayList<String> list= new ArrayList<String>();
		list.add("0%");
		list.add("25%");
		list.add("50%");
		list.add("75%");

		
		// A new dialog is built on every click. It receives this preference, the current index and
		// the label list.
		seekBarDialog = new SeekBarDialog(mContext,true,this, selectIndex,list);
		seekBarDialog.setOnSeekBarChangeListener(this);
		seekBarDialog.show();
	
	}
	
	private SeekBarDialog seekBarDialog;

	/**
	 * Starts at 1, which is the position of the "25%" label.
	 */
	private int selectIndex =1;

	public void setSelectIndex(int selectIndex){
		this.selectIndex=selectIndex;
	}
	
	public int getSelectIndex(){
		return this.selectIndex;
	}


	
	
	
	private OnCancelListener onCancelListener;
	
	public void setOnCancelListener(OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Without a registered listener a cancel has no effect beyond the dialog closing.
		// selectIndex keeps the last progress it received.
		if (onCancelListener!=null)
			onCancelListener.onCancel(dialog);
		
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The value is stored whether or not the user made the change, so changes made in code
		// also update selectIndex.
		setSelectIndex(progress);
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	
	}

}
