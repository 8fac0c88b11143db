/*
 * Exercises RenvotiaPlugin through PageBridge. share builds a chooser around a send intent.
 * qrcodeByPart docks a scanning strip above the web view, except on the N5S model, and sends each
 * decoded code to a named JavaScript function; qrcodeByPartClose removes the strip again.
 * systemSound plays a beep. Decodes are fed straight into the plugin's scanCallback, so no camera
 * frames are needed.
 */
package com.renvotia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.ToneGenerator;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.renvotia.www.PageBridge;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RenvotiaPluginTest {

    private final PageBridge page = new PageBridge();

    @Test
    public void shareOpensTheChooserWithItsStrings() {
        // The sent text joins the second and fourth arguments with a line feed; the third argument
        // is not in it.
        page.exec("RenvotiaPlugin", "share", "[\"标题\",\"正文\",\"http://img\",\"http://page\"]");
        // The chooser is looked up on the application's shadow, and an activity started from
        // outside an activity context needs FLAG_ACTIVITY_NEW_TASK, which is checked below.
        Intent chooser = shadowOf(page.activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("正文\nhttp://page", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Looks the strip up by its fixed view id; null means no strip is attached.
     */
    private DecoratedBarcodeView strip() {
        return page.activity.findViewById(1072);
    }

    private void decode(String code) {
        RenvotiaPlugin plugin = (RenvotiaPlugin) page.pluginManager.getPlugin("RenvotiaPlugin");
        // Calls the plugin's scan callback directly with a QR result, as a decoder would after a
        // read.
        plugin.scanCallback.barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
    }

    private int webViewTopMargin() {
        return ((FrameLayout.LayoutParams) page.webView.getLayoutParams()).topMargin;
    }

    @Test
    public void stripDocksAboveTheWebViewAndSendsEachCode() {
        // On the N5S model qrcodeByPart attaches no strip.
        ShadowBuild.setModel("N5S");
        page.exec("RenvotiaPlugin", "qrcodeByPart", "[\"onCode\"]");
        assertNull(strip());
        ShadowBuild.setModel("N4");

        // Robolectric's web view takes no frame in layout: give it the one a device would.
        ReflectionHelpers.setField(View.class, page.webView, "mBottom", 800);
        // With mBottom set to 800 and mTop still 0, the height is 800, so the strip's height and
        // the web view's top margin are both expected to be 200.
        int height = page.webView.getHeight();
        // Registers camera 0 with Robolectric so that a camera is reported present.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        page.exec("RenvotiaPlugin", "qrcodeByPart", "[\"onCode\"]");
        assertEquals(height / 4, strip().getLayoutParams().height);
        assertEquals(height / 4, webViewTopMargin());
        // The quote inside the code must reach the page escaped within the string literal passed
        // to onCode.
        decode("A\"1");
        assertTrue(page.lastJs().contains("onCode(\"A\\\"1\");"));
        // The strip rests 1200 ms after a code, and the UI thread goes on meanwhile.
        assertNull(strip().getBarcodeView().getCameraInstance());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertNotNull(strip().getBarcodeView().getCameraInstance());

        View first = strip();
        page.exec("RenvotiaPlugin", "qrcodeByPart", "[\"onOther\"]");
        // A second qrcodeByPart keeps the attached strip and only changes the function that later
        // codes are sent to.
        assertEquals(first, strip());
        decode("B2");
        assertTrue(page.lastJs().contains("onOther(\"B2\");"));
    }

    @Test
    public void closeRemovesTheStripAndTheMargin() {
        page.exec("RenvotiaPlugin", "qrcodeByPart", "[\"onCode\"]");
        // Closing must undo both effects of opening: the strip is removed and the web view's top
        // margin returns to 0.
        page.exec("RenvotiaPlugin", "qrcodeByPartClose", "[]");
        assertNull(strip());
        assertEquals(0, webViewTopMargin());
    }

    @Test
    public void systemSoundPlaysATone() {
        page.exec("RenvotiaPlugin", "systemSound", "[]");
        // ShadowToneGenerator records every tone played, so a single entry means one beep per
        // call.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());
    }
}
