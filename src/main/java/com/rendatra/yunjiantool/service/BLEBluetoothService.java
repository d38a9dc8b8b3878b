/*
 * Receives fetal-monitor data over Bluetooth LE and feeds it into BluetoothBaseService.parse.
 * start opens a GATT connection to mDevice, and the callbacks then run in order. A successful
 * connection triggers service discovery. Discovery subscribes to the first characteristic that can
 * notify. Each notification passes its value to parse, which cuts the bytes into frames. close
 * releases the GATT object, and cancel in the base class calls it.
 */
package com.rendatra.yunjiantool.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

/**
 * 蓝牙4.0：GATT连接，打开第一个可通知特征的通知，通知的数据交给parse。
 */
public class BLEBluetoothService extends BluetoothBaseService {
    /**
     * The client configuration descriptor; writing ENABLE_NOTIFICATION_VALUE to it asks the device
     * to start sending notifications.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private BluetoothGatt mGatt;

    @Override
    public void start() {
        isCancel = false;
        // With autoConnect false this is a direct connection attempt; the outcome arrives later in
        // onConnectionStateChange, not as a return value.
        mGatt = mDevice.connectGatt(this, false, mGattCallback);
        if (mGatt == null)
            dispServiceStatus("获取Socket失败");
    }

    @Override
    protected void close() {
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
    }

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Services can only be enumerated after discovery, so onServicesDiscovered continues
            // the setup.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // After cancel() has set isCancel, dispServiceStatus stays silent, so a disconnect
                // the app asked for is not reported as an error.
                dispServiceStatus("读取数据异常，蓝牙断开");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only the first notifiable characteristic across all services is subscribed; the
            // return stops the scan after it.
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        gatt.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
                        // Without this descriptor, notification is enabled on the phone side only.
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        }
                        // Connected is reported only once a data channel is in place, not when the
                        // link itself comes up.
                        dispInfor("蓝牙已连接");
                        return;
                    }
                }
            }
            // No characteristic could notify, so no data can ever arrive and the connection counts
            // as failed.
            dispServiceStatus("获取Socket失败");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // parse copies the bytes into its own buffer under its lock, so the callback's array
            // is not kept.
            parse(value, value.length);
        }
    };
}
