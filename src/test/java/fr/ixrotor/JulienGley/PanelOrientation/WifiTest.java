/*
 * Checks the Wi-Fi screen opened from the compass's menu: its layout at a fixed screen size, the
 * Wifi command that OK writes to the panel, a log line that masks the password, and the status and
 * flag on return. Cancel writes nothing. open and tap replay Android's order of lifecycle calls;
 * CloseTest reuses them.
 */
package fr.ixrotor.JulienGley.PanelOrientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {
	/** Taps the menu item Set_Wifi; Android pauses the compass and opens the screen that it starts. */
	static setwifi open(main m) {
		// A comment for this line is already present.
		RoboMenu menu = new RoboMenu(m);
		m.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.getItem(0)).click();
		Phone.idle(10);
		// The click only records the started intent; the test builds setwifi from it.
		Intent intent = shadowOf(m).getNextStartedActivity();
		assertEquals(setwifi.class.getName(), intent.getComponent().getClassName());
		Phone.compass.pause();
		setwifiScreen = Robolectric.buildActivity(setwifi.class, intent).setup();
		// 200 ms lets WaitForLayout's 5 ms polls see a width, so afterFirstLayout runs and loads
		// the layout before the fields are used.
		Phone.idle(200);
		return setwifiScreen.get();
	}

	/**
	 * Kept so that tap can pause and destroy the same screen that open built.
	 */
	private static ActivityController<setwifi> setwifiScreen;

	/** Taps the button; the screen closes and Android brings the compass back. */
	static void tap(setwifi w, String button) {
		// Finds the button by its resource id name in the loaded layout.
		w.findViewById(w.getResources().getIdentifier(button, "id", w.getPackageName())).performClick();
		Phone.idle(10);
		assertTrue(w.isFinishing());
		// The screen on top pauses before the compass resumes, so setwifi's activity_pause sees
		// UserClosed true.
		setwifiScreen.pause();
		Phone.compass.resume();
		setwifiScreen.stop().destroy();
		Phone.idle(100);
	}

	private static void type(setwifi w, String ssid, String password) {
		// Types straight into the edit-text views that the layout bound to the wrappers.
		w._edtssid.getObject().setText(ssid);
		w._edtpassword.getObject().setText(password);
	}

	@Test
	@Config(qualifiers = "w400dp-h856dp") // under the title bar, a screen 800 high at scale 1
	public void okSendsTheCredentialsToThePanel() throws Exception {
		// The flag is set while the screen is open, and after OK or Cancel it is cleared again.
		main m = Phone.startConnected();
		setwifi w = open(m);
		assertTrue(main._wifisettingsopened);
		assertEquals(800, w.layout.getHeight());
		assertEquals(325, w._edtssid.getObject().getHeight());
		assertEquals(325, w._edtpassword.getObject().getHeight());
		View ok = w.findViewById(w.getResources().getIdentifier("btnOK", "id", w.getPackageName()));
		View cancel = w.findViewById(w.getResources().getIdentifier("btnCancel", "id", w.getPackageName()));
		assertEquals(760, ok.getTop());
		assertEquals(760, cancel.getTop());
		assertEquals(0, ok.getLeft());
		assertEquals(199, ok.getWidth());
		assertEquals(202, cancel.getLeft());
		assertEquals(199, cancel.getWidth());
		type(w, "home-net", "s3cret");
		// A status is shown before OK, so "Wifi credentials sent" has to replace it, and the later
		// "Parked" replaces that in turn.
		Phone.panelSays("Tracking");
		tap(w, "btnOK");
		assertEquals("{\"cmd\":\"Wifi\",\"SSID\":\"home-net\",\"Password\":\"s3cret\"}", Phone.written());
		// The log shows the command with the password as ****, and the real password appears
		// nowhere in the log.
		assertTrue(Phone.log().contains("{\"cmd\":\"Wifi\",\"SSID\":\"home-net\",\"Password\":\"****\"}"));
		assertFalse(Phone.log().toString().contains("s3cret"));
		assertFalse(main._wifisettingsopened);
		assertEquals("Wifi credentials sent", Phone.text(m._lbstatus));
		Phone.panelSays("Parked");
		assertEquals("Parked", Phone.text(m._lbstatus));
	}

	@Test
	public void anEmptyPasswordIsSentAndCancelSendsNothing() throws Exception {
		main m = Phone.startConnected();
		setwifi w = open(m);
		type(w, "home-net", "");
		tap(w, "btnOK");
		assertEquals("{\"cmd\":\"Wifi\",\"SSID\":\"home-net\",\"Password\":\"\"}", Phone.written());
		// With an empty password the logged line equals the bytes written, because there is
		// nothing to mask.
		assertTrue(Phone.log().contains(Phone.written()));

		w = open(m);
		type(w, "other-net", "x");
		// Cancel writes nothing: the latest bytes written stay those of the earlier OK.
		String before = Phone.written();
		tap(w, "btnCancel");
		assertEquals(before, Phone.written());
		assertFalse(main._wifisettingsopened);
		Phone.panelSays("Tracking");
		assertEquals("Tracking", Phone.text(m._lbstatus));
	}
}
