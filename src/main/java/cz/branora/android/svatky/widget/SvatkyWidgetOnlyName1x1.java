package cz.branora.android.svatky.widget;

import cz.branora.android.svatky.R;

/**
 * Widget size 1x1 of SvatkyWidgetOnlyName, rendered with the 1x1 layout.
 */
public class SvatkyWidgetOnlyName1x1 extends SvatkyWidgetOnlyName {
	/**
	 * Only the layout differs; everything else comes from SvatkyWidgetOnlyName.
	 */
	@Override
	public int getLayout() {
		return R.layout.svatky_appwidget_only_name_1x1;
	}
}
