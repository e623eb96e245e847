package anywheresoftware.b4a.objects;

import android.widget.EditText;

/** Stand-in for Basic4Android's EditTextWrapper. */
public class EditTextWrapper extends ViewWrapper<EditText> {
	public String getText() {
		return getObject().getText().toString();
	}
}
