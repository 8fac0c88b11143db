/*
 * Checks the PlatePlugin actions from the page's side. Each action is sent through PageBridge, and
 * the screen it starts is built from the started intent and driven by the test. The screen's
 * result is then delivered back to the page activity, and the plugin's answer is read as the last
 * JavaScript sent to the page. carNumber is tried with a plate frame and with the back button, and
 * carVin with a typed VIN.
 */
package com.renvotia.plate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvotia.www.PageBridge;
import com.renvotia.www.R;
import com.vin.VinActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlatePluginTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own PageBridge and plugin
     * state.
     */
    private final PageBridge page = new PageBridge();

    /** Follows the screen that the action starts, lets the test drive it, and hands its result back. */
    private String runScreen(String action, Class<? extends Activity> screenClass, java.util.function.Consumer<Activity> drive) {
        page.exec("PlatePlugin", action, "[]");
        // Takes the intent the action started; its component must name the expected screen class.
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(screenClass.getName(), started.getComponent().getClassName());
        // Building from the started intent gives the screen whatever extras the plugin put in it;
        // setup takes it through create, start and resume.
        Activity screen = Robolectric.buildActivity(screenClass, started).setup().get();
        drive.accept(screen);
        // The drive step must have finished the screen before its result code and result intent
        // are read.
        assertTrue(screen.isFinishing());
        // receiveResult delivers the screen's result to the page activity, which is how the plugin
        // receives the answer it turns into JavaScript.
        shadowOf(page.activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return page.lastJs();
    }

    /** An NV21 frame of the camera's preview size showing a QR code of the text. */
    private static byte[] frame(String text, Camera.Size size) throws WriterException {
        // The code is encoded at the full preview size, so each matrix cell maps to exactly one
        // luminance byte.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 holds width*height luminance bytes followed by half as many interleaved chroma
        // bytes; a 640x480 frame, for example, takes 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the picture is grey apart from the luminance written below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark cells become luminance 0 and light cells 255, which is stored in the signed
                // byte as -1.
                nv21[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void carNumberAnswersThePlateThatThePreviewShows() {
        String js = runScreen("carNumber", PlateActivity.class, screen -> {
            // The camera is read from the screen's private field so that preview frames go to the
            // very camera the screen registered with.
            Camera camera = ReflectionHelpers.getField(screen, "camera");
            Camera.Size size = camera.getParameters().getPreviewSize();
            try {
                // An all-zero frame holds no plate, so the screen must stay open.
                shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
                assertFalse(screen.isFinishing());
                shadowOf(camera).invokePreviewCallback(frame("沪A12345", size));
            } catch (WriterException e) {
                throw new AssertionError(e);
            }
        });
        // The page receives a success callback whose only argument is the plate from the frame.
        assertTrue(js, js.contains("cordova.callbackFromNative('cb',true,1,[\"沪A12345\"]"));
    }

    @Test
    public void plateBackButtonAnswersAnEmptyPlate() {
        String js = runScreen("carNumber", PlateActivity.class, screen -> screen.findViewById(R.id.back).performClick());
        // The back button answers with success and an empty string, not with an error.
        assertTrue(js, js.contains("cordova.callbackFromNative('cb',true,1,[\"\"]"));
    }

    @Test
    public void carVinAnswersTheConfirmedVin() {
        String js = runScreen("carVin", VinActivity.class, screen -> {
            // The VIN form is the first child of the content view; its first child is the text
            // field and its second is the control that confirms it.
            ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) form.getChildAt(0)).setText("LSVAM4187C2184847");
            form.getChildAt(1).performClick();
        });
        assertTrue(js, js.contains("cordova.callbackFromNative('cb',true,1,[\"LSVAM4187C2184847\"]"));
    }
}
