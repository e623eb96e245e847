/*
 * Runs an Android service that keeps a Bluetooth LE link to a solar panel tracker and passes
 * location updates to the main screen. Bluetooth state changes and disconnects restart scanning,
 * and a found device with the expected name stops the scan and is connected. The first data event
 * after connecting sends the time, timezone offset and the main screen's latitude and longitude as
 * JSON, and later events become status text. Static fields hold the BLE manager, location
 * provider, connection flags and Wi-Fi credentials shared by every handler. Status reaches the
 * main screen by setting its status text and then calling its updateStatus sub delayed.
 */
package fr.ixrotor.JulienGley.PanelOrientation;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.gps.LocationWrapper;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.BleManager2;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.RuntimePermissions;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.lang.reflect.Method;

import uk.co.martinpearman.b4a.fusedlocationprovider.FusedLocationProviderWrapper;
import uk.co.martinpearman.b4a.fusedlocationprovider.LocationRequest;
import uk.co.martinpearman.b4a.fusedlocationprovider.LocationSettingsRequestBuilder;
import uk.co.martinpearman.b4a.fusedlocationprovider.LocationSettingsResult;

public class starter extends Service{
	/**
	 * Forwards any broadcast to the service, attaching the received intent as an extra so the
	 * start handling can pass it on to service_start.
	 */
	public static class starter_BR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            BA.LogInfo("** Receiver (starter) OnReceive **");
			Intent in = new Intent(context, starter.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
            ServiceHelper.StarterHelper.startServiceFromReceiver(context, in, true, BA.class);
		}

	}

    /**
     * Set in onCreate; the static handlers reach the service helper and the main module through
     * it.
     */
    static starter mostCurrent;
	/**
	 * Created once per process in onCreate and reused by later service instances; events, delayed
	 * calls and last-exception tracking all go through it.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    public Common __c = null;
public static FusedLocationProviderWrapper _locationprovider = null;
public static BleManager2 _manager = null;
public static String _bluetoothstate = "";
public static String _deviceservice = "";
public static String _devicecharacteristic = "";
public static String _devicename = "";
public static String _message = "";
public static RuntimePermissions _perm = null;
/**
 * True between manager_connected and manager_disconnected; sendmessage refuses to send while it is
 * false.
 */
public static boolean _isconnected = false;
/**
 * One-shot flag: armed on connect and cleared by the first data event, so time and position go out
 * once per connection.
 */
public static boolean _gettime = false;
public static String _ssid = "";
public static String _pass = "";
public main _main = null;
public setwifi _setwifi = null;

/**
 * State 0 runs at once inside resume, so the settings check starts before the wrapper is returned
 * for the caller to wait on.
 */
