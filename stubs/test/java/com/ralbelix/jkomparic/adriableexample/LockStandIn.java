package com.ralbelix.jkomparic.adriableexample;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.ralbelix.bleunlock.LockManagerActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the door lock, played through Robolectric's Bluetooth shadows: it advertises the
 * lock's service, accepts a connection, offers the key characteristic and answers the key written
 * to it. It accepts only its own key; to any other it answers with a refused write or, when made
 * so, by dropping the connection.
 */
public final class LockStandIn {

    private static final String ADDRESS = "0C:AF:00:00:00:01";

    private final byte[] ownKey;
    private final boolean dropsOnWrongKey;
    /** the last bytes written to the key characteristic */
    public byte[] received;

    private LockStandIn(byte[] ownKey, boolean dropsOnWrongKey) {
        this.ownKey = ownKey;
        this.dropsOnWrongKey = dropsOnWrongKey;
    }

    /**
     * Puts a lock in range of the (enabled) adapter: a scan for its service finds it.
     */
    public static LockStandIn inRange(byte[] ownKey, boolean dropsOnWrongKey) {
        LockStandIn lock = new LockStandIn(ownKey, dropsOnWrongKey);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setGattConnectionInterceptor(lock::accept);
        ScanRecord record = ScanRecord.parseFromBytes(advertisement());
        // The signal strength of -60 and the zero timestamp are fixed here, whereas a real scan
        // reports measured values.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -60, 0));
        return lock;
    }

    /** Advertising data: flags, then the lock's service as a 128-bit UUID */
    private static byte[] advertisement() {
        ByteBuffer data = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
        data.put(new byte[]{2, 0x01, 0x06, 17, 0x07});
        data.putLong(LockManagerActivity.LOCK_SERVICE.getLeastSignificantBits());
        data.putLong(LockManagerActivity.LOCK_SERVICE.getMostSignificantBits());
        return data.array();
    }

    /** The lock's side of a new connection: its service, then the connection, as the radio does */
    private void accept(BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(
                LockManagerActivity.LOCK_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(LockManagerActivity.KEY_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                received = c.getValue();
                if (Arrays.equals(received, ownKey)) {
                    app.onCharacteristicWrite(g, c, status);
                } else if (dropsOnWrongKey) {
                    shadow.notifyDisconnection(ADDRESS);
                } else {
                    app.onCharacteristicWrite(g, c, BluetoothGatt.GATT_WRITE_NOT_PERMITTED);
                }
            }
        });
        // The connection is reported later on the main looper, whereas Android's stack delivers
        // GATT callbacks on its own binder thread.
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(ADDRESS));
    }
}
