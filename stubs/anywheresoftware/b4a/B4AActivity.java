package anywheresoftware.b4a;

/** Stand-in for Basic4Android's B4AActivity: an activity that takes the menu items that its subs add. */
public interface B4AActivity {
	void addMenuItem(B4AMenuItem item);
}
