package anywheresoftware.b4a.objects;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

/** Stand-in for Basic4Android's PanelWrapper: a view that holds views. */
public class PanelWrapper extends ViewWrapper<ViewGroup> {
	public void SetBackgroundImageNew(Bitmap bitmap) {
		getObject().setBackground(new BitmapDrawable(getObject().getResources(), bitmap));
	}
}
