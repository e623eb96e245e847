package uk.co.martinpearman.b4a.fusedlocationprovider;

import anywheresoftware.b4a.AbsObjectWrapper;

/** Stand-in for the FusedLocationProvider library's LocationRequest: wraps Android's LocationRequest. */
public class LocationRequest extends AbsObjectWrapper<android.location.LocationRequest> {
	public void Initialize() {
		SetInterval(0);
	}

	public void SetInterval(long milliseconds) {
		setObject(new android.location.LocationRequest.Builder(milliseconds).build());
	}
}
