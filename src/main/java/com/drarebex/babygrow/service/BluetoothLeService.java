/*
 * Keeps one Bluetooth LE link to the scale as a chain of callbacks. connect() either calls
 * connectGatt on the saved address or starts a scan filtered by service. The first scan result
 * stops the scan and connects. A connection triggers service discovery, which looks up the write
 * characteristic and turns on notifications through the client config descriptor. Only a
 * successful write of that descriptor sets mConnect and broadcasts ACTION_GATT_CONNECTED.
 * Notifications go out as hex strings. A disconnect closes everything and calls connect() again,
 * and the radio state receiver restarts or stops the cycle.
 */
package com.drarebex.babygrow.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dbconnect.Information;

import java.util.Collections;
import java.util.UUID;

/**
 * Keeps the connection to the Bluetooth LE baby scale: finds it (the saved DeveloperMac address,
 * else a scan for its service), connects, enables notifications and hands each notification to the
 * screens as a broadcast. Connects again after a disconnect and when Bluetooth is turned on.
 */
public class BluetoothLeService {

	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	/** The app writes its commands here. */
	public static final UUID WRITE_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	/** The scale notifies its readings and acks here. */
	public static final UUID NOTIFY_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	/**
	 * The standard Client Characteristic Configuration descriptor, written to turn notifications
	 * on.
	 */
	public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public static final String ACTION_GATT_CONNECTED = "com.drarebex.food.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.drarebex.food.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_DATA_NOTIFY = "com.drarebex.food.ACTION_DATA_NOTIFY";
	public static final String ACTION_GATT_READRSSI = "com.drarebex.food.ACTION_GATT_READRSSI";
	public static final String EXTRA_DATA = "com.drarebex.food.EXTRA_DATA";
	public static final String EXTRA_STATUS = "com.drarebex.food.EXTRA_STATUS";

	/** Interval of the signal reads while MyApp.testMode is on. */
	private static final int RSSI_PERIOD = 1000;

	private final Context context;
	/**
	 * Null on a device without Bluetooth, which connect() checks first.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Posts the signal reads on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Non-null from connectGatt until drop(). connect() refuses to start while it is set, which
	 * prevents a second connection.
	 */
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic writeCharacteristic;
	/**
	 * True from startScan until the first result or the radio turning off.
	 */
	private boolean scanning;
	private boolean mConnect;

	public BluetoothLeService(Context context) {
		this.context = context.getApplicationContext();
		this.context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		// Tries at once. If Bluetooth is off, the STATE_ON broadcast triggers the attempt later.
		connect();
	}

	/** True once the scale is connected and its notifications are on. */
	public boolean ismConnect() {
		return mConnect;
	}

	/** Writes a command frame to the scale; does nothing while it is not connected. */
	public void writeCharacteristic(byte[] value) {
		if (!mConnect) {
			return;
		}
		// writeCharacteristic is set in onServicesDiscovered before mConnect can become true, so
		// it is non-null here. Android's GATT client runs one operation at a time, so a write sent
		// before the previous one finishes is refused.
		writeCharacteristic.setValue(value);
		gatt.writeCharacteristic(writeCharacteristic);
	}

	private void connect() {
		// Returns early when there is no adapter, the radio is off, a connection exists or a scan
		// is running. drop() must therefore clear gatt before a reconnect.
		if (adapter == null || !adapter.isEnabled() || gatt != null || scanning) {
			return;
		}
		String mac = context.getSharedPreferences("sp", Context.MODE_PRIVATE).getString(Information.DB.DeveloperMac, null);
		// checkBluetoothAddress accepts only the upper-case "XX:XX:XX:XX:XX:XX" form. Anything
		// else falls back to scanning.
		if (mac != null && BluetoothAdapter.checkBluetoothAddress(mac)) {
			gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, gattCallback);
		} else {
			scanning = true;
			ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID)).build();
			// The filter only reports devices advertising SERVICE_UUID.
			adapter.getBluetoothLeScanner().startScan(Collections.singletonList(filter),
					new ScanSettings.Builder().build(), scanCallback);
		}
	}

	/** Closes the connection; the screens hear of it when the scale was connected. */
	private void drop() {
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
		writeCharacteristic = null;
		// The broadcast depends on mConnect, so a connection that never finished setup ends
		// without telling the screens.
		if (mConnect) {
			mConnect = false;
			context.sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
		}
	}

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// Results can still arrive after stopScan. The flag lets only the first one call
			// connectGatt.
			if (!scanning) {
				return;
			}
			scanning = false;
			adapter.getBluetoothLeScanner().stopScan(this);
			gatt = result.getDevice().connectGatt(context, false, gattCallback);
		}
	};

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// The characteristics can be used only after discovery reaches
				// onServicesDiscovered.
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// drop() comes first because it clears gatt, which connect() requires. When the
				// radio is off, connect() then returns without doing anything.
				drop();
				connect();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			BluetoothGattService service = g.getService(SERVICE_UUID);
			// Without the service, mConnect stays false and no retry happens until the next
			// disconnect.
			if (service == null) {
				return;
			}
			writeCharacteristic = service.getCharacteristic(WRITE_UUID);
			BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
			// This only enables delivery on the phone. The descriptor write below asks the scale
			// itself to send.
			g.setCharacteristicNotification(notify, true);
			BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG_UUID);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			g.writeDescriptor(descriptor);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			// Only the config descriptor write counts as setup finished.
			if (status != BluetoothGatt.GATT_SUCCESS || !CLIENT_CONFIG_UUID.equals(descriptor.getUuid())) {
				return;
			}
			mConnect = true;
			context.sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
			if (MyApp.testMode) {
				// Starts the periodic read only when test mode is already on at connect time.
				handler.post(readRssi);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			StringBuilder data = new StringBuilder();
			for (byte b : characteristic.getValue()) {
				if (data.length() > 0) {
					data.append('-');
				}
				// %02X on a byte gives two upper-case hex digits, treating a negative byte as
				// unsigned: {0x0A, (byte) 0xFF} becomes "0A-FF".
				data.append(String.format("%02X", b));
			}
			context.sendBroadcast(new Intent(ACTION_DATA_NOTIFY).putExtra(EXTRA_DATA, data.toString()));
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
			// Sends the RSSI value in EXTRA_STATUS; the status argument is not passed on.
			context.sendBroadcast(new Intent(ACTION_GATT_READRSSI).putExtra(EXTRA_STATUS, rssi));
		}
	};

	/** Reads the signal strength again every RSSI_PERIOD while connected in test mode. */
	private final Runnable readRssi = new Runnable() {
		public void run() {
			// The chain ends on disconnect or when test mode turns off. Only the next successful
			// descriptor write starts it again.
			if (mConnect && MyApp.testMode) {
				gatt.readRemoteRssi();
				handler.postDelayed(this, RSSI_PERIOD);
			}
		}
	};

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// Intermediate states such as turning on or off, and the -1 default, are ignored.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			if (state == BluetoothAdapter.STATE_ON) {
				connect();
			} else if (state == BluetoothAdapter.STATE_OFF) {
				// The scan and the connection end with the radio.
				scanning = false;
				drop();
			}
		}
	};
}
