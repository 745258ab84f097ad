package cz.branora.android.svatky.widget;

/**
 * Widget size 1x1 inherited methods from SvatkyWidget
 */
public class SvatkyWidget1x1 extends SvatkyWidget {

}
