/*
 * Drives a compass-style screen that rotates stacked panel images to show north and the sun's
 * direction relative to the phone, and moves a marker by the sun's elevation against the device
 * pitch. On create, a resumable state machine loads the layout, requests fine location permission,
 * asks the starter service to check location settings and, if they pass, starts location updates
 * that fill the latitude and longitude. Orientation events recompute the angles and the sun
 * position. A 250 ms timer replays those values as animations, and a 2000 ms timer sends a JSON
 * beat through the starter service. The remaining methods forward Android lifecycle, menu, key and
 * permission callbacks to BA events, keeping mostCurrent on the live instance.
 */
package fr.ixrotor.JulienGley.PanelOrientation;

import android.app.Activity;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class main extends Activity implements B4AActivity{
	/**
	 * Set in onCreate and onResume, and cleared in onPause unless dontPause is set. The static
	 * event subs reach every view through it, and WaitForLayout, afterFirstLayout and
	 * ResumeMessage compare against it so that work for a replaced instance is dropped.
	 */
	public static main mostCurrent;
	/**
	 * Becomes true once WaitForLayout sees a measured width, which stops further polling. onCreate
	 * resets it for each new instance.
	 */
	static boolean afterFirstLayout;
	/**
	 * True only until the first activity_create of this process has been raised; afterFirstLayout
	 * passes it as FirstTime and then clears it.
	 */
	static boolean isFirst = true;
	/**
	 * Guard that lets initializeProcessGlobals run the three _process_globals subs once per
	 * process.
	 */
	private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Process-wide BA, created by the first onCreate and reused by later instances; activityBA is
	 * the per-instance BA built only after the first layout pass.
	 */
	public static BA processBA;
	BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;
    /**
     * Weak reference to an instance that paused without finishing, so the next onCreate can finish
     * it and leave one live instance.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but neither marks the process paused nor
     * clears mostCurrent.
     */
    public static boolean dontPause;

public Common __c = null;
/**
 * Rotation angles in degrees fed to the rotate animations; north is the negated azimuth and sun is
 * the sun azimuth shifted by that rotation.
 */
public static double _northrotation = 0.0d;
public static double _horizonrotation = 0.0d;
public static double _sunrotation = 0.0d;
/**
 * Pixel offsets for the pitch marker. Each previous* copy is the start point of the next translate
 * animation, so the marker moves from its last position to the new one.
 */
public static double _dronexoffset = 0;
public static double _droneheightoffset = 0;
public static double _previousdroneheightoffset = 0;
public static double _previousdroneheight = 0;
public static double _previousdronex = 0;
public static double _droneheight = 0;
public static double _dronex = 0;
public anywheresoftware.b4a.objects.AnimationWrapper _animnorth = null;
public anywheresoftware.b4a.objects.AnimationWrapper _animhorizon = null;
public anywheresoftware.b4a.objects.AnimationWrapper _animsun = null;
public anywheresoftware.b4a.objects.AnimationWrapper _animpitch = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlradar = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlnorth = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlhorizon = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlpitch = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnldrone = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlpilot = null;
public anywheresoftware.b4a.objects.LabelWrapper _lbsunaz = null;
public anywheresoftware.b4a.objects.LabelWrapper _lbpanelaz = null;
public anywheresoftware.b4a.objects.LabelWrapper _lbsunel = null;
public anywheresoftware.b4a.objects.LabelWrapper _lbpanelel = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblatitude = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblongitude = null;
public anywheresoftware.b4a.objects.LabelWrapper _lbstatus = null;
public fr.ixrotor.JulienGley.PanelOrientation.setwifi _setwifi = null;
public fr.ixrotor.JulienGley.PanelOrientation.starter _starter = null;

public static anywheresoftware.b4a.objects.RuntimePermissions _runtimepermissions = null;
/**
 * Last status given to _setstate; _activity_resume re-applies it when it is not empty.
 */
public static String _currentstate = "";
public static double _latitude = 0;
public static double _longitude = 0;
/**
 * Holds {azimuth, elevation} in degrees after each orientation event; starts as an empty array
 * from _process_globals.
 */
public static double[] _sunposition = null;
public static anywheresoftware.b4a.phone.Phone.PhoneOrientation _pitchorientationevent = null;
public static anywheresoftware.b4a.objects.Timer _updatertimer = null;
public static anywheresoftware.b4a.objects.Timer _blebeattimer = null;
public static String _statustext = "";
/**
 * Set true by _setwifi_click when the Wi-Fi screen is opened.
 */
public static boolean _wifisettingsopened = false;

/**
 * Carries Activity_Create across suspensions: each case stores the next state, and a case that
 * calls WaitFor returns so the sub is resumed later with the event's values in result. The main
 * path is 0 → 24 (permission) → 1 → 4 → 6 → 25 (settings) → 7 → 9, 11 or 19 → 20 → 23 → -1.
 */
public static class ResumableSub_Activity_Create extends BA.ResumableSub {
public ResumableSub_Activity_Create(fr.ixrotor.JulienGley.PanelOrientation.main parent,boolean _firsttime) {
this.parent = parent;
this._firsttime = _firsttime;
}
fr.ixrotor.JulienGley.PanelOrientation.main parent;
boolean _firsttime;
/**
 * Locals of the sub kept as fields so they survive each return to the caller.
 */
String _permission = "";
boolean _result = false;
anywheresoftware.b4a.keywords.Common.ResumableSubWrapper _rs = null;
uk.co.martinpearman.b4a.fusedlocationprovider.LocationSettingsResult _settingsresult = null;
uk.co.martinpearman.b4a.fusedlocationprovider.LocationSettingsStatus.StatusCodes _sc = null;
boolean _locationsettingsupdated = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each break only leaves the switch, so the loop goes straight into the next state; only a
    // return at a WaitFor or at state -1 leaves the method.
    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
parent.mostCurrent._activity.LoadLayout("compass",mostCurrent.activityBA);
_latitude = 0;
_longitude = 0;
parent.mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Set_Wifi"),"SetWifi");
// The answer arrives as an activity_permissionresult event raised by onRequestPermissionsResult,
// and resuming at state 24 reads its two values.
_runtimepermissions.CheckAndRequest(processBA,"android.permission.ACCESS_FINE_LOCATION");
anywheresoftware.b4a.keywords.Common.WaitFor("activity_permissionresult", processBA, this, null);
this.state = 24;
return;
case 24:
this.state = 1;
// result[0] is the permission name and result[1] is whether it was granted, for example
// {"android.permission.ACCESS_FINE_LOCATION", false} when denied.
_permission = (String) result[0];
_result = (Boolean) result[1];
 if (true) break;

case 1:
this.state = 4;
// A disconnected provider only records a status through state 3; the flow then continues to state
// 4 either way.
if (parent.mostCurrent._starter._locationprovider.IsConnected()==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
_setstate("Location provider not available");
 if (true) break;

case 4:
this.state = 23;
// A granted permission goes on to the settings check; a denied one records "No permission" in
// state 22 and skips to state 23.
if (_result) { 
this.state = 6;
}else {
this.state = 22;
}
if (true) break;

case 6:
this.state = 7;
_rs = new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper();
// CallSubNew starts the starter service's CheckLocationSettingStatus as its own resumable sub.
// WaitFor on "complete" suspends this sub until that one finishes, and its LocationSettingsResult
// then arrives as result[0].
_rs = (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), (anywheresoftware.b4a.BA.ResumableSub) (anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,parent.mostCurrent._starter.getObject(),"CheckLocationSettingStatus")));
anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, _rs);
this.state = 25;
return;
case 25:
this.state = 7;
_settingsresult = (uk.co.martinpearman.b4a.fusedlocationprovider.LocationSettingsResult) result[0];
_sc = new uk.co.martinpearman.b4a.fusedlocationprovider.LocationSettingsStatus.StatusCodes();
if (true) break;

