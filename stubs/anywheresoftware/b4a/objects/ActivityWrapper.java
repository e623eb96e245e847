package anywheresoftware.b4a.objects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.LinkedHashMap;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.LayoutBuilder;

/** Stand-in for Basic4Android's ActivityWrapper: the activity as its subs see it. */
public class ActivityWrapper extends AbsObjectWrapper<ViewGroup> {
	private final BA ba;

	public ActivityWrapper(BA ba, String eventName) {
		this.ba = ba;
		setObject(ba.vg);
	}

	/** Only the shell (B4A's debugging host) calls it, and the app never runs inside it here. */
	public void reinitializeForShell(BA ba, String eventName) {
	}

	public void AddMenuItem(CharSequence title, String eventName) {
		((B4AActivity) ba.activity).addMenuItem(new B4AMenuItem(title, null, eventName, false));
	}

	public void RemoveAllViews() {
		getObject().removeAllViews();
	}

	public void Finish() {
		ba.activity.finish();
	}

	/**
	 * Adds the views of res/layout/name (any case) to the activity, binds each to the activity's
	 * field _name (its id in lower case) and runs the layout's designer script on them.
	 */
	public void LoadLayout(String layout, BA ba) throws Exception {
		String name = layout.toLowerCase(BA.cul);
		Context context = ba.context;
		int first = ba.vg.getChildCount();
		// The layout is inflated from an Android XML resource found by its lower-case name,
		// whereas B4A's LoadLayout reads the designer's .bal file from the assets.
		LayoutInflater.from(context).inflate(context.getResources().getIdentifier(name, "layout", context.getPackageName()), ba.vg, true);
		LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views = new LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor>();
		for (int i = first; i < ba.vg.getChildCount(); i++)
			bind(ba.vg.getChildAt(i), ba, views);
		LayoutBuilder.runScript(name, views, ba.vg.getWidth(), ba.vg.getHeight(), Common.Density);
	}

	@SuppressWarnings("unchecked")
	private static void bind(final View view, final BA ba, LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views) throws Exception {
		final String name = view.getResources().getResourceEntryName(view.getId()).toLowerCase(BA.cul);
		ViewWrapper<View> wrapper;
		try {
			wrapper = (ViewWrapper<View>) ba.activity.getClass().getField("_" + name).get(ba.activity);
		} catch (NoSuchFieldException e) {
			wrapper = new ViewWrapper<View>();
		}
		wrapper.setObject(view);
		views.put(name, new LayoutBuilder.ViewWrapperAndAnchor(wrapper));
		if (view instanceof Button)
			view.setOnClickListener(v -> ba.raiseEventFromUI(v, name + "_click"));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				bind(((ViewGroup) view).getChildAt(i), ba, views);
	}
}
