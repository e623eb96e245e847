package anywheresoftware.b4a;

import android.graphics.drawable.Drawable;

/** Stand-in for Basic4Android's B4AMenuItem: a menu item's title, icon and event name. */
public class B4AMenuItem {
	public final CharSequence title;
	public final Drawable drawable;
	public final String eventName;
	public final boolean addToBar;

	public B4AMenuItem(CharSequence title, Drawable drawable, String eventName, boolean addToBar) {
		this.title = title;
		this.drawable = drawable;
		this.eventName = eventName;
		this.addToBar = addToBar;
	}
}
