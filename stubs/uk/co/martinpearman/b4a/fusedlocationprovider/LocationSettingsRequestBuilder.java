package uk.co.martinpearman.b4a.fusedlocationprovider;

import java.util.ArrayList;

/** Stand-in for the FusedLocationProvider library's LocationSettingsRequestBuilder: the requests whose settings are checked. */
public class LocationSettingsRequestBuilder {
	private ArrayList<Object> requests;

	public void Initialize() {
		requests = new ArrayList<Object>();
	}

	public void AddLocationRequest(Object locationRequest) {
		requests.add(locationRequest);
	}

	public Object Build() {
		return requests;
	}
}
