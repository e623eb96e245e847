package uk.co.martinpearman.b4a.fusedlocationprovider;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import anywheresoftware.b4a.BA;

/** Stand-in for the FusedLocationProvider library's LocationSettingsStatus. */
public class LocationSettingsStatus {
	public static class StatusCodes {
		public static final int SUCCESS = 0;
		public static final int RESOLUTION_REQUIRED = 6;
		public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
	}

	private final int statusCode;

	LocationSettingsStatus(int statusCode) {
		this.statusCode = statusCode;
	}

	public int GetStatusCode() {
		return statusCode;
	}

	/** Opens the location settings; name_ResolutionDialogDismissed tells, on return, whether location is on. */
	public void StartResolutionDialog(final BA ba, String eventName) {
		final String event = eventName + "_resolutiondialogdismissed";
		// Google's version shows an in-place dialog and reports its result code; here resultCode
		// is ignored.
		ba.startActivityForResult((resultCode, data) -> {
			boolean on = ((LocationManager) BA.applicationContext.getSystemService(Context.LOCATION_SERVICE)).isLocationEnabled();
			ba.raiseEventFromDifferentThread(null, null, 0, event, false, new Object[] {on});
		}, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
