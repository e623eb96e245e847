/*
 * Checks the sun and panel figures. Orientation readings fill the azimuth and elevation labels,
 * and the animation ticks turn the north, pilot and horizon overlays and move the pitch overlay,
 * checked through their animations' private fields. _computesunposition is also compared against
 * reference values at fixed instants under different default time zones.
 */
package fr.ixrotor.JulienGley.PanelOrientation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.animation.Animation;

import java.time.Instant;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;

@RunWith(RobolectricTestRunner.class)
public class SunTest {
	private static double number(LabelWrapper label) {
		// Drops everything up to the last "= " and parses the rest: "Panel Azimuth = 070" gives 70
		// and "Longitude = 002.3522" gives 2.3522.
		return Double.parseDouble(Phone.text(label).replaceAll(".*= ", ""));
	}

	private static float angle(PanelWrapper overlay, String field) {
		// Reads a private field of the view's current animation, such as mFromDegrees of a
		// RotateAnimation or mToXValue of a TranslateAnimation.
		return (Float) ReflectionHelpers.getField(overlay.getObject().getAnimation(), field);
	}

	@Test
	public void eachReadingFillsTheLabelsAndTheTicksTurnTheOverlays() throws Exception {
		SensorManager sensors = (SensorManager) Phone.app().getSystemService(Context.SENSOR_SERVICE);
		// The sensor is registered before start so that the app finds it.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		main m = Phone.start(null);
		Phone.fix(48.8566, 2.3522);
		// Each reading is azimuth, pitch and roll.
		for (float[] reading : new float[][] {{100, -30, 0}, {250, 10, 5}}) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, reading).build());
			Phone.idle(10);
			// The sun is computed again with the current time, and the 0.2-degree tolerance covers
			// the clock moving in between.
			double[] sun = main._computesunposition(48.8566, 2.3522, anywheresoftware.b4a.keywords.DateTime.getNow());
			assertEquals(sun[0], number(m._lbsunaz), 0.2);
			assertEquals(sun[1], number(m._lbsunel), 0.2);
			// Panel azimuth is the reading plus 180, modulo 360, in three digits: 100 gives "280"
			// and 250 gives 430 % 360, which shows as "070".
			assertEquals("Panel Azimuth = " + String.format("%03d", (int) (reading[0] + 180) % 360), Phone.text(m._lbpanelaz));
			// Panel elevation is pitch plus 90: -30 gives 60 and 10 gives 100.
			assertEquals(reading[1] + 90, number(m._lbpanelel), 0.01);

			// 250 ms lets the tick start the new animations.
			Phone.idle(250);
			assertEquals(-reading[0], angle(m._pnlnorth, "mFromDegrees"), 0.01);
			assertEquals((sun[0] - reading[0] + 180) % 360, angle(m._pnlpilot, "mFromDegrees"), 0.2);
			assertEquals(0, angle(m._pnlhorizon, "mToDegrees"), 0.01);
			// The pitch overlay moves by 50/120 of the radar width: a 240-wide radar gives a
			// radius of 100, split by the cosine and sine of the sun's elevation minus the pitch.
			double radius = m._pnlradar.getWidth() / 120.0 * 50;
			assertEquals(radius * Math.cos(Math.toRadians(sun[1] - reading[1])), angle(m._pnlpitch, "mToXValue"), 1);
			assertEquals(radius * Math.sin(Math.toRadians(sun[1] - reading[1])), angle(m._pnlpitch, "mToYValue"), 1);
		}
		Animation north = m._pnlnorth.getObject().getAnimation();
		north.getTransformation(0, new android.view.animation.Transformation());
		north.getTransformation(30000, new android.view.animation.Transformation());
		Phone.idle(10);
		// Driven to 30 s past its start, the north animation still has not ended.
		assertEquals(false, north.hasEnded());
	}

	@Test
	public void sunPositionMatchesAReferenceInAnyTimeZone() throws Exception {
		// The default zone is restored in finally, so later tests in the same JVM are not shifted.
		TimeZone zone = TimeZone.getDefault();
		try {
			// reference values: NOAA's solar position equations
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
			// The results must depend only on the instant, not on the default zone set just
			// before.
			double[] paris = main._computesunposition(48.8566, 2.3522, Instant.parse("2026-06-21T12:00:00Z").toEpochMilli());
			assertEquals(184.05, paris[0], 1);
			assertEquals(64.54, paris[1], 1);
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			double[] sydney = main._computesunposition(-33.8688, 151.2093, Instant.parse("2026-12-21T02:00:00Z").toEpochMilli());
			assertEquals(351.23, sydney[0], 1);
			assertEquals(79.46, sydney[1], 1);
			// Paris at 17:00 on 19 March is already the 20th in Tokyo
			double[] march = main._computesunposition(48.8566, 2.3522, Instant.parse("2027-03-19T16:00:00Z").toEpochMilli());
			// A tighter tolerance here, so a wrong calendar date, which the comment above warns
			// of, would fail the check.
			assertEquals(246.55, march[0], 0.1);
			assertEquals(18.58, march[1], 0.1);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