case 7:
//select on the location settings status code
this.state = 20;
// switchObjectToInt gives the index of the matching value: 0 for SUCCESS and 1 for
// RESOLUTION_REQUIRED. Any other status code falls to the default and state 19.
switch (BA.switchObjectToInt(_settingsresult.GetLocationSettingsStatus().GetStatusCode(),_sc.SUCCESS,_sc.RESOLUTION_REQUIRED)) {
case 0: {
this.state = 9;
 break; }
case 1: {
this.state = 11;
 break; }
default: {
this.state = 19;
 break; }
}
 if (true) break;

case 9:
this.state = 20;
_onlocationenabled();
 if (true) break;

case 11:
this.state = 12;
_setstate("RESOLUTION_REQUIRED");
// The dialog uses the event prefix "srd", so its dismissal is raised as
// srd_resolutiondialogdismissed, which the next WaitFor catches; result[0] is true when the user
// changed the settings.
_settingsresult.GetLocationSettingsStatus().StartResolutionDialog(mostCurrent.activityBA,"srd");
anywheresoftware.b4a.keywords.Common.WaitFor("srd_resolutiondialogdismissed", processBA, this, null);
this.state = 26;
return;
case 26:
this.state = 12;
_locationsettingsupdated = (Boolean) result[0];
if (true) break;

case 12:
this.state = 17;
if (_locationsettingsupdated) { 
this.state = 14;
}else {
this.state = 16;
}
if (true) break;

case 14:
this.state = 17;
_onlocationenabled();
 if (true) break;

case 16:
this.state = 17;
_setstate("Not enabled");
 if (true) break;

case 17:
this.state = 20;
 if (true) break;

case 19:
this.state = 20;
_setstate("Not available");
 if (true) break;

case 20:
this.state = 23;
 if (true) break;

case 22:
this.state = 23;
_setstate("No permission");
 if (true) break;

case 23:
this.state = -1;
// Every branch, whether success, refusal or failure, converges here before the sub ends.
_updatestatus();
if (true) break;
}
        }
    }
}

/**
 * Stores and logs the state without touching any view; the status label is written separately by
 * _updatestatus from _statustext.
 */
public static String  _setstate(String _status) throws Exception{
_currentstate = _status;
anywheresoftware.b4a.keywords.Common.LogImpl("","State: "+_status,0);
return "";
}
/**
 * Records the waiting status, then asks the starter service to start location updates. Positions
 * are later delivered to _location_changed, which fills _latitude and _longitude.
 */
public static String  _onlocationenabled() throws Exception{
_setstate("Location enabled - waiting for updates");
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._starter.getObject()),"StartLocationUpdates");
return "";
}
/**
 * Carries Activity_Pause across its two Sleep calls. State 0 always clears the panel images and
 * stops orientation events. Only a pause with UserClosed true runs states 3, 5 and 6 to shut
 * everything down.
 */
