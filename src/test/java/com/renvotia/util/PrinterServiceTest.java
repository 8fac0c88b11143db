/*
 * Checks how PrinterService reports connects under Robolectric. With Bluetooth off, a connect
 * fails and a toast is shown; with it on, the service reports a connected socket. After that
 * socket is closed, a retry with Bluetooth off shows a second toast with the failure text and
 * leaves the service disconnected. idleUntil from the list-screen test waits for each background
 * connect.
 */
package com.renvotia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.renvotia.btprint.BluetoothListActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrinterServiceTest {

    @Test
    public void connectsThePrinterAndReportsAFailedConnect() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        // Creating the service and binding it yields its LocalBinder, whose getService gives the
        // instance used below.
        PrinterService service = ((PrinterService.LocalBinder) Robolectric.buildService(PrinterService.class)
                .create().get().onBind(new Intent())).getService();

        // Bluetooth is off at first: no socket can be made, and the failure is told.
        service.setPrintDevice(printer);
        BluetoothListActivityTest.idleUntil(() -> ShadowToast.shownToastCount() == 1);
        shadowOf(adapter).setEnabled(true);
        service.setPrintDevice(printer);
        // Waiting on isConnected covers a connect that ends in the background.
        BluetoothListActivityTest.idleUntil(service::isConnected);
        assertTrue(service.getBluetoothSocket().isConnected());

        // The printer drops the line, and Bluetooth is off for the next try.
        service.getBluetoothSocket().close();
        shadowOf(adapter).setEnabled(false);
        // With the old socket closed and Bluetooth off, this connect can only fail.
        service.setPrintDevice(printer);
        BluetoothListActivityTest.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
        // The failed retry leaves the service disconnected, not holding the closed socket.
        assertFalse(service.isConnected());
    }
}
