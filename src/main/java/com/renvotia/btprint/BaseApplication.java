package com.renvotia.btprint;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

/**
 * The app's Application; keeps the Bluetooth connection that BTHelper made last for the whole app.
 */
public class BaseApplication extends Application {

    private BluetoothSocket bluetoothSocket;
    private BluetoothDevice bluetoothDevice;

    public BluetoothSocket getBluetoothSocket() {
        return bluetoothSocket;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    void setConnection(BluetoothDevice device, BluetoothSocket socket) {
        bluetoothDevice = device;
        bluetoothSocket = socket;
    }
}