public static class ResumableSub_Activity_Pause extends BA.ResumableSub {
public ResumableSub_Activity_Pause(fr.ixrotor.JulienGley.PanelOrientation.main parent,boolean _userclosed) {
this.parent = parent;
this._userclosed = _userclosed;
}
fr.ixrotor.JulienGley.PanelOrientation.main parent;
boolean _userclosed;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmpclear = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
//release the panel bitmaps
_bmpclear = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_bmpclear.InitializeMutable(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (1)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (1)));
parent.mostCurrent._pnlradar.SetBackgroundImageNew((android.graphics.Bitmap)(_bmpclear.getObject()));
parent.mostCurrent._pnldrone.SetBackgroundImageNew((android.graphics.Bitmap)(_bmpclear.getObject()));
parent.mostCurrent._pnlnorth.SetBackgroundImageNew((android.graphics.Bitmap)(_bmpclear.getObject()));
parent.mostCurrent._pnlhorizon.SetBackgroundImageNew((android.graphics.Bitmap)(_bmpclear.getObject()));
parent.mostCurrent._pnlpitch.SetBackgroundImageNew((android.graphics.Bitmap)(_bmpclear.getObject()));
parent.mostCurrent._pnlpilot.SetBackgroundImageNew((android.graphics.Bitmap)(_bmpclear.getObject()));
// Stopped on every pause, because _activity_resume starts listening again on each resume.
_pitchorientationevent.StopListening();
if (true) break;

case 1:
this.state = 4;
if (_userclosed) { 
this.state = 3;
}if (true) break;

case 3:
//user closed: stop timers, drop the BLE link, stop the service and exit
this.state = 4;
// Timers stop before the link is dropped, so no tmrBle tick queues a message on a disconnected
// manager.
_updatertimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_blebeattimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
parent.mostCurrent._starter._manager.Disconnect();
parent.mostCurrent._starter._manager.StopScan();
// Sleep returns to the caller and resumes at state 5 after about one second, giving the disconnect
// time before the service is told to stop.
anywheresoftware.b4a.keywords.Common.Sleep(mostCurrent.activityBA,this,(int) (1000));
this.state = 5;
return;

case 5:
this.state = 4;
// CallSubDelayed queues Service_Destroy on the starter service. The second Sleep lets it run
// before ExitApplication ends the process.
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(starter.getObject()),"Service_Destroy");
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (1000));
this.state = 6;
return;

case 6:
this.state = 4;
anywheresoftware.b4a.keywords.Common.ExitApplication();
if (true) break;

case 4:
this.state = -1;
if (true) break;
}
        }
    }
}

/**
 * The first instance in the process creates processBA and the device scale; later instances finish
 * any previous one still alive. The content is an empty BALayout, and activity_create is deferred
 * until WaitForLayout sees a real size.
 */
