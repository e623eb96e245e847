package uk.co.martinpearman.b4a.fusedlocationprovider;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.gps.LocationWrapper;

/**
 * Stand-in for the FusedLocationProvider library of Basic4Android, on Android's LocationManager.
 * Events: name_ConnectionSuccess, name_ConnectionFailed (code), name_LocationChanged (Location),
 * name_LocationSettingsChecked (LocationSettingsResult).
 */
@SuppressWarnings("MissingPermission")
public class FusedLocationProviderWrapper {
	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
	private BA ba;
	private String eventName;
	private LocationManager manager;
	private final LocationListener listener = location ->
			ba.raiseEvent(this, eventName + "_locationchanged", AbsObjectWrapper.ConvertToWrapper(new LocationWrapper(), location));

	public void Initialize(BA ba, String eventName) {
		this.ba = ba;
		this.eventName = eventName;
	}

	/** Connected when the phone has a location service. */
	public void Connect() {
		manager = (LocationManager) BA.applicationContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null)
			ba.raiseEventFromUI(this, eventName + "_connectionsuccess");
		else
			ba.raiseEventFromUI(this, eventName + "_connectionfailed", 0);
	}

	public boolean IsConnected() {
		return manager != null;
	}

	/** SUCCESS when location is on; RESOLUTION_REQUIRED when it is off and a provider can be turned on; else unavailable. */
	public void CheckLocationSettings(Object settingsRequest) {
		boolean provider = false;
		for (String p : PROVIDERS)
			provider |= manager.hasProvider(p);
		int code = manager.isLocationEnabled() ? LocationSettingsStatus.StatusCodes.SUCCESS
				: provider ? LocationSettingsStatus.StatusCodes.RESOLUTION_REQUIRED : LocationSettingsStatus.StatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
		ba.raiseEventFromUI(this, eventName + "_locationsettingschecked", new LocationSettingsResult(new LocationSettingsStatus(code)));
	}

	/** Fixes come from the phone's GPS and network providers. */
	public void RequestLocationUpdates(Object locationRequest) {
		// Only the interval is read; each provider reports its own fixes, not one fused stream.
		long interval = ((android.location.LocationRequest) locationRequest).getIntervalMillis();
		for (String p : PROVIDERS)
			if (manager.hasProvider(p))
				manager.requestLocationUpdates(p, interval, 0f, listener, Looper.getMainLooper());
	}
}
