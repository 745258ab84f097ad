package cz.branora.android.svatky.widget;

/**
 * Widget size 1x4 inherited methods from SvatkyWidget
 */
public class SvatkyWidget1x4 extends SvatkyWidget {

}