public void onCreate(android.os.Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
	main.mostCurrent = this;
    if (processBA == null) {
		processBA = new BA(getApplicationContext(), null, null, "fr.ixrotor.JulienGley.PanelOrientation", "fr.ixrotor.JulienGley.PanelOrientation.main");
		processBA.loadHtSubs(this.getClass());
        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
        BALayout.setDeviceScale(deviceScale);
        
    }
    else if (previousOne != null) {
		Activity p = previousOne.get();
		if (p != null && p != this) {
            BA.LogInfo("Killing previous instance (main).");
			p.finish();
		}
    }
    processBA.setActivityPaused(true);
    processBA.runHook("oncreate", this, null);
    
    // No activity BA is published until afterFirstLayout builds one, so nothing uses a stale
    // instance in between.
    processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The layout poll is posted only when startFromActivity returns true, with a 5 ms delay.
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

}
	/**
	 * Polls every 5 ms until the layout has a nonzero width. It then pins the layout params to the
	 * measured size and calls afterFirstLayout exactly once. It gives up if the layout already ran
	 * or there is no current instance.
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
	/**
	 * Builds the activity BA and wrapper, then runs process globals, per-instance globals and
	 * activity_create in that order, and finally raises the first activity_resume. The second
	 * mostCurrent check skips the resume if another instance took over while activity_create ran.
	 */
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "fr.ixrotor.JulienGley.PanelOrientation", "fr.ixrotor.JulienGley.PanelOrientation.main");
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // Resets view ids so views created by this instance's layouts are numbered afresh.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "fr.ixrotor.JulienGley.PanelOrientation.main", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (main) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				// Refreshes the options menu so items added during activity_create, such as the
				// Set_Wifi entry, appear; it is called by reflection on API 11 and later.
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
	/**
	 * Builds the list lazily; items keep the order in which they were added and become menu
	 * entries in onCreateOptionsMenu.
	 */
	@Override
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	/**
	 * A hook returning true takes over the menu entirely. Otherwise every stored item is added
	 * with its icon, optional action-bar placement and a listener. With no stored items it returns
	 * false and no menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		if (menuItems == null)
			return false;
		for (final B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				try {
                    if (bmi.addToBar) {
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Event names are lowercased with BA.cul, so the item added with "SetWifi" raises
			// "setwifi_click", which is handled by _setwifi_click.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}	 
    @Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The action-bar home button is raised as an event; every other item falls through to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            processBA.raiseEvent(null, "activity_actionbarhomeclick");
            return true;
        }
        else
            return super.onOptionsItemSelected(item); 
    }
    @Override
     public boolean onPrepareOptionsMenu(android.view.Menu menu) {
    	super.onPrepareOptionsMenu(menu);
        processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
        return true;
        
    }
    @Override
    protected void onStart() {
        super.onStart();
        processBA.runHook("onstart", this, null);
    }
    @Override
    protected void onStop() {
        super.onStop();
        processBA.runHook("onstop", this, null);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       // The focus event is raised only when that sub exists.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus); 
    }
	private class B4AMenuItemsClickListener implements android.view.MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(android.view.MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    public static Class<?> getObject() {
		return main.class;
	}
    /**
     * Cached results of subExists; they stay null until the first key event, so each lookup
     * happens once per instance.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
	/**
	 * A hook can consume the key first. With an activity_keypress sub, Back on API 18 and later is
	 * posted to the handler and consumed at once. Other keys are handled synchronously and reach
	 * super only when the sub returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				HandleKeyDelayed hkd = new HandleKeyDelayed();
				hkd.kc = keyCode;
				BA.handler.post(hkd);
				return true;
			}
			else {
				boolean res = new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		/**
		 * A null or true result consumes the key. A false result for Back finishes the activity;
		 * _activity_keypress here always returns false, so Back always closes the screen.
		 */
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			if (res == null || res == true) {
                return true;
            }
            else if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK) {
				finish();
				return true;
			}
            return false;
		}
		
	}
    /**
     * Mirrors onKeyDown for key-up, but without deferring Back. A null or true result consumes the
     * key.
     */
    @Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    /**
     * Ignored before the first layout, when _activity is still null, and for instances that are no
     * longer current. UserClosed is isFinishing, so only a finishing pause triggers the shutdown
     * path in Activity_Pause.
     */
    @Override 
	public void onPause() {
		super.onPause();
        if (_activity == null)
            return;
        if (this != mostCurrent)
			return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        if (!dontPause) 
            BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (main) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // A paused but unfinished instance is remembered so a later onCreate can finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    /**
     * During first creation activityBA is still null, and afterFirstLayout raises the resume
     * instead. Otherwise the resume is posted so it runs after Android finishes resuming.
     */
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
            ResumeMessage rm = new ResumeMessage(mostCurrent);
            BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Holds the instance weakly and drops the resume if that instance is gone or is no longer
     * mostCurrent. It checks again after marking the process unpaused.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
            main current = mostCurrent;
			if (current == null || current != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (main) Resume **");
            if (current != mostCurrent)
                return;
		    processBA.raiseEvent(current._activity, "activity_resume", (Object[])null);
		}
    }
     @Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
         processBA.onActivityResult(requestCode, resultCode, data);
         processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
    /**
     * Raises "globals", which runs _globals to create this instance's view and animation wrappers.
     */
    private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
    }
    /**
     * Raises one activity_permissionresult per requested permission with its name and granted
     * flag; these values feed the WaitFor in Activity_Create.
     */
    @Override
	public void onRequestPermissionsResult(int requestCode,
		String[] permissions, int[] grantResults) {
		for (int i = 0;i < permissions.length;i++) {
			Object[] o;
			if (grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED)
				o = new Object[] {permissions[i], true};
			else
				o = new Object[] {permissions[i], false};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
		}
			
	}

/**
 * Ors together the mostCurrent fields of this screen and the setwifi screen; true when either has
 * a live instance.
 */
public static boolean isAnyActivityVisible() {
    boolean vis = false;
vis = vis | (main.mostCurrent != null);
vis = vis | (setwifi.mostCurrent != null);
return vis;}

/**
 * parent is null, but parent.mostCurrent is a static field access and needs no instance. The call
 * returns at the first WaitFor, and the rest runs when the permission event arrives.
 */
public static void  _activity_create(boolean _firsttime) throws Exception{
ResumableSub_Activity_Create rsub = new ResumableSub_Activity_Create(null,_firsttime);
rsub.resume(processBA, null);
}
public static void  _activity_pause(boolean _userclosed) throws Exception{
ResumableSub_Activity_Pause rsub = new ResumableSub_Activity_Pause(null,_userclosed);
rsub.resume(processBA, null);
}
/**
 * Runs on every resume. It resets the labels and angles, removes all views and reloads the layout.
 * It then loads each image sampled to the radar panel's width and starts the orientation listener
 * and both timers.
 */
