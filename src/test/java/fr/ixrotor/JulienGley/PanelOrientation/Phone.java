/*
 * Simulates Android, the phone's sensors and the Bluetooth panel for the tests and the launcher,
 * all through Robolectric shadows. start resets the components' static state, creates main and the
 * starter service that main asks for, and answers the location prompt. panelAdvertises sets up
 * scan results and a GATT server that accepts every connection, and panelSays, written and log
 * read or drive the link and the app's output afterwards. Everything is driven from the main
 * looper, which only moves when idle is called.
 */
package fr.ixrotor.JulienGley.PanelOrientation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLog;

/** Plays Android, the phone and the panel for the tests and the launcher. */
final class Phone {
	/**
	 * Used both as the panel's device address and as the address reported on connection.
	 */
	static final String PANEL = "00:11:22:33:44:55";
	/**
	 * The main activity's controller; CloseTest and WifiTest pause and resume it as Android would
	 * when another screen covers it.
	 */
	static ActivityController<main> compass;
	static BluetoothDevice panelDevice, otherDevice;
	/**
	 * The GATT of the panel's latest connection, captured by the connection interceptor.
	 */
	static BluetoothGatt panel;
	static BluetoothGattCharacteristic ffe1;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets the clock run, a frame at a time. */
	static void idle(long milliseconds) {
		// Steps of 10 ms, so every frame and delayed message runs in time order; the loop rounds
		// up, so idle(5) advances 10 ms and idle(0) advances nothing.
		for (long t = 0; t < milliseconds; t += 10)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/**
	 * Starts the app in a new process, as Android does: main, then the starter service that it
	 * starts. The user answers the location request with allow, or has allowed it before if null.
	 */
	static main start(Boolean allow) throws Exception {
		// The components' static fields outlive one test run, as they would outlive an activity in
		// a real process. Clearing them makes each start look like a new process, and a field that
		// a class lacks is skipped.
		for (Class<?> c : new Class<?>[] {main.class, setwifi.class, starter.class})
			for (String name : new String[] {"mostCurrent", "processBA", "previousOne", "afterFirstLayout", "processGlobalsRun", "isFirst"})
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					// Boolean fields become false, except isFirst, which becomes true; all others
					// become null. For example, setwifi.isFirst is true, afterFirstLayout is false
					// and processBA is null.
					f.set(null, f.getType() == boolean.class ? (Object) name.equals("isFirst") : null);
				} catch (NoSuchFieldException e) {
				}
		// A comment for this line is already present.
		ShadowChoreographer.setPaused(true); // frames (and so the animations) follow the clock, as on a phone
		if (allow == null)
			shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		compass = Robolectric.buildActivity(main.class).setup();
		// Robolectric only records the service intent that main sends, so the starter is built
		// from that intent and given one start command.
		Robolectric.buildService(starter.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
		idle(200);
		// The request is null when the permission was already granted.
		ShadowActivity.PermissionsRequest request = shadowOf(compass.get()).getLastRequestedPermission();
		if (allow != null && request != null) {
			if (allow)
				shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
			// Grant result 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
			compass.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {allow ? 0 : -1});
			idle(100);
		}
		return compass.get();
	}

	static List<String> log() {
		List<String> lines = new ArrayList<String>();
		// Lines logged under tag "B4A", which is where BA.LogInfo writes.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("B4A"))
			lines.add(item.msg);
		return lines;
	}

	static String text(anywheresoftware.b4a.objects.LabelWrapper label) {
		return label.getObject().getText().toString();
	}

	/** Each text that the label shows from now on. */
	static List<String> texts(anywheresoftware.b4a.objects.LabelWrapper label) {
		// afterTextChanged fires on every setText, so the list records each status in order, for
		// the test to read later.
		final List<String> texts = new ArrayList<String>();
		label.getObject().addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				texts.add(s.toString());
			}
		});
		return texts;
	}

	static LocationManager locationManager() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		// The location manager's listeners get the fix; the idle that follows lets the app handle
		// it.
		shadowOf(locationManager()).simulateLocation(location);
		idle(100);
	}

	static BluetoothAdapter adapter() {
		return ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/**
	 * The panel (a BLE serial service FFE0 with one characteristic FFE1) and another device
	 * advertise; the panel accepts each connection.
	 */
	static void panelAdvertises() {
		// FFE0 and FFE1 are 16-bit UUIDs written in full on the Bluetooth base UUID.
		BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		ffe1 = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		// The value that a read of FFE1 returns straight away.
		ffe1.setValue("ready".getBytes());
		service.addCharacteristic(ffe1);
		panelDevice = ShadowBluetoothDevice.newInstance(PANEL);
		shadowOf(panelDevice).setName("JP Solar Tracker");
		// Runs on each connection to the panel: it records the GATT, offers the service, allows
		// notifications on FFE1 and reports the connection.
		shadowOf(panelDevice).setGattConnectionInterceptor(gatt -> {
			panel = gatt;
			ShadowBluetoothGatt shadow = shadowOf(gatt);
			shadow.addDiscoverableService(service);
			shadow.allowCharacteristicNotification(ffe1);
			shadow.notifyConnection(PANEL);
		});
		otherDevice = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		shadowOf(otherDevice).setName("Speaker");
		// The speaker is listed ahead of the panel, with a weaker signal (-70 against -50).
		shadowOf(adapter().getBluetoothLeScanner()).addScanResult(new ScanResult(otherDevice, null, -70, 0));
		shadowOf(adapter().getBluetoothLeScanner()).addScanResult(new ScanResult(panelDevice, null, -50, 0));
	}

	/** Starts the app with Bluetooth on and location allowed before, and lets it connect to the panel. */
	static main startConnected() throws Exception {
		// The adapter is on before start, so the app scans as soon as it can.
		shadowOf(adapter()).setEnabled(true);
		panelAdvertises();
		return start(null);
	}

	/** The panel notifies a new value of FFE1. */
	static void panelSays(String text) {
		// Calls the app's own GATT callback, as a notification from the panel would.
		shadowOf(panel).getGattCallback().onCharacteristicChanged(panel, ffe1, text.getBytes());
		idle(100);
	}

	static String written() {
		// The latest bytes that the app wrote to the panel.
		return new String(shadowOf(panel).getLatestWrittenBytes());
	}
}
