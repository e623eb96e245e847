/*
 * Checks how the compass reacts to location permission, location settings and position fixes. Each
 * start builds a fresh app; the shadow location manager keeps its enabled state between starts
 * within one test, and the second test relies on that.
 */
package fr.ixrotor.JulienGley.PanelOrientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	@Test
	public void eachFixShowsInTheLatitudeAndLongitudeLabels() throws Exception {
		main m = Phone.start(true);
		assertEquals("Location enabled - waiting for updates", main._currentstate);
		Phone.fix(48.8566, 2.3522);
		assertEquals("Latitude = 48.8566", Phone.text(m._lblatitude));
		// Longitude is padded to three integer digits (2.3522 shows as 002.3522), while latitude
		// is not.
		assertEquals("Longitude = 002.3522", Phone.text(m._lblongitude));
		Phone.fix(-33.8688, 151.2093);
		assertEquals("Latitude = -33.8688", Phone.text(m._lblatitude));
		assertEquals("Longitude = 151.2093", Phone.text(m._lblongitude));
	}

	@Test
	public void eachAnswerOfThePhoneSetsItsState() throws Exception {
		// false denies the location prompt.
		Phone.start(false);
		assertEquals("No permission", main._currentstate);

		// Location is off before this start, so the app opens the location settings screen for a
		// result.
		shadowOf(Phone.locationManager()).setLocationEnabled(false);
		main m = Phone.start(true);
		assertEquals("RESOLUTION_REQUIRED", main._currentstate);
		ShadowActivity.IntentForResult settings = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		// Cancelling the settings screen while location stays off ends in "Not enabled", with no
		// listener registered.
		shadowOf(m).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		Phone.idle(100);
		assertEquals("Not enabled", main._currentstate);
		assertTrue(shadowOf(Phone.locationManager()).getLocationUpdateListeners().isEmpty());

		// null means permission was granted earlier; location is still off from the step before,
		// so the settings screen opens again.
		m = Phone.start(null);
		settings = shadowOf(m).getNextStartedActivityForResult();
		// Location is turned on before the result arrives, so the app sees it as enabled and
		// starts listening.
		shadowOf(Phone.locationManager()).setLocationEnabled(true);
		shadowOf(m).receiveResult(settings.intent, Activity.RESULT_OK, null);
		Phone.idle(100);
		assertEquals("Location enabled - waiting for updates", main._currentstate);
		Phone.fix(48.8566, 2.3522);
		assertEquals("Latitude = 48.8566", Phone.text(m._lblatitude));
	}
}
