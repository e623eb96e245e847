package anywheresoftware.b4a.objects;

import android.content.Intent;

import anywheresoftware.b4a.AbsObjectWrapper;

/** Stand-in for Basic4Android's IntentWrapper. */
public class IntentWrapper extends AbsObjectWrapper<Intent> {
}