public static String  _activity_resume() throws Exception{
if ((_currentstate).equals("") == false) { 
_setstate(_currentstate);};
mostCurrent._lbsunaz.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._lbsunel.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._lbsunaz.setText(BA.ObjectToCharSequence(""));
mostCurrent._lbsunel.setText(BA.ObjectToCharSequence(""));
_northrotation = 0;
_horizonrotation = 0;
_sunrotation = 0;
mostCurrent._activity.RemoveAllViews();
mostCurrent._activity.LoadLayout("Compass",mostCurrent.activityBA);
// Each image is sampled to a square of the radar panel's width, so all layers share one scale, for
// example 500×500 when the panel is 500 px wide.
mostCurrent._pnlradar.SetBackgroundImageNew((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmapSample(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"radar_background.png",mostCurrent._pnlradar.getWidth(),mostCurrent._pnlradar.getWidth()).getObject()));
mostCurrent._pnldrone.SetBackgroundImageNew((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmapSample(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"radar_drone.png",mostCurrent._pnlradar.getWidth(),mostCurrent._pnlradar.getWidth()).getObject()));
mostCurrent._pnlnorth.SetBackgroundImageNew((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmapSample(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"radar_north.png",mostCurrent._pnlradar.getWidth(),mostCurrent._pnlradar.getWidth()).getObject()));
// Start and end angles are equal, so the animation does not spin; it just holds the panel at that
// angle, here 0 after the reset above.
mostCurrent._animnorth.InitializeRotateCenter(mostCurrent.activityBA,"AnimationNorth",(float) (_northrotation),(float) (_northrotation),(android.view.View)(mostCurrent._pnlnorth.getObject()));
mostCurrent._animnorth.setDuration((long) (20000));
mostCurrent._pnlhorizon.SetBackgroundImageNew((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmapSample(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"radar_horizon.png",mostCurrent._pnlradar.getWidth(),mostCurrent._pnlradar.getWidth()).getObject()));
mostCurrent._animhorizon.InitializeRotateCenter(mostCurrent.activityBA,"AnimationHorizon",(float) (_horizonrotation),(float) (_horizonrotation),(android.view.View)(mostCurrent._pnlhorizon.getObject()));
mostCurrent._animnorth.setDuration((long) (20000));
mostCurrent._pnlpitch.SetBackgroundImageNew((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmapSample(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"radar_pitch.png",mostCurrent._pnlradar.getWidth(),mostCurrent._pnlradar.getWidth()).getObject()));
// Translates from (0,0) to (0,_droneheightoffset), placing the marker at the last pitch offset.
mostCurrent._animpitch.InitializeTranslate(mostCurrent.activityBA,"translationPitch",(float) (0),(float) (0),(float) (0),(float) (_droneheightoffset));
mostCurrent._animpitch.setDuration((long) (20000));
mostCurrent._pnlpilot.SetBackgroundImageNew((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmapSample(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"radar_sun_new.png",mostCurrent._pnlradar.getWidth(),mostCurrent._pnlradar.getWidth()).getObject()));
mostCurrent._animsun.InitializeRotateCenter(mostCurrent.activityBA,"AnimationSun",(float) (_sunrotation),(float) (_sunrotation),(android.view.View)(mostCurrent._pnlpilot.getObject()));
mostCurrent._animnorth.setDuration((long) (20000));
// tmrUpdater ticks every 250 ms to redraw from the latest angles, and tmrBle ticks every 2000 ms
// to send the beat.
_updatertimer.Initialize(processBA,"tmrUpdater",(long) (250));
_pitchorientationevent.StartListening(processBA,"Orientation");
_updatertimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_blebeattimer.Initialize(processBA,"tmrBle",(long) (2000));
_blebeattimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Restarts the horizon animation when it ends, so the panel keeps its angle between updater ticks.
 * Failures are logged rather than thrown.
 */
public static String  _animationhorizon_animationend() throws Exception{
try {
mostCurrent._animhorizon.Start((android.view.View)(mostCurrent._pnlhorizon.getObject()));
 } 
       catch (Exception e) {
			processBA.setLastException(e);anywheresoftware.b4a.keywords.Common.LogImpl("",anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage(),0);
 };
return "";
}
/**
 * Restarts the north animation so the compass rose stays at its last angle; exceptions are logged.
 */
public static String  _animationnorth_animationend() throws Exception{
try {
mostCurrent._animnorth.Start((android.view.View)(mostCurrent._pnlnorth.getObject()));
 } 
       catch (Exception e) {
			processBA.setLastException(e);anywheresoftware.b4a.keywords.Common.LogImpl("",anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage(),0);
 };
return "";
}
/**
 * Restarts the sun animation on its panel so the sun marker keeps its angle; exceptions are
 * logged.
 */
public static String  _animationsun_animationend() throws Exception{
try {
mostCurrent._animsun.Start((android.view.View)(mostCurrent._pnlpilot.getObject()));
 } 
       catch (Exception e) {
			processBA.setLastException(e);anywheresoftware.b4a.keywords.Common.LogImpl("",anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage(),0);
 };
return "";
}
/**
 * Always false, so HandleKeyDelayed lets keys pass and finishes the activity on Back.
 */
public static boolean  _activity_keypress(int _keycode) throws Exception{
return false;
}
/**
 * Empty body; the permission name and flag reach the waiting Activity_Create through its result
 * array.
 */
public static void  _activity_permissionresult(String _permission,boolean _result) throws Exception{
}
/**
 * Gives each new instance fresh wrappers before the layout binds them, and zeroes every angle and
 * offset.
 */
public static String  _globals() throws Exception{
mostCurrent._animnorth = new anywheresoftware.b4a.objects.AnimationWrapper();
mostCurrent._animhorizon = new anywheresoftware.b4a.objects.AnimationWrapper();
mostCurrent._animsun = new anywheresoftware.b4a.objects.AnimationWrapper();
mostCurrent._animpitch = new anywheresoftware.b4a.objects.AnimationWrapper();
_northrotation = 0.0;
_horizonrotation = 0.0;
_sunrotation = 0.0;
_dronexoffset = 0;
_previousdroneheightoffset = 0;
_droneheightoffset = 0;
_previousdroneheight = 0;
_previousdronex = 0;
_droneheight = 0;
_dronex = 0;
mostCurrent._pnlradar = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._pnlnorth = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._pnlhorizon = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._pnlpitch = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._pnldrone = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._pnlpilot = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._lbsunaz = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lbpanelaz = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lbsunel = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lbpanelel = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblatitude = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblongitude = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lbstatus = new anywheresoftware.b4a.objects.LabelWrapper();
return "";
}
/**
 * Empty body; the settings result reaches Activity_Create through result[0].
 */
public static void  _complete(uk.co.martinpearman.b4a.fusedlocationprovider.LocationSettingsResult _settingsresult) throws Exception{
}
/**
 * Stores the position used by the next orientation event's sun calculation. NumberFormat keeps at
 * most 4 decimals, so 48.856613 shows as "48.8566".
 */
public static String  _location_changed(anywheresoftware.b4a.gps.LocationWrapper _location1) throws Exception{
_latitude = _location1.getLatitude();
_longitude = _location1.getLongitude();
mostCurrent._lblatitude.setText(BA.ObjectToCharSequence("Latitude = "+anywheresoftware.b4a.keywords.Common.NumberFormat(_latitude,(int) (2),(int) (4))));
mostCurrent._lblongitude.setText(BA.ObjectToCharSequence("Longitude = "+anywheresoftware.b4a.keywords.Common.NumberFormat(_longitude,(int) (3),(int) (4))));
return "";
}
/**
 * Example with radar width 500, azimuth 90, pitch -30, sun azimuth 180 and elevation 40: north is
 * -90, sun rotation (180-90+180)%360 = 270, height offset -500/250×-30 = 60, panel azimuth 270 and
 * panel elevation 60. Java's % keeps the sign, so the sun rotation can be negative, for example
 * -160.
 */
public static String  _orientation_orientationchanged(float _azimuth,float _pitch,float _roll) throws Exception{
_northrotation = -_azimuth;
_horizonrotation = 0;
_dronexoffset = 0;
_previousdroneheightoffset = _droneheightoffset;
_droneheightoffset = -mostCurrent._pnlradar.getWidth()/(double)250*_pitch;
_sunposition = _computesunposition(_latitude,_longitude,anywheresoftware.b4a.keywords.Common.DateTime.getNow());
_sunrotation = (_sunposition[(int) (0)]+_northrotation+180)%360;
_previousdroneheight = _droneheight;
_previousdronex = _dronex;
//position of the sun relative to the panel elevation, in degrees
_dronex = mostCurrent._pnlradar.getWidth()/(double)120*50*anywheresoftware.b4a.keywords.Common.CosD((_sunposition[(int) (1)]-_pitch));
_droneheight = mostCurrent._pnlradar.getWidth()/(double)120*50*anywheresoftware.b4a.keywords.Common.SinD((_sunposition[(int) (1)]-_pitch));
mostCurrent._lbsunaz.setText(BA.ObjectToCharSequence("Sun Azimuth = "+anywheresoftware.b4a.keywords.Common.NumberFormat(_sunposition[(int) (0)],(int) (3),(int) (1))+""));
mostCurrent._lbpanelaz.setText(BA.ObjectToCharSequence("Panel Azimuth = "+anywheresoftware.b4a.keywords.Common.NumberFormat(((_azimuth+180)%360),(int) (3),(int) (1))+""));
mostCurrent._lbsunel.setText(BA.ObjectToCharSequence("Sun Elevation = "+anywheresoftware.b4a.keywords.Common.NumberFormat(_sunposition[(int) (1)],(int) (2),(int) (1))+""));
mostCurrent._lbpanelel.setText(BA.ObjectToCharSequence("Panel Elevation = "+anywheresoftware.b4a.keywords.Common.NumberFormat((_pitch+90),(int) (2),(int) (1))+""));
return "";
}
/**
 * Runs once per process through initializeProcessGlobals, so the sensor listener, timers and
 * permission helper survive activity recreation.
 */
public static String  _process_globals() throws Exception{
_pitchorientationevent = new anywheresoftware.b4a.phone.Phone.PhoneOrientation();
_updatertimer = new anywheresoftware.b4a.objects.Timer();
_blebeattimer = new anywheresoftware.b4a.objects.Timer();
_sunposition = new double[(int) (0)];
_runtimepermissions = new anywheresoftware.b4a.objects.RuntimePermissions();
_currentstate = "";
_latitude = 0;
_longitude = 0;
// Decoded once per process through xorDecodeString.
_statustext = xorDecodeString(new byte[] {}, 62765);
_wifisettingsopened = anywheresoftware.b4a.keywords.Common.False;
return "";
}
/**
 * Handles the Set_Wifi menu item, whose event name is SetWifi, and opens the setwifi screen.
 */
public static String  _setwifi_click() throws Exception{
_wifisettingsopened = anywheresoftware.b4a.keywords.Common.True;
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._setwifi.getObject()));
return "";
}
/**
 * Empty body; the dialog's outcome reaches Activity_Create through result[0].
 */
