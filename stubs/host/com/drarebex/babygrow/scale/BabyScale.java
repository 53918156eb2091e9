package com.drarebex.babygrow.scale;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.drarebex.babygrow.service.BluetoothLeService;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Bluetooth LE baby scale (a device), for the start runner and the tests only.
 * It plays the scale over Robolectric's Bluetooth shadows: advertises the scale's service, lets the
 * app's BluetoothLeService connect, acks the add (50) and delete (51) commands with the serial the
 * app wrote, takes the serial of a select (52) for its next readings, and sends readings made from
 * the values its caller passes. Every public method idles the main looper before it returns.
 */
public class BabyScale {

	public static final String ADDRESS = "C8:FD:19:3A:00:01";
	public static final String NAME = "BabyScale";
	/** The signal strength the scale is seen with. */
	public static final int RSSI = -55;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<String> commands = new ArrayList<String>();
	private final BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCallback appCallback;
	private BluetoothGattCharacteristic notifyCharacteristic;
	private boolean notifying;
	/** The user the scale weighs for, set by a select command. */
	private int serial = 1;

	/**
	 * Makes the Robolectric device a phone with Bluetooth LE on (the install-time Bluetooth
	 * permissions of the app's target 28 granted, the adapter switched on with the broadcast a phone
	 * sends) and puts the scale in range; the
	 * app's BLE service then finds and connects it before this returns.
	 */
	public static BabyScale attach(Application app) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
		BabyScale scale = new BabyScale();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!adapter.isEnabled()) {
			shadowOf(adapter).setEnabled(true);
			app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
					.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF)
					.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		}
		scale.advertise(adapter.getBluetoothLeScanner());
		idle();
		return scale;
	}

	private BabyScale() {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		ShadowBluetoothDevice shadowDevice = shadowOf(device);
		shadowDevice.setName(NAME);
		shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			public void onNewGattConnection(BluetoothGatt newGatt) {
				accept(newGatt);
			}
		});
	}

	/** Answers scans started later and the ones running now. */
	private void advertise(BluetoothLeScanner scanner) {
		// Advertising data: flags, then the complete list of 128-bit service UUIDs (little endian).
		ByteBuffer ad = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
		ad.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
		ad.put((byte) 17).put((byte) 0x07);
		ad.putLong(BluetoothLeService.SERVICE_UUID.getLeastSignificantBits());
		ad.putLong(BluetoothLeService.SERVICE_UUID.getMostSignificantBits());
		ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ad.array()), RSSI,
				SystemClock.elapsedRealtimeNanos());
		ShadowBluetoothLeScanner shadowScanner = shadowOf(scanner);
		shadowScanner.addScanResult(result);
		for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<ShadowBluetoothLeScanner.ScanParams>(shadowScanner.getActiveScans())) {
			if (scan.scanCallback() != null && matches(scan.scanFilters(), result)) {
				scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
			}
		}
	}

	private static boolean matches(List<ScanFilter> filters, ScanResult result) {
		if (filters == null || filters.isEmpty()) {
			return true;
		}
		for (ScanFilter filter : filters) {
			if (filter.matches(result)) {
				return true;
			}
		}
		return false;
	}

	/** A new connection from the app: offers the scale's service and comes up a moment later. */
	private void accept(final BluetoothGatt newGatt) {
		BluetoothGattService service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BluetoothLeService.WRITE_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BluetoothLeService.NOTIFY_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CLIENT_CONFIG_UUID,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(notify);
		shadowOf(newGatt).addDiscoverableService(service);
		shadowOf(newGatt).allowCharacteristicNotification(notify);
		shadowOf(newGatt).setRssi(RSSI);

		gatt = newGatt;
		notifyCharacteristic = notify;
		notifying = false;
		appCallback = shadowOf(newGatt).getGattCallback();
		// Sits between the gatt and the app's callback to see what the app writes.
		shadowOf(newGatt).setGattCallback(new Relay(appCallback));
		handler.post(new Runnable() {
			public void run() {
				shadowOf(newGatt).notifyConnection(ADDRESS);
			}
		});
	}

	private class Relay extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Relay(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			if (BluetoothLeService.CLIENT_CONFIG_UUID.equals(descriptor.getUuid())) {
				notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			}
			app.onDescriptorWrite(g, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			byte[] frame = characteristic.getValue().clone();
			commands.add(hex(frame));
			app.onCharacteristicWrite(g, characteristic, status);
			answer(frame);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
			app.onReadRemoteRssi(g, rssi, status);
		}
	}

	/** Works a command frame: A5, command, serial, ..., byte 8 = command + serial. */
	private void answer(byte[] frame) {
		if (frame.length < 9 || (frame[0] & 0xFF) != 0xA5 || frame[8] != (byte) (frame[1] + frame[2])) {
			return;
		}
		final int command = frame[1] & 0xFF;
		final int frameSerial = frame[2] & 0xFF;
		if (command == 0x50 || command == 0x51) {
			handler.post(new Runnable() {
				public void run() {
					send(new byte[] {(byte) 0xA5, (byte) command, (byte) frameSerial});
				}
			});
		} else if (command == 0x52) {
			serial = frameSerial;
		}
	}

	private boolean send(byte[] frame) {
		if (gatt == null || !notifying) {
			return false;
		}
		notifyCharacteristic.setValue(frame);
		appCallback.onCharacteristicChanged(gatt, notifyCharacteristic, frame);
		return true;
	}

	/**
	 * Sends a reading for the selected serial: weight in grams, weight in 1/100 lb, height in mm,
	 * the sign/error flag (0 none, 03 negative kg, 04 negative lb, 05 error...) and whether it holds.
	 * False when the app is not connected with notifications on.
	 */
	public boolean sendReading(int grams, int hundredthsLb, int heightMm, int flag, boolean hold) {
		byte[] frame = new byte[] {0x5A, (byte) 0xA5, (byte) (grams >> 8), (byte) grams,
				(byte) (hundredthsLb >> 8), (byte) hundredthsLb, (byte) (heightMm >> 8), (byte) heightMm,
				(byte) flag, (byte) serial, (byte) (hold ? 0xAA : 0)};
		boolean sent = send(frame);
		idle();
		return sent;
	}

	/** Sends a reading of kg kilograms (lb worked out from it) and cm centimetres. */
	public boolean sendReading(double kg, double cm, boolean hold) {
		return sendReading((int) Math.round(kg * 1000), (int) Math.round(kg * 220.462262), (int) Math.round(cm * 10),
				0, hold);
	}

	/** Drops the connection, as when the scale goes off; the app connects again at once. */
	public void disconnect() {
		if (gatt != null) {
			BluetoothGatt old = gatt;
			gatt = null;
			notifying = false;
			shadowOf(old).notifyDisconnection(ADDRESS);
		}
		idle();
	}

	/** True while the app is connected with notifications on. */
	public boolean isConnected() {
		return gatt != null && notifying;
	}

	/** The frames the app wrote, oldest first, as upper-case hex bytes joined by "-". */
	public List<String> commands() {
		return commands;
	}

	/** The serial the next readings carry. */
	public int serial() {
		return serial;
	}

	/** Runs what is due on the main looper (broadcasts, the scale's answers). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String hex(byte[] frame) {
		StringBuilder s = new StringBuilder();
		for (byte b : frame) {
			if (s.length() > 0) {
				s.append('-');
			}
			s.append(String.format("%02X", b));
		}
		return s.toString();
	}
}
