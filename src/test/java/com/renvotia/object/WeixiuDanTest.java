/*
 * Prints a receipt from WeixiuDan to a connected, shadowed RFCOMM socket and compares the exact
 * bytes that reach the printer side. The company name is framed by printer commands, and the
 * customer fields, the total and the signature lines follow as GBK text.
 */
package com.renvotia.object;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.renvotia.util.PrinterService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeixiuDanTest {

    @Test
    public void receiptReachesThePrinterSocketWhenPrinted() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothSocket socket = adapter.getRemoteDevice("00:11:22:33:44:55")
                .createInsecureRfcommSocketToServiceRecord(UUID.fromString(PrinterService.CONTENT_UUID));
        socket.connect();
        // The sink exposes everything written to the socket's output stream as an input stream, so
        // reading it gives the printed bytes.
        InputStream printer = shadowOf(socket).getOutputStreamSink();

        WeixiuDan dan = new WeixiuDan(socket.getOutputStream());
        dan.setCompanyName("仁沃汽修");
        dan.setPersonInfo(new JSONObject().put("车牌", "沪A12345").put("电话", "138"));
        dan.setTotalPay(12.5);
        // Setting the receipt's fields writes nothing; bytes appear only when print runs.
        assertEquals(0, printer.available());
        dan.print();

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Font A; then centred, bold, double height for the company name, and a reset after it.
        expected.write(new byte[] {0x1B, 0x4D, 0, 0x1B, 0x61, 1, 0x1B, 0x45, 1, 0x1D, 0x21, 1});
        expected.write("仁沃汽修\n".getBytes("GBK"));
        expected.write(new byte[] {0x1B, 0x40});
        // Each JSON entry prints as key:value on its own line, in the order it was put. 合计 takes 4
        // GBK bytes, then 24 spaces and the 4 bytes of 12.5 fill a 32-byte line. A rule of 32
        // dashes and three line feeds end the receipt.
        expected.write(("车牌:沪A12345\n电话:138\n合计" + " ".repeat(24) + "12.5\n客户确认签字:\n" + "-".repeat(32) + "\n\n\n").getBytes("GBK"));
        assertArrayEquals(expected.toByteArray(), printer.readNBytes(printer.available()));
    }
}
