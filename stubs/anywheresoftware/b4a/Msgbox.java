package anywheresoftware.b4a;

/** Stand-in for Basic4Android's Msgbox. This app shows no message boxes, so there is never one to dismiss. */
public class Msgbox {
	public static boolean isDismissing;

	public static void dismiss(boolean notUsed) {
	}
}