public static Common.ResumableSubWrapper _checklocationsettingstatus() throws Exception{
ResumableSub_CheckLocationSettingStatus rsub = new ResumableSub_CheckLocationSettingStatus(null);
rsub.resume(processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}

/**
 * Shared by the settings check and startlocationupdates, so both describe the same request.
 */
public static LocationRequest  _createlocationrequest() throws Exception{
LocationRequest _lr = null;
_lr = new LocationRequest();
_lr.Initialize();
_lr.SetInterval((long) (0));
return _lr;
}

public static String  _flp_connectionfailed(int _connectionresult) throws Exception{
Common.LogImpl("","Failed to connect to location provider",0);
return "";
}

public static String  _flp_connectionsuccess() throws Exception{
Common.LogImpl("","Connected to location provider",0);
return "";
}

/**
 * The body is empty; the resumable sub waiting on this event name receives the result as
 * result[0].
 */
public static void  _flp_locationsettingschecked(LocationSettingsResult _locationsettingsresult) throws Exception{
}
public static String  _flp_locationchanged(LocationWrapper _location1) throws Exception{
// Forwards each fix to main's Location_Changed at once rather than delayed.
Common.CallSubNew2(processBA,(Object)(mostCurrent._main.getObject()),"Location_Changed",(Object)(_location1));
return "";
}

public static String  _manager_connected(List _services) throws Exception{
_isconnected = Common.True;
Common.LogImpl("",_deviceservice,0);
// Arms the one-shot send; the ReadData below produces the data event that consumes it.
_gettime = Common.True;
try {
_manager.ReadData(_deviceservice);
 } 
       catch (Exception e15) {
			processBA.setLastException(e15);
Common.LogImpl("",BA.ObjectToString(Common.LastException(processBA)),0);
 };
mostCurrent._main._statustext = "connected to panel";
Common.CallSubDelayed(processBA,(Object)(mostCurrent._main.getObject()),"updateStatus");
return "";
}

public static String  _manager_dataavailable(String _service,Map _readingdata) throws Exception{
byte[] _buffer = null;
int _i = 0;
String _recmessage = "";
JSONParser.JSONGenerator _g = null;
Map _tmap = null;
// the first data received after connecting triggers sending the time and position
if (_gettime) { 
_gettime = Common.False;
try {
// Notifications are switched on only in this first pass, once per connection.
_manager.SetNotify(_deviceservice,_devicecharacteristic,Common.True);
_g = new JSONParser.JSONGenerator();
_tmap = new Map();
_tmap.Initialize();
// Month uses lowercase "mm" to keep it apart from minutes "MM"; at 14:05:09 on 3 March this gives
// HH 14, MM 5, SS 9, DD 3, mm 3.
_tmap.Put((Object)("cmd"),(Object)("Time"));
_tmap.Put((Object)("HH"),(Object)(DateTime.GetHour(DateTime.getNow())));
_tmap.Put((Object)("MM"),(Object)(DateTime.GetMinute(DateTime.getNow())));
_tmap.Put((Object)("SS"),(Object)(DateTime.GetSecond(DateTime.getNow())));
_tmap.Put((Object)("DD"),(Object)(DateTime.GetDayOfMonth(DateTime.getNow())));
_tmap.Put((Object)("mm"),(Object)(DateTime.GetMonth(DateTime.getNow())));
_tmap.Put((Object)("YY"),(Object)(DateTime.GetYear(DateTime.getNow())));
_tmap.Put((Object)("TZ"),(Object)(DateTime.GetTimeZoneOffsetAt(DateTime.getNow())));
// Uses whatever position main holds at this moment, which may still be its initial value if no fix
// has arrived.
_tmap.Put((Object)("Lat"),(Object)(mostCurrent._main._latitude));
_tmap.Put((Object)("Lon"),(Object)(mostCurrent._main._longitude));
_g.Initialize(_tmap);
_senddata(_g.ToString());
mostCurrent._main._statustext = "connected, Time and Position sent";
Common.CallSubDelayed(processBA,(Object)(mostCurrent._main.getObject()),"updateStatus");
 } 
       catch (Exception e21) {
			processBA.setLastException(e21);
Common.LogImpl("",BA.ObjectToString(Common.LastException(processBA)),0);
 };
 }else {
// The reading map is keyed by characteristic UUID, so only the bytes of the configured
// characteristic are used.
_buffer = (byte[])(_readingdata.Get((Object)(_devicecharacteristic)));
{
final int step28 = 1;
final int limit28 = (int) (_buffer.length-1);
_i = (int) (0) ;
// Each byte becomes one character through Chr, so bytes 79 and 75 build "OK".
for (;_i <= limit28 ;_i = _i + step28 ) {
_recmessage = _recmessage+BA.ObjectToString(Common.Chr(_buffer[_i]));
 }
};
mostCurrent._main._statustext = _recmessage;
Common.LogImpl("",mostCurrent._main._statustext,0);
// The status text is still stored and logged, but the screen refresh is skipped while the Wi-Fi
// settings are open.
if (Common.Not(mostCurrent._main._wifisettingsopened)) { 
Common.CallSubDelayed(processBA,(Object)(mostCurrent._main.getObject()),"updateStatus");
 };
 }
return "";
}

public static String  _manager_devicefound(String _devicenamefound,String _deviceaddressfound,Map _services,double _rssi) throws Exception{
Common.LogImpl("","Device found: "+_devicenamefound,0);
Common.LogImpl("","****************"+"\n"+"    Name: "+_devicenamefound+"\n"+"    DeviceId: "+_deviceaddressfound,0);
// Only an exact name match connects; any other device is just logged and the scan continues.
if (_devicenamefound.equals("JP Solar Tracker")) { 
_manager.StopScan();
Common.LogImpl("","Connecting to: "+_deviceaddressfound,0);
mostCurrent._main._statustext = "connecting";
Common.CallSubDelayed(processBA,(Object)(mostCurrent._main.getObject()),"updateStatus");
try {
_manager.Connect(_deviceaddressfound);
 } 
       catch (Exception e9) {
			processBA.setLastException(e9);
Common.LogImpl("",BA.ObjectToString(Common.LastException(processBA)),0);
// A failed connect attempt goes back to scanning instead of leaving the service idle.
_startscan();
 };
 };
return "";
}

public static String  _manager_disconnected() throws Exception{
_isconnected = Common.False;
Common.LogImpl("","SolarTracker : BLE disconnected",0);
mostCurrent._main._statustext = "disconnected";
Common.CallSubDelayed(processBA,(Object)(mostCurrent._main.getObject()),"updateStatus");
// Rescanning on disconnect lets the service find and reconnect to the tracker without user action,
// provided the scan conditions hold.
_startscan();
return "";
}

public static String  _manager_statechanged(int _state) throws Exception{
// switchObjectToInt returns the index of the matching constant; any other state matches no case,
// leaves _bluetoothstate unchanged and still reaches startscan.
switch (BA.switchObjectToInt(_state,BleManager2.STATE_POWERED_OFF,BleManager2.STATE_POWERED_ON,BleManager2.STATE_UNSUPPORTED)) {
case 0: {
_bluetoothstate = "POWERED OFF";
 break; }
case 1: {
_bluetoothstate = "POWERED ON";
 break; }
case 2: {
_bluetoothstate = "UNSUPPORTED";
 break; }
}
_startscan();
return "";
}

/**
 * Creates the location provider, BLE manager and permissions object and resets the connection
 * flags and text fields.
 */
public static String  _process_globals() throws Exception{
_locationprovider = new FusedLocationProviderWrapper();
_manager = new BleManager2();
_bluetoothstate = main.xorDecodeString(new byte[]{}, 282404);
_deviceservice = "";
_devicecharacteristic = "";
_isconnected = Common.False;
_perm = new RuntimePermissions();
_gettime = Common.False;
_ssid = "";
_pass = "";
_devicename = "";
_message = "";
return "";
}

/**
 * Returns true for every error.
 */
public static boolean  _application_error(B4AException _error,String _stacktrace) throws Exception{
return Common.True;
}

/**
 * Sends the pending _message only while connected; otherwise returns without sending.
 */
public static String  _sendmessage() throws Exception{
if (Common.Not(_isconnected)) { 
return "";}
_senddata(_message);
return "";
}

/**
 * Write errors are logged and swallowed, so callers cannot tell whether the write reached the
 * device.
 */
public static String  _senddata(String _text) throws Exception{
byte[] _buffer = null;
// the Wi-Fi password is masked in the log
Common.LogImpl("",(_pass == null || _pass.length() == 0) ? _text : _text.replace(_pass, "****"),0);
// The text is encoded as UTF-8 and written to the characteristic in a single WriteData call.
_buffer = _text.getBytes("UTF8");
try {
_manager.WriteData(_deviceservice,_devicecharacteristic,_buffer);
 } 
       catch (Exception e5) {
			processBA.setLastException(e5);
Common.LogImpl("",BA.ObjectToString(Common.LastException(processBA)),0);
 };
return "";
}

/**
 * The prefixes "flp" and "manager" bind the flp_ and manager_ handlers below to these objects'
 * events.
 */
public static String  _service_create() throws Exception{
_locationprovider.Initialize(processBA,"flp");
_locationprovider.Connect();
_manager.Initialize(processBA,"manager");
// These UUIDs must be set before any connect, since ReadData, SetNotify and WriteData all use
// them.
_deviceservice = "0000ffe0-0000-1000-8000-00805f9b34fb";
_devicecharacteristic = "0000ffe1-0000-1000-8000-00805f9b34fb";
return "";
}

public static String  _service_destroy() throws Exception{
_manager.Disconnect();
Common.LogImpl("","service destroy",0);
return "";
}

public static String  _service_start(IntentWrapper _startingintent) throws Exception{
mostCurrent._service.StopAutomaticForeground();
return "";
}

/**
 * Unlike sendmessage, this does not check _isconnected before writing.
 */
public static String  _setwifi() throws Exception{
JSONParser.JSONGenerator _g = null;
Map _tmap = null;
_g = new JSONParser.JSONGenerator();
_tmap = new Map();
_tmap.Initialize();
_tmap.Put((Object)("cmd"),(Object)("Wifi"));
_tmap.Put((Object)("SSID"),(Object)(_ssid));
_tmap.Put((Object)("Password"),(Object)(_pass));
_g.Initialize(_tmap);
_senddata(_g.ToString());
mostCurrent._main._statustext = "Wifi credentials sent";
Common.CallSubDelayed(processBA,(Object)(mostCurrent._main.getObject()),"updateStatus");
return "";
}

public static String  _startlocationupdates() throws Exception{
_locationprovider.RequestLocationUpdates(_createlocationrequest().getObject());
return "";
}

public static String  _startscan() throws Exception{
// Scanning needs both the coarse location permission and an adapter that is powered on; otherwise
// it only logs.
if (_perm.Check("android.permission.ACCESS_COARSE_LOCATION") && _manager.getState()==BleManager2.STATE_POWERED_ON) { 
Common.LogImpl("","scanning",0);
// A Null service list scans for all devices, and the name check in manager_devicefound picks the
// tracker.
_manager.Scan((List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(Common.Null)));
 }else {
Common.LogImpl("","No permission or not powered on",0);
 };
return "";
}

public static Class<?> getObject() {
		return starter.class;
	}
	@Override
	public void onCreate() {
	    super.onCreate();
		mostCurrent = this;
        // Process-level setup runs only the first time a service instance is created in this
        // process.
        if (processBA == null) {
            processBA = new BA(this, null, null, "fr.ixrotor.JulienGley.PanelOrientation", "fr.ixrotor.JulienGley.PanelOrientation.starter");
            if (BA.isShellModeRuntimeCheck(processBA)) {
				processBA.raiseEvent2(null, true, "SHELL", false);
			}
            try {
                // Initializes main's process globals by reflection; any failure is rethrown as a
                // RuntimeException and aborts creation.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Caches the event subs by name, which lets handleStart look up service_start.
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "fr.ixrotor.sampleuser.PanelOrientation.starter", processBA, _service, Common.Density);
		}
        processBA.setActivityPaused(false);
        BA.LogInfo("*** Service (starter) Create ***");
        processBA.raiseEvent(null, "service_create");
        processBA.runHook("oncreate", this, null);
        ServiceHelper.StarterHelper.runWaitForLayouts();
    }
		@Override
	public void onStart(Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	// If the helper cannot run the start now, it is queued until layouts are ready, and
    	// service_create is raised again before handleStart.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }
        }))
			;
		else {
			ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (starter) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY keeps the system from restarting the service by itself after it is
		// killed.
		return Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        processBA.raiseEvent(null, "service_taskremoved");
        
    }
    private void handleStart(Intent intent) {
    	BA.LogInfo("** Service (starter) Start **");
    	Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		// Passes the wrapped starting intent only when the service_start sub takes a
    		// parameter.
    		if (startEvent.getParameterTypes().length > 0) {
    			IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
    
    @Override
	public void onDestroy() {
        super.onDestroy();
        // Only logs; service_destroy is not raised from here.
        BA.LogInfo("** Service (starter) Destroy (ignored)**");
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

/**
 * Resumable state machine: state 0 starts the settings check and suspends, state 1 returns the
 * result, and state -1 ends the sub.
 */
public static class ResumableSub_CheckLocationSettingStatus extends BA.ResumableSub {
public ResumableSub_CheckLocationSettingStatus(starter parent) {
this.parent = parent;
}
starter parent;
LocationSettingsRequestBuilder _builder = null;
LocationSettingsResult _locationsettingsresult = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = -1;
_builder = new LocationSettingsRequestBuilder();
_builder.Initialize();
_builder.AddLocationRequest(starter._createlocationrequest().getObject());
starter._locationprovider.CheckLocationSettings(_builder.Build());
// resumes in state 1 once the location settings have been checked
Common.WaitFor("flp_locationsettingschecked", starter.processBA, this, null);
// Setting state 1 after WaitFor makes the next resume, driven by the checked event, enter case 1.
this.state = 1;
return;
case 1:
this.state = -1;
// The event's single argument arrives as result[0] and is returned to whoever waits on the sub.
_locationsettingsresult = (LocationSettingsResult) result[0];
Common.ReturnFromResumableSub(this, _locationsettingsresult);
return;
            }
        }
    }
}
}
