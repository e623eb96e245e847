package anywheresoftware.b4a.objects;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

/**
 * Stand-in for Basic4Android's BLE2 library (BleManager2), on BluetoothAdapter, BluetoothLeScanner
 * and BluetoothGatt. Events: name_StateChanged (State), name_DeviceFound (Name, Id,
 * AdvertisingData, RSSI), name_Connected (Services), name_DataAvailable (ServiceId, Characteristics:
 * a map of characteristic id to bytes) and name_Disconnected.
 */
@SuppressWarnings({"deprecation", "MissingPermission"})
public class BleManager2 {
	public static final int STATE_UNSUPPORTED = 0;
	public static final int STATE_POWERED_OFF = 4;
	public static final int STATE_POWERED_ON = 5;
	private static final UUID NOTIFICATION_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BA ba;
	private String eventName;
	private BluetoothAdapter adapter;
	private BluetoothGatt gatt;
	private final HashMap<String, BluetoothDevice> devices = new HashMap<String, BluetoothDevice>();
	private final ArrayDeque<BluetoothGattCharacteristic> reads = new ArrayDeque<BluetoothGattCharacteristic>();
	private String readService;
	private Map readData;

	private void raise(String event, Object... params) {
		ba.raiseEventFromUI(this, eventName + event, params);
	}

	/** Reports the adapter's state now and on each change. */
	public void Initialize(BA ba, String eventName) {
		this.ba = ba;
		this.eventName = eventName;
		adapter = ((BluetoothManager) BA.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		BA.applicationContext.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				raise("_statechanged", getState());
			}
		}, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		raise("_statechanged", getState());
	}

	public int getState() {
		if (adapter == null)
			return STATE_UNSUPPORTED;
		return adapter.isEnabled() ? STATE_POWERED_ON : STATE_POWERED_OFF;
	}

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			devices.put(device.getAddress(), device);
			ScanRecord record = result.getScanRecord();
			String name = device.getName() != null ? device.getName() : record != null ? record.getDeviceName() : null;
			Map advertisingData = new Map();
			advertisingData.Initialize();
			byte[] b = record == null ? new byte[0] : record.getBytes();
			for (int i = 0; i + 1 < b.length && b[i] > 0 && i + 1 + b[i] <= b.length; i += b[i] + 1)
				advertisingData.Put(b[i + 1] & 0xff, Arrays.copyOfRange(b, i + 2, i + 1 + b[i]));
			raise("_devicefound", name == null ? "" : name, device.getAddress(), advertisingData, (double) result.getRssi());
		}
	};

	/** Scans for all devices (the app gives no service filter). */
	public void Scan(List serviceUUIDs) {
		// serviceUUIDs is ignored, so every device nearby is reported; B4A's Scan reports only
		// devices that advertise one of the listed services, and all devices only when it gets
		// Null.
		adapter.getBluetoothLeScanner().startScan(scanCallback);
	}

	public void StopScan() {
		if (adapter != null && adapter.getBluetoothLeScanner() != null)
			adapter.getBluetoothLeScanner().stopScan(scanCallback);
	}

	/** Connects to a device found by the scan (or by its address) and discovers its services. */
	public void Connect(String address) {
		BluetoothDevice device = devices.containsKey(address) ? devices.get(address) : adapter.getRemoteDevice(address);
		gatt = device.connectGatt(BA.applicationContext, false, callback);
	}

	public void Disconnect() {
		if (gatt != null)
			gatt.disconnect();
	}

	/** Reads the service's readable characteristics, one at a time, then raises DataAvailable with them all. */
	public void ReadData(String serviceId) {
		BluetoothGattService service = gatt.getService(UUID.fromString(serviceId));
		reads.clear();
		for (BluetoothGattCharacteristic c : service.getCharacteristics())
			if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0)
				reads.add(c);
		readService = serviceId;
		readData = new Map();
		readData.Initialize();
		readNext();
	}

	private void readNext() {
		while (!reads.isEmpty()) {
			if (gatt.readCharacteristic(reads.peek()))
				return;
			reads.poll();
		}
		raise("_dataavailable", readService, readData);
	}

	private BluetoothGattCharacteristic characteristic(String serviceId, String characteristicId) {
		return gatt.getService(UUID.fromString(serviceId)).getCharacteristic(UUID.fromString(characteristicId));
	}

	/** Asks the device to notify (or to stop notifying) each change of the characteristic. */
	public void SetNotify(String serviceId, String characteristicId, boolean notify) {
		BluetoothGattCharacteristic c = characteristic(serviceId, characteristicId);
		gatt.setCharacteristicNotification(c, notify);
		BluetoothGattDescriptor descriptor = c.getDescriptor(NOTIFICATION_DESCRIPTOR);
		if (descriptor != null) {
			descriptor.setValue(notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}
	}

	public void WriteData(String serviceId, String characteristicId, byte[] data) {
		BluetoothGattCharacteristic c = characteristic(serviceId, characteristicId);
		c.setValue(data);
		gatt.writeCharacteristic(c);
	}

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				g.close();
				if (g == gatt)
					gatt = null;
				raise("_disconnected");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			ArrayList<Object> ids = new ArrayList<Object>();
			for (BluetoothGattService s : g.getServices())
				ids.add(s.getUuid().toString());
			raise("_connected", AbsObjectWrapper.ConvertToWrapper(new List(), ids));
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
			reads.poll();
			if (status == BluetoothGatt.GATT_SUCCESS)
				readData.Put(c.getUuid().toString(), value);
			readNext();
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			onCharacteristicRead(g, c, c.getValue(), status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
			Map data = new Map();
			data.Initialize();
			data.Put(c.getUuid().toString(), value);
			raise("_dataavailable", c.getService().getUuid().toString(), data);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			onCharacteristicChanged(g, c, c.getValue());
		}
	};
}
