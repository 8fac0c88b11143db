/*
 * Stand-in for a plate-recognition engine, which no registry here serves. It reads the text of a
 * QR code in the camera frame with zxing's core, so a frame built from a plate number gives that
 * number back.
 */
package com.plate;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class PlateRecognizer {

    /** Returns the plate in an NV21 frame of the given size, or null when there is none. */
    public static String recognize(byte[] nv21, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
