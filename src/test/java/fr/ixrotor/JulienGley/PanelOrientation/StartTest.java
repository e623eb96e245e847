/*
 * Checks the compass after a start with location allowed: the permission request and starter start
 * in the log, the layout of the radar and its five overlays, their bitmaps, the empty status and
 * the options menu.
 */
package fr.ixrotor.JulienGley.PanelOrientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import anywheresoftware.b4a.objects.PanelWrapper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void mainLoadsTheCompassAndStartsTheStarter() throws Exception {
		main m = Phone.start(true);
		assertEquals("android.permission.ACCESS_FINE_LOCATION", shadowOf(m).getLastRequestedPermission().requestedPermissions[0]);
		assertTrue(Phone.log().contains("*** Service (starter) Create ***"));
		assertTrue(Phone.log().contains("Connected to location provider"));

		int width = m.layout.getWidth();
		PanelWrapper radar = m._pnlradar;
		// The radar is square and 70% of the layout width, centred horizontally: for example, a
		// width of 400 gives 280, with a left edge at (400 - 280) / 2 = 60.
		assertEquals((int) (width * 0.7), radar.getObject().getWidth());
		assertEquals(radar.getObject().getWidth(), radar.getObject().getHeight());
		assertEquals((width - radar.getWidth()) / 2, radar.getObject().getLeft());
		for (PanelWrapper overlay : new PanelWrapper[] {m._pnlnorth, m._pnlhorizon, m._pnlpitch, m._pnldrone, m._pnlpilot}) {
			// Each overlay is a child of the radar and matches its size.
			assertEquals(radar.getObject(), overlay.getObject().getParent());
			assertEquals(radar.getObject().getWidth(), overlay.getObject().getWidth());
			assertEquals(radar.getObject().getHeight(), overlay.getObject().getHeight());
		}
		for (PanelWrapper image : new PanelWrapper[] {radar, m._pnlnorth, m._pnlhorizon, m._pnlpitch, m._pnldrone, m._pnlpilot})
			assertTrue(((BitmapDrawable) image.getObject().getBackground()).getBitmap().getWidth() > 1);
		assertEquals("", Phone.text(m._lbstatus));

		RoboMenu menu = new RoboMenu(m);
		// The first menu item is the one that WifiTest clicks to open the Wi-Fi screen.
		m.onCreateOptionsMenu(menu);
		MenuItem item = menu.getItem(0);
		assertEquals("Set_Wifi", item.getTitle().toString());
	}
}
