/*
 * Checks MainActivity as PageBridge builds it. The launch page is loaded, both plugins are
 * registered, and their error answers reach the page. The N5S scanner broadcast is forwarded only
 * on a good read, and its receiver is gone once the activity is destroyed. The scanner view's
 * lifecycle calls and the camera key pass through only once such a view is on screen. Location
 * requests are answered with the SDK error, a fix or a failed fix, including a second caller that
 * waits on a pending request.
 */
package com.renvotia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.renvotia.plate.PlatePlugin;
import com.renvotia.plugin.RenvotiaPlugin;
import com.tencent.map.geolocation.TencentLocation;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsLaunchPageAndBothPluginsAnswer() {
        PageBridge page = new PageBridge();
        assertEquals("file:///android_asset/www/index.html", shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.pluginManager.getPlugin("RenvotiaPlugin") instanceof RenvotiaPlugin);
        assertTrue(page.pluginManager.getPlugin("PlatePlugin") instanceof PlatePlugin);
        // An empty first share argument makes the plugin answer with an error callback.
        assertTrue(page.exec("RenvotiaPlugin", "share", "[\"\",\"t\",\"i\",\"u\"]")
                .contains("cordova.callbackFromNative('cb',false"));
        page.exec("PlatePlugin", "carVin", "[]");
        // A 404 result from the screen that carVin started reaches the page as an error callback
        // carrying -1.
        shadowOf(page.activity).receiveResult(shadowOf(page.activity).getNextStartedActivity(), 404, null);
        assertTrue(page.lastJs().contains("cordova.callbackFromNative('cb',false,9,[-1]"));
    }

    @Test
    public void n5sScannerSendsOnlyGoodReadsAndGoesWithTheActivity() {
        ShadowBuild.setModel("N5S");
        PageBridge page = new PageBridge();
        Context app = RuntimeEnvironment.getApplication();
        // A read whose SCAN_STATE is fail is dropped, so no JavaScript reaches the page.
        Intent failed = new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_STATE", "fail").putExtra("SCAN_BARCODE1", "x");
        app.sendBroadcast(failed);
        assertNull(page.lastJs());
        // An ok read passes SCAN_BARCODE1 to thimfone_scanner, with its quote escaped inside the
        // string literal.
        app.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_STATE", "ok").putExtra("SCAN_BARCODE1", "69\"01"));
        assertTrue(page.lastJs().contains("thimfone_scanner(\"69\\\"01\")"));
        // After destroy, no receiver is left for the scanner action, so the activity unregistered
        // the one it added.
        page.controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(failed).isEmpty());
    }

    /** A scanner view that records what the activity asks of it. */
    static class RecordingScannerView extends DecoratedBarcodeView {
        /**
         * Each overridden method records its name here instead of driving a camera, so the test
         * can check the exact order of calls.
         */
        final List<String> calls = new ArrayList<>();

        RecordingScannerView(Context context) {
            super(context);
            // The view takes the scanner's resource id, so once added the activity finds it and
            // drives it as its scanner.
            setId(R.id.zxing_barcode_scanner);
        }

        @Override public void resume() { calls.add("resume"); }
        @Override public void pause() { calls.add("pause"); }
        @Override public void decodeSingle(BarcodeCallback callback) { calls.add("decodeSingle"); }
        @Override public boolean onKeyDown(int keyCode, KeyEvent event) { calls.add("key"); return true; }
    }

    @Test
    public void scannerViewHandlersDriveTheViewWhenOneIsShown() {
        PageBridge page = new PageBridge();
        MainActivity activity = page.activity;
        KeyEvent camera = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA);
        // With no scanner view, the camera key is not consumed and triggerScan must not fail.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, camera));
        activity.triggerScan(null);

        RecordingScannerView view = new RecordingScannerView(activity);
        activity.addContentView(view, new android.view.ViewGroup.LayoutParams(10, 10));
        // Pausing and resuming the activity's lifecycle gives the first two recorded calls, pause
        // then resume.
        page.controller.pause().resume();
        // The direct pause and resume calls give the next two entries, triggerScan gives
        // decodeSingle, and the camera key reaches the view's onKeyDown.
        activity.pause(null);
        activity.resume(null);
        activity.triggerScan(null);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, camera));
        assertEquals(List.of("pause", "resume", "pause", "resume", "decodeSingle", "key"), view.calls);
    }

    @Test
    public void locationAnswersTheSdkErrorOrTheFix() {
        PageBridge page = new PageBridge();
        // The location SDK's native library cannot load off a device.
        assertTrue(page.exec("RenvotiaPlugin", "getLocation", "[]")
                .contains("\"{\\\"error\\\":true,\\\"msg\\\":\\\"自动加载libtencentloc.so失败\\\"}\""));

        // A second call while a request is pending waits for its end, leaving the UI thread free.
        ReflectionHelpers.setField(page.activity, "locationState", 1);
        page.activity.locationOpen(new CallbackContext("waiting", page.webView.getCordovaWebView()));
        // callbackContext holds the pending request, and onLocationChanged answers it before the
        // waiting caller.
        page.activity.callbackContext = new CallbackContext("fix", page.webView.getCordovaWebView());
        // Error code 0 is answered as a fix, with the location's fields as a JSON string.
        page.activity.onLocationChanged(location(), 0, "");
        String js = page.lastJs();
        assertTrue(js, js.contains("'fix',true"));
        // Every field equals its getter's name without the get prefix, so the JSON shows which
        // getter fed each key, such as code from getCityCode and street_no from getStreetNo.
        assertTrue(js, js.contains("\\\"name\\\":\\\"name\\\",\\\"address\\\":\\\"address\\\",\\\"code\\\":\\\"cityCode\\\","
                + "\\\"province\\\":\\\"province\\\",\\\"city\\\":\\\"city\\\",\\\"district\\\":\\\"district\\\","
                + "\\\"town\\\":\\\"town\\\",\\\"village\\\":\\\"village\\\",\\\"street\\\":\\\"street\\\","
                + "\\\"street_no\\\":\\\"streetNo\\\",\\\"lat\\\":31.5,\\\"lng\\\":121.25}"));
        // After 100 ms on the main looper the waiting caller gets the same JSON; only the callback
        // id differs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(js.replace("'fix'", "'waiting'"), page.lastJs());

        ReflectionHelpers.setField(page.activity, "locationState", 1);
        page.activity.locationOpen(new CallbackContext("waiting", page.webView.getCordovaWebView()));
        page.activity.callbackContext = new CallbackContext("lost", page.webView.getCordovaWebView());
        // Error code 1 is answered with the network-failure message instead of a fix, and the
        // waiting caller again gets the same reply.
        page.activity.onLocationChanged(location(), 1, "");
        js = page.lastJs();
        assertTrue(js.contains("'lost',true,1,[\"{\\\"error\\\":true,\\\"msg\\\":\\\"网络问题引起的定位失败\\\"}\"]"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(js.replace("'lost'", "'waiting'"), page.lastJs());
    }

    /** A fix whose getters answer their own names, and fixed coordinates. */
    private static TencentLocation location() {
        return (TencentLocation) Proxy.newProxyInstance(TencentLocation.class.getClassLoader(),
                new Class<?>[] {TencentLocation.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("getLatitude")) return 31.5;
                    if (name.equals("getLongitude")) return 121.25;
                    // For getCityCode, charAt(3) is C, lowered to c, and ityCode follows, giving
                    // cityCode.
                    return Character.toLowerCase(name.charAt(3)) + name.substring(4);
                });
    }
}
