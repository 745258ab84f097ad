/*
 * Same configuration screen, but drawing the widget with the 1x1 name-only layout.
 */
package cz.branora.android.svatky.configuration;

import cz.branora.android.svatky.R;

public class SvatkyWidgetConfigureName1x1 extends SvatkyWidgetConfigureName {
	@Override
	public int getLayout() {
		return R.layout.svatky_appwidget_only_name_1x1;
	}
}
