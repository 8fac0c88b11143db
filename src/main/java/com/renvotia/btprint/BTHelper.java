/*
 * Opens an insecure RFCOMM socket to a device on a background thread, using the service UUID from
 * PrinterService, and reports progress through a ConnectCallback. onConnecting runs on the calling
 * thread before the thread starts, and the remaining callbacks run on the activity's UI thread
 * once the connect has ended. A successful socket is stored in the application object, which must
 * be a BaseApplication or the cast fails. setConnectCallback must be called before
 * connectToDevice, since the callback is used without a null check.
 */
package com.renvotia.btprint;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.renvotia.util.PrinterService;

import java.io.IOException;
import java.util.UUID;

/**
 * Connects to a printer's serial-port service over RFCOMM and keeps a successful connection in
 * BaseApplication.
 */
public class BTHelper {

    public interface ConnectCallback {
        void onConnected(BluetoothDevice device);

        void onConnectError(BluetoothDevice device);

        void onConnecting();

        void onConnectFinish();
    }

    private final Activity activity;
    private ConnectCallback connectCallback;

    public BTHelper(Activity activity) {
        this.activity = activity;
    }

    public void setConnectCallback(ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    public void connectToDevice(String address) {
        // Resolves the address through the default adapter; getRemoteDevice throws
        // IllegalArgumentException for a malformed address.
        connectToDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
    }

    /**
     * socket.connect() blocks, so it runs on its own thread; the callbacks run on the UI thread.
     */
    public void connectToDevice(final BluetoothDevice device) {
        connectCallback.onConnecting();
        new Thread("btConnectThread") {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString(PrinterService.CONTENT_UUID));
                    socket.connect();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure while creating or connecting the socket lands here; a created
                    // socket is closed, and nulling it is what makes the UI step report an error.
                    close(socket);
                    socket = null;
                }
                // The Runnable can only capture a final variable, and socket is reassigned above,
                // so it gets a final copy.
                final BluetoothSocket connected = socket;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onConnectFinish runs before the outcome callback on both branches.
                        connectCallback.onConnectFinish();
                        // The connection is stored before onConnected, so that callback can
                        // already read it from BaseApplication; setConnection only replaces the
                        // earlier device and socket.
                        if (connected != null) {
                            ((BaseApplication) activity.getApplicationContext()).setConnection(device, connected);
                            connectCallback.onConnected(device);
                        } else {
                            connectCallback.onConnectError(device);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Closing is best effort: a failure to close is only printed, since the connect error is
     * reported anyway.
     */
    private static void close(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
