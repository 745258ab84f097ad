package cz.branora.android.svatky.widget;

/**
 * Widget size 1x2 inherited methods from SvatkyWidget
 */
public class SvatkyWidget1x2 extends SvatkyWidget {

}
