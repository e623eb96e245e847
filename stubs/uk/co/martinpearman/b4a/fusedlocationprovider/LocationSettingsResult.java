package uk.co.martinpearman.b4a.fusedlocationprovider;

/** Stand-in for the FusedLocationProvider library's LocationSettingsResult. */
public class LocationSettingsResult {
	private final LocationSettingsStatus status;

	LocationSettingsResult(LocationSettingsStatus status) {
		this.status = status;
	}

	public LocationSettingsStatus GetLocationSettingsStatus() {
		return status;
	}
}