public static void  _srd_resolutiondialogdismissed(boolean _locationsettingsupdated) throws Exception{
}
//returns the sun azimuth and elevation in degrees for the given position and local time
public static double[]  _computesunposition(double _platitude,double _plongitude,long _pwhen) throws Exception{
double _timezoneoffset = 0;
long _utcwhen = 0;
double _tutc = 0;
double _jb = 0;
double _jday = 0;
double _omega = 0;
double _meananomaly = 0;
double _eclipticlong = 0;
double _obliquity = 0;
double _sinlong = 0;
double _sunra = 0;
double _sundec = 0;
double _hourangle = 0;
double _latrad = 0;
double _coslat = 0;
double _sinlat = 0;
double _coshourangle = 0;
double _zenith = 0;
double _sunazimuth = 0;
double _y = 0;
double _x = 0;
//time of day in UTC hours
_timezoneoffset = anywheresoftware.b4a.keywords.Common.DateTime.getTimeZoneOffset();
_utcwhen = _pwhen-(long) (_timezoneoffset*3.6E06);
_tutc = anywheresoftware.b4a.keywords.Common.DateTime.GetHour(_utcwhen)+anywheresoftware.b4a.keywords.Common.DateTime.GetMinute(_utcwhen)/(double)60+anywheresoftware.b4a.keywords.Common.DateTime.GetSecond(_utcwhen)/(double)3600;
//days elapsed since 2000-01-01 12:00 UTC
_jb = (int) ((anywheresoftware.b4a.keywords.Common.DateTime.GetMonth(_utcwhen)-14)/(double)12);
// The integer day number minus 0.5, plus the UTC hour / 24, gives a fractional day count, which is
// then referenced to the epoch in the comment above.
_jday = (int) ((anywheresoftware.b4a.keywords.Common.DateTime.GetYear(_utcwhen)+4800+_jb)*1461.0/4.0)+(int) ((anywheresoftware.b4a.keywords.Common.DateTime.GetMonth(_utcwhen)-2-_jb*12.0)*367.0/12.0)-(int) ((int) ((anywheresoftware.b4a.keywords.Common.DateTime.GetYear(_utcwhen)+4900+_jb)/100.0)*3.0/4.0)+anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfMonth(_utcwhen)-32075.0-0.5+_tutc/24.0-2451545.0;
//ecliptic coordinates (radians)
_omega = 2.1429-0.0010394594*_jday;
_meananomaly = 0.0172019699*_jday+6.24006;
_eclipticlong = 0.017202791698*_jday+4.895063+anywheresoftware.b4a.keywords.Common.Sin(_meananomaly+anywheresoftware.b4a.keywords.Common.Sin(2.0*_meananomaly)*0.00034894-0.0001134-anywheresoftware.b4a.keywords.Common.Sin(_omega)*2.03e-05)*0.03341607;
_obliquity = 0.4090928-6.214e-09*_jday+anywheresoftware.b4a.keywords.Common.Cos(_omega)*3.96e-05;
//celestial coordinates
_sinlong = anywheresoftware.b4a.keywords.Common.Sin(_eclipticlong);
_y = anywheresoftware.b4a.keywords.Common.Cos(_obliquity)*_sinlong;
_x = anywheresoftware.b4a.keywords.Common.Cos(_eclipticlong);
// ATan2 returns (-π, π]; adding 2π to negative values maps the right ascension into [0, 2π).
_sunra = anywheresoftware.b4a.keywords.Common.ATan2(_y,_x);
if (_sunra<0) { 
_sunra = _sunra+6.283185307179586;};
_sundec = anywheresoftware.b4a.keywords.Common.ASin(anywheresoftware.b4a.keywords.Common.Sin(_obliquity)*_sinlong);
//local coordinates
_hourangle = ((_jday*0.0657098283+6.6974243242+_tutc)*15.0+_plongitude)*0.017453292519943295-_sunra;
_latrad = _platitude*0.017453292519943295;
_coslat = anywheresoftware.b4a.keywords.Common.Cos(_latrad);
_sinlat = anywheresoftware.b4a.keywords.Common.Sin(_latrad);
_coshourangle = anywheresoftware.b4a.keywords.Common.Cos(_hourangle);
// ACos of the spherical cosine formula gives the zenith angle in [0, π]; it is used below for both
// the azimuth and the elevation.
_zenith = anywheresoftware.b4a.keywords.Common.ACos(_coslat*_coshourangle*anywheresoftware.b4a.keywords.Common.Cos(_sundec)+anywheresoftware.b4a.keywords.Common.Sin(_sundec)*_sinlat);
_y = -anywheresoftware.b4a.keywords.Common.Sin(_hourangle);
_x = anywheresoftware.b4a.keywords.Common.Tan(_sundec)*_coslat-_sinlat*_coshourangle;
// ATan2 of these two terms gives the azimuth. Negative results get 2π added, and dividing by the
// degree-to-radian factor returns degrees in [0, 360).
_sunazimuth = anywheresoftware.b4a.keywords.Common.ATan2(_y,_x);
if (_sunazimuth<0) { 
_sunazimuth = _sunazimuth+6.283185307179586;};
_sunazimuth = _sunazimuth/0.017453292519943295;
//elevation with parallax correction
return new double[] {_sunazimuth, 90.0-(_zenith+4.2587565907513806e-05*anywheresoftware.b4a.keywords.Common.Sin(_zenith))/0.017453292519943295};
}
/**
 * Builds {"cmd":"Beat"} and leaves it in the starter's _message before queuing SendMessage, so the
 * field must be set first. Exceptions are logged so the timer keeps running.
 */
