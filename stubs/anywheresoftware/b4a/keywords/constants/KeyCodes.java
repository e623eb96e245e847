package anywheresoftware.b4a.keywords.constants;

import android.view.KeyEvent;

/** Stand-in for Basic4Android's KeyCodes. */
public class KeyCodes {
	public static final int KEYCODE_BACK = KeyEvent.KEYCODE_BACK;
}
