/*
 * Checks what leaving the compass does. Back finishes it, shrinks its images to one pixel, closes
 * the panel link, destroys the service and then kills the process, leaving nothing scheduled on
 * the main looper. Opening the Wi-Fi screen on top only shrinks the images, which come back when
 * that screen closes.
 */
package fr.ixrotor.JulienGley.PanelOrientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import anywheresoftware.b4a.objects.PanelWrapper;

@RunWith(RobolectricTestRunner.class)
public class CloseTest {
	/**
	 * Gives the narrowest background bitmap of the six panels, so a result over 1 means that every
	 * image is back at full size.
	 */
	private static int imageWidth(main m) {
		int width = Integer.MAX_VALUE;
		for (PanelWrapper p : new PanelWrapper[] {m._pnlradar, m._pnlnorth, m._pnlhorizon, m._pnlpitch, m._pnldrone, m._pnlpilot})
			width = Math.min(width, ((BitmapDrawable) p.getObject().getBackground()).getBitmap().getWidth());
		return width;
	}

	@Test
	public void backReleasesEverythingAndEndsTheProcess() throws Exception {
		main m = Phone.startConnected();
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Phone.idle(10);
		assertTrue(m.isFinishing());
		// The test pauses the compass itself because the controller does not follow finish().
		Phone.compass.pause();
		assertEquals(1, imageWidth(m));
		assertTrue(shadowOf(Phone.panel).isClosed());
		// The kill comes between one and two seconds after Back: it has not happened after 1010 ms
		// of idling, and it has after 2010 ms.
		Phone.idle(1000);
		assertTrue(Phone.log().contains("service destroy"));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		Phone.idle(1000);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		Phone.compass.stop().destroy();
		Phone.idle(3000);
		// A zero next-task time means that no message is left on the main looper, so no animation
		// tick or panel beat remains.
		assertEquals("no more ticks or beats", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void theWifiScreenOnTopOnlyReleasesTheImages() throws Exception {
		main m = Phone.startConnected();
		setwifi w = WifiTest.open(m);
		assertEquals(1, imageWidth(m));
		// The link and the process survive 2.5 s with the Wi-Fi screen on top.
		Phone.idle(2500);
		assertTrue(shadowOf(Phone.panel).isConnected());
		assertFalse(Phone.log().contains("service destroy"));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		WifiTest.tap(w, "btnCancel");
		assertTrue(imageWidth(m) > 1);
		// After coming back the compass holds 8 children again, so resuming did not add a second
		// copy of its views.
		assertEquals("one radar and seven labels", 8, m.layout.getChildCount());
	}
}