public static String  _tmrble_tick() throws Exception{
try {
anywheresoftware.b4a.objects.collections.JSONParser.JSONGenerator _generator = new anywheresoftware.b4a.objects.collections.JSONParser.JSONGenerator();
anywheresoftware.b4a.objects.collections.Map _map1 = new anywheresoftware.b4a.objects.collections.Map();
_map1.Initialize();
_map1.Put((Object)("cmd"),(Object)("Beat"));
_generator.Initialize(_map1);
mostCurrent._starter._message = _generator.ToString();
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._starter.getObject()),"SendMessage");
 } 
       catch (Exception e) {
			processBA.setLastException(e);anywheresoftware.b4a.keywords.Common.LogImpl("",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA)),0);
 };
return "";
}
/**
 * Each tick rebuilds the three rotate animations with equal start and end angles, so the panels
 * jump to the latest angles and hold them; the 20 s duration is restarted by the end handlers. The
 * pitch marker translates from the previous point to the current one.
 */
public static String  _tmrupdater_tick() throws Exception{
mostCurrent._animnorth.InitializeRotateCenter(mostCurrent.activityBA,"AnimationNorth",(float) (_northrotation),(float) (_northrotation),(android.view.View)(mostCurrent._pnlnorth.getObject()));
mostCurrent._animnorth.setDuration((long) (20000));
mostCurrent._animnorth.Start((android.view.View)(mostCurrent._pnlnorth.getObject()));
mostCurrent._animsun.InitializeRotateCenter(mostCurrent.activityBA,"AnimationSun",(float) (_sunrotation),(float) (_sunrotation),(android.view.View)(mostCurrent._pnlpilot.getObject()));
mostCurrent._animsun.setDuration((long) (20000));
mostCurrent._animsun.Start((android.view.View)(mostCurrent._pnlpilot.getObject()));
mostCurrent._animhorizon.InitializeRotateCenter(mostCurrent.activityBA,"AnimationHorizon",(float) (_horizonrotation),(float) (_horizonrotation),(android.view.View)(mostCurrent._pnlhorizon.getObject()));
mostCurrent._animhorizon.setDuration((long) (20000));
mostCurrent._animhorizon.Start((android.view.View)(mostCurrent._pnlhorizon.getObject()));
mostCurrent._animpitch.InitializeTranslate(mostCurrent.activityBA,"translationPitch",(float) (_previousdronex),(float) (_previousdroneheight),(float) (_dronex),(float) (_droneheight));
mostCurrent._animpitch.setDuration((long) (20000));
mostCurrent._animpitch.Start((android.view.View)(mostCurrent._pnlpitch.getObject()));
return "";
}
/**
 * Restarts the pitch translation so the marker stays at its end point until the next tick.
 */
