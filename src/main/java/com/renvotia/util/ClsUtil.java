package com.renvotia.util;

import android.bluetooth.BluetoothDevice;

/**
 * Calls a Bluetooth device's pairing methods by reflection; their exceptions go to the caller.
 */
public class ClsUtil {

    public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String pin) throws Exception {
        return (Boolean) btClass.getMethod("setPin", byte[].class).invoke(btDevice, pin.getBytes());
    }

    public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        return (Boolean) btClass.getMethod("createBond").invoke(btDevice);
    }
}
