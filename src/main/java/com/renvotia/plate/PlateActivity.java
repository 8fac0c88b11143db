/*
 * Opens the default camera in onCreate, attaches it to the surface once the surface exists, and
 * passes every preview frame to PlateRecognizer along with the preview size. The camera field is
 * shared by these callbacks and released in onDestroy.
 */
package com.renvotia.plate;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.plate.PlateRecognizer;
import com.renvotia.www.R;

import java.io.IOException;

/**
 * Shows the camera's preview and hands each frame to the plate-recognition engine. The first plate
 * read ends the screen with result 200 and "resCarNumber"; the back button ends it with 200 and an
 * empty plate; a camera that cannot be opened ends it with 404.
 */
public class PlateActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plate);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithPlate("");
            }
        });
        // Camera.open throws RuntimeException when the camera cannot be opened and returns null
        // when there is no back-facing camera; both cases end at the null check below.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (camera == null) {
            setResult(404);
            finish();
            // Returning skips setting callbacks on a screen that is already finishing.
            return;
        }
        // The frame callback is set before the preview starts, so the first preview frame already
        // reaches onPreviewFrame.
        camera.setPreviewCallback(this);
        ((SurfaceView) findViewById(R.id.surfaceViwe)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // A preview display can only be attached once the surface exists, which is why the
            // preview starts here and not in onCreate.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
            setResult(404);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The engine gets the width and height along with the raw bytes, read from the camera's
        // parameters on every frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String plate = PlateRecognizer.recognize(data, size.width, size.height);
        // A null answer leaves the screen open for the next frame; the first non-null plate
        // finishes it.
        if (plate != null) {
            finishWithPlate(plate);
        }
    }

    private void finishWithPlate(String plate) {
        setResult(200, new Intent().putExtra("resCarNumber", plate));
        finish();
    }

    @Override
    protected void onDestroy() {
        if (camera != null) {
            // Clearing the frame callback before stopping keeps a late frame from calling
            // onPreviewFrame on a camera that is about to be released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }
}