public static String  _translationpitch_animationend() throws Exception{
try {
mostCurrent._animpitch.Start((android.view.View)(mostCurrent._pnlpitch.getObject()));
 } 
       catch (Exception e) {
			processBA.setLastException(e);anywheresoftware.b4a.keywords.Common.LogImpl("",anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage(),0);
 };
return "";
}
/**
 * Copies _statustext into the status label; Activity_Create calls this once at the end of every
 * branch.
 */
public static String  _updatestatus() throws Exception{
mostCurrent._lbstatus.setText(BA.ObjectToCharSequence(_statustext));
return "";
}

/**
 * Runs the process globals of all three modules once, wrapping any checked exception in a
 * RuntimeException so a failure stops creation.
 */
public static void initializeProcessGlobals() {
        if (main.processGlobalsRun == false) {
	        main.processGlobalsRun = true;
            try {
		        main._process_globals();
		        setwifi._process_globals();
		        starter._process_globals();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
}
    /**
     * Four XOR keys: package name bytes, version name bytes, the low byte of the version code, and
     * four bytes derived from the call's key. The first three are cached on first use, and the
     * fourth is rebuilt on every call.
     */
    private static byte[][] xorKeys; 
    /**
     * XORs the input array in place with each of the four keys in turn. Each key cycles by pos %
     * its length. The bytes are then read as UTF-8, and the caller's array is left modified. The
     * work runs in the anonymous class's initializer, and its run method is never used.
     */
    public static String xorDecodeString(final byte[] in, final int key) throws Exception
    {
        new Runnable() {
            {
                // Derived with integer division; for example, a key of 60 gives 60/6 + 374548 =
                // 374558, which is split big-endian into the fourth key.
                int decodeKey = key / 6 + 374548;
                if (xorKeys == null) {
                    xorKeys = new byte[4][];
                    xorKeys[0] = BA.packageName.getBytes("UTF8");
                    xorKeys[1] = BA.applicationContext.getPackageManager().getPackageInfo(BA.packageName, 0).versionName.getBytes("UTF8");
                    if (xorKeys[1].length == 0)
                        xorKeys[1] = "".getBytes("UTF8");
                    xorKeys[2] = new byte[] { (byte)BA.applicationContext.getPackageManager().getPackageInfo(BA.packageName, 0).versionCode };
                }
                xorKeys[3] = new byte[] { (byte)(decodeKey >>> 24), (byte)(decodeKey >>> 16), (byte)(decodeKey >>> 8), (byte)decodeKey };
                for (int i = 0; i < 4; i++) {
                    int pos = 0;
                    try {
                        for (pos = 0; pos < in.length; pos++)
                        {
                            in[pos] = (byte)(in[pos] ^ xorKeys[i][pos % xorKeys[i].length]);
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void run() {
            }
        };
        return new String(in, "UTF8");
    }
}
