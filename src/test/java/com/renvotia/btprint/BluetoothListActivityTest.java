/*
 * Drives the Bluetooth device list screen under Robolectric through one session. The device passed
 * as btAddress is connected at start, and tapping another bonded device reconnects. A discovered
 * device is bonded on tap and moves to the paired list once bonded. The back button and the back
 * key both return the last connected address with result 1. The shadowed adapter's enabled flag
 * decides whether each connect succeeds, and idleUntil is also used by other tests to wait for
 * background connects.
 */
package com.renvotia.btprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotia.www.R;

import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothListActivityTest {

    /**
     * The default adapter is shadowed by Robolectric, so the test sets its bonded devices and its
     * enabled state.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Builds a remote device and sets its name and bond state on its shadow.
     */
    private BluetoothDevice device(String address, String name, int bondState) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    /** Runs the UI thread until the condition holds, as a connect thread finishes in its own time. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Tries at most 500 rounds of 10 ms, about 5 seconds, and drains the main looper each
        // round so that runOnUiThread callbacks from the connect thread run; the final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Finds a row by equality rather than by a fixed index, because the row order follows a set's
     * iteration order.
     */
    private static int position(ListView list, BluetoothDevice device) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(device)) return i;
        }
        throw new AssertionError(device + " not listed");
    }

    @Test
    public void listsPairsConnectsAndReturnsTheConnectedAddress() throws InterruptedException {
        BluetoothDevice printer = device("00:11:22:33:44:55", "Printer", BluetoothDevice.BOND_BONDED);
        // The second bonded device shares the name Printer, so only its address tells the two
        // apart.
        BluetoothDevice twin = device("00:11:22:33:44:66", "Printer", BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Set.of(printer, twin));
        // Passing btAddress in the intent makes the screen connect to that device as soon as it
        // starts.
        BluetoothListActivity screen = Robolectric.buildActivity(BluetoothListActivity.class,
                new Intent().putExtra("btAddress", printer.getAddress())).setup().get();
        TextView message = screen.findViewById(R.id.unconnectMsg);
        ListView paired = screen.findViewById(R.id.bluetoothPairedList);
        ListView unpaired = screen.findViewById(R.id.bluetoothUnpairedList);
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

        // Both bonded devices are listed, even though they have the same name.
        assertEquals(2, paired.getAdapter().getCount());
        // The status text names the device and success only after the connect thread's UI callback
        // has run.
        idleUntil(() -> "连接Printer成功".equals(message.getText().toString()));
        assertNotNull(app.getBluetoothSocket());
        assertEquals(printer, app.getBluetoothDevice());
        // Another printer of the same name is tapped: it is not the connected one.
        shadowOf(paired).performItemClick(position(paired, twin));
        // The app's stored device switches to twin once that connect has ended.
        idleUntil(() -> twin.equals(app.getBluetoothDevice()));

        // A new printer is found and tapped: a bond is asked for with an empty PIN.
        BluetoothDevice found = device("66:77:88:99:AA:BB", "P2", BluetoothDevice.BOND_NONE);
        // An ACTION_FOUND broadcast is how a discovered device reaches the unpaired list.
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, unpaired.getAdapter().getCount());
        shadowOf(unpaired).performItemClick(0);
        assertEquals(0, shadowOf(found).getPin().length);

        // The bond completes while Bluetooth is off, so the connect that follows fails.
        shadowOf(adapter).setEnabled(false);
        shadowOf(found).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Set.of(printer, twin, found));
        // The bond-state broadcast moves found between the lists, so the unpaired count goes from
        // 1 to 0 and the paired count from 2 to 3, and it starts a connect that fails with
        // Bluetooth off.
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, unpaired.getAdapter().getCount());
        assertEquals(3, paired.getAdapter().getCount());
        idleUntil(() -> "连接P2失败".equals(message.getText().toString()));

        shadowOf(adapter).setEnabled(true);
        // With Bluetooth enabled again, tapping found in the paired list connects to it.
        shadowOf(paired).performItemClick(position(paired, found));
        idleUntil(() -> "连接P2成功".equals(message.getText().toString()));
        assertEquals(found, app.getBluetoothDevice());

        screen.findViewById(R.id.backBtn).performClick();
        // Result code 1 carries the last connected address, not the one passed in at start.
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(found.getAddress(), shadowOf(screen).getResultIntent().getStringExtra("btAddress"));
        // Clearing the result first shows that the back key sets it again on its own.
        screen.setResult(0, null);
        // onKeyDown returns true, meaning the screen consumed the back key.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(found.getAddress(), shadowOf(screen).getResultIntent().getStringExtra("btAddress"));
    }
}
