/*
 * Shows a form for a Wi-Fi network name and password, and hands both to the starter's SetWifi sub
 * when btnOK is tapped; btnCancel and Back only close the screen. onCreate creates the
 * process-wide BA once, registering the static underscore subs as event handlers, and then polls
 * with WaitForLayout until the layout has a width. afterFirstLayout then builds the activity's BA
 * and raises globals, which makes fresh edit-text wrappers, and activity_create, which loads the
 * layout. Only after that does it mark the activity as resumed. The static subs reach the live
 * instance through mostCurrent, which onCreate and onResume set and onPause clears after raising
 * activity_pause, so a sub that uses it must run between those points.
 */
package fr.ixrotor.JulienGley.PanelOrientation;

import android.app.Activity;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;

import java.lang.ref.WeakReference;

public class setwifi extends Activity {
	/**
	 * The instance that the static subs act on. It is null from onPause until the next onCreate or
	 * onResume.
	 */
	public static setwifi mostCurrent;
	/**
	 * Set once WaitForLayout has seen a width, so any poll still queued returns at once; onCreate
	 * resets it for each new instance.
	 */
	static boolean afterFirstLayout;
	/**
	 * True only for the first activity_create in this process; afterFirstLayout passes it to the
	 * event and then clears it.
	 */
	static boolean isFirst = true;
	BALayout layout;
	/**
	 * Static, so it outlives each instance; loadHtSubs runs only when it is still null.
	 */
	public static BA processBA;
	BA activityBA;
    ActivityWrapper _activity;
    /**
     * Holds an instance that was paused without finishing; the next onCreate finishes it, so at
     * most one screen stays alive.
     */
    public static WeakReference<Activity> previousOne;

public Common __c = null;
public anywheresoftware.b4a.objects.EditTextWrapper _edtssid = null;
public anywheresoftware.b4a.objects.EditTextWrapper _edtpassword = null;
public fr.ixrotor.JulienGley.PanelOrientation.main _main = null;
public fr.ixrotor.JulienGley.PanelOrientation.starter _starter = null;

public void onCreate(android.os.Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
	mostCurrent = this;
    // On first creation, loadHtSubs registers each static underscore method by its lowercased
    // name, so the event "activity_create" finds _activity_create.
    if (processBA == null) {
		processBA = new BA(getApplicationContext(), null, null, "fr.ixrotor.JulienGley.PanelOrientation", "fr.ixrotor.JulienGley.PanelOrientation.setwifi");
		processBA.loadHtSubs(this.getClass());
    }
    else if (previousOne != null) {
		// The previous instance may already be collected (null), or may be this one after a
		// recreation; only a different live one is finished.
		Activity p = previousOne.get();
		if (p != null && p != this) {
            BA.LogInfo("Killing previous instance (setwifi).");
			p.finish();
		}
    }
    // The activity counts as paused until afterFirstLayout, so events raised without
    // allowDuringPause are dropped; the old activity BA is unlinked because the new one does not
    // exist yet.
    processBA.setActivityPaused(true);
    processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The first layout poll is posted only when startFromActivity returns true.
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

}
	/**
	 * Reposts itself every 5 ms while the layout width is still 0, then fixes the measured size
	 * into the layout params and runs afterFirstLayout exactly once.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
            
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	private void afterFirstLayout() {
        // A newer instance may have replaced this one while the poll was waiting.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "fr.ixrotor.JulienGley.PanelOrientation", "fr.ixrotor.JulienGley.PanelOrientation.setwifi");
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        _activity = new ActivityWrapper(activityBA, "activity");
        main.initializeProcessGlobals();
        initializeGlobals();
        
        BA.LogInfo("** Activity (setwifi) Create, isFirst = " + isFirst + " **");
        // allowDuringPause is true because the activity is still marked paused from onCreate;
        // without it, activity_create would be dropped and no layout loaded.
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// Another instance may have become current while activity_create ran; then this one must
		// not unpause the shared state.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (setwifi) Resume **");
    }
    public static Class<?> getObject() {
		return setwifi.class;
	}
    @Override 
	public void onPause() {
		super.onPause();
        // _activity is null when the screen is paused before its first layout, so no
        // activity_pause is raised for a create that never happened.
        if (_activity == null)
            return;
        if (this != mostCurrent)
			return;
        BA.LogInfo("** Activity (setwifi) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        // Raised before mostCurrent is cleared, so _activity_pause can still reach
        // mostCurrent._main.
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        processBA.setActivityPaused(true);
        mostCurrent = null;
        // A screen that is only hidden is kept, weakly, so that a later onCreate can finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
            processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (setwifi) Resume **");
        }
	}
    private static void initializeGlobals() {
		// A null params array raises _globals, which takes no arguments.
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
    }

public static String  _activity_create(boolean _firsttime) throws Exception{
// _globals has already run in afterFirstLayout, so the edit-text wrappers exist before the layout
// is loaded.
mostCurrent._activity.LoadLayout("setwifi",mostCurrent.activityBA);
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
//closed by OK, Cancel or Back: the compass shows the panel's status again
if (_userclosed) { 
// _wifisettingsopened is static, so the access works even while the _main field holds null; a
// pause that is not a close leaves the flag set.
mostCurrent._main._wifisettingsopened = anywheresoftware.b4a.keywords.Common.False;};
return "";
}
public static String  _btncancel_click() throws Exception{
mostCurrent._activity.Finish();
return "";
}
public static String  _btnok_click() throws Exception{
//the starter sends the credentials to the panel
mostCurrent._starter._ssid = mostCurrent._edtssid.getText();
mostCurrent._starter._pass = mostCurrent._edtpassword.getText();
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"SetWifi");
// Finish leads to onPause with isFinishing true, so _activity_pause clears the main screen's flag.
mostCurrent._activity.Finish();
return "";
}
public static String  _globals() throws Exception{
// Runs for every new instance, so each screen gets its own wrappers instead of ones bound to the
// views of a finished screen.
mostCurrent._edtssid = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._edtpassword = new anywheresoftware.b4a.objects.EditTextWrapper();
return "";
}
public static String  _process_globals() throws Exception{
return "";
}
}
