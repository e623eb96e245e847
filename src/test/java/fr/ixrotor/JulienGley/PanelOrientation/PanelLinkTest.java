/*
 * Checks the Bluetooth LE link to the panel. The app waits until Bluetooth is on, scans, connects
 * only to the panel and sends it a Time command with the current position. It then shows the
 * panel's notifications as its status and writes a Beat, and after a dropped link it scans and
 * connects again without writing beats.
 */
package fr.ixrotor.JulienGley.PanelOrientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelLinkTest {
	/**
	 * The heartbeat command as the app writes it.
	 */
	private static final String BEAT = "{\"cmd\":\"Beat\"}";

	@Test
	public void thePanelIsConnectedGetsTimeAndPositionAndShowsItsStatus() throws Exception {
		Phone.panelAdvertises();
		// Bluetooth is still off, so the app logs that it cannot scan and starts no scan.
		main m = Phone.start(null);
		assertTrue(Phone.log().contains("No permission or not powered on"));
		assertTrue(shadowOf(Phone.adapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
		// The fix arrives before Bluetooth turns on, so the Time command carries this position.
		Phone.fix(48.8566, 2.3522);
		List<String> status = Phone.texts(m._lbstatus);

		shadowOf(Phone.adapter()).setEnabled(true);
		// The state-change broadcast is what makes the app start scanning once the adapter is on.
		Phone.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		Phone.idle(100);
		// the shadow panel answers the read at once, so "connected to panel" is replaced before it shows
		assertEquals("connecting", status.get(0));
		assertEquals("connected, Time and Position sent", status.get(status.size() - 1));
		JSONObject time = new JSONObject(Phone.written());
		// 10 keys, traced: cmd, then HH, MM, SS, DD, mm, YY and TZ, then Lat and Lon.
		assertEquals(10, time.length());
		assertEquals("Time", time.getString("cmd"));
		for (String key : new String[] {"HH", "MM", "SS", "DD", "mm", "YY", "TZ"})
			assertTrue(key, time.has(key));
		assertEquals(48.8566, time.getDouble("Lat"), 1e-9);
		assertEquals(2.3522, time.getDouble("Lon"), 1e-9);

		Phone.panelSays("Tracking");
		assertEquals("Tracking", Phone.text(m._lbstatus));
		Phone.panelSays("Parked");
		assertEquals("Parked", Phone.text(m._lbstatus));
		Phone.idle(2000);
		// Within 2 s of the last status update, the latest bytes written to the panel are a Beat.
		assertEquals(BEAT, Phone.written());
	}

	@Test
	public void onlyThePanelIsConnectedAndADroppedLinkRescans() throws Exception {
		main m = Phone.startConnected();
		// The speaker, listed first by the scanner, never gets a GATT connection.
		assertEquals(Collections.emptyList(), shadowOf(Phone.otherDevice).getBluetoothGatts());
		assertEquals("connected, Time and Position sent", Phone.text(m._lbstatus));
		List<String> status = Phone.texts(m._lbstatus);

		// From now on the panel accepts no connection, so a reconnect attempt stays at
		// "connecting".
		shadowOf(Phone.panelDevice).setGattConnectionInterceptor(gatt -> {}); // the panel is out of reach
		shadowOf(Phone.panel).notifyDisconnection(Phone.PANEL);
		Phone.idle(100);
		assertEquals(Arrays.asList("disconnected", "connecting"), status);
		// Two GATTs for the panel: the original one and the reconnect attempt.
		assertEquals(2, shadowOf(Phone.panelDevice).getBluetoothGatts().size());
		long beats = Phone.log().stream().filter(BEAT::equals).count();
		Phone.idle(4000);
		// No Beat is logged during 4 s without a link.
		assertEquals(beats, Phone.log().stream().filter(BEAT::equals).count());
	}
}
