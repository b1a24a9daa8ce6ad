/*
 * Single-shot capture screen built in code: a preview surface with a shutter button laid over its
 * bottom centre. The shutter is enabled only while the camera runs. surfaceCreated opens the
 * camera and starts the preview. The shutter calls takePicture, and onPictureTaken writes the JPEG
 * bytes to the requested path and finishes with the result. A camera failure or a write failure
 * finishes with RESULT_CANCELED instead.
 */
package com.priderex.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * OCR camera: shows the preview of the back camera and, when the shutter is pressed, saves the
 * picture to the "outputFilePath" extra and returns RESULT_OK with that path as "imagePath".
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {
    /**
     * Null until surfaceCreated succeeds and again after releaseCamera.
     */
    private Camera camera;
    private Button shutterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        layout.addView(preview);
        shutterButton = new Button(this);
        shutterButton.setText("拍照");
        // Starts disabled, so no click can reach a camera that is not yet open.
        shutterButton.setEnabled(false);
        shutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before capturing, so a second tap cannot start another takePicture
                // while one is in progress.
                shutterButton.setEnabled(false);
                camera.takePicture(null, null, CameraActivity.this);
            }
        });
        layout.addView(shutterButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The no-argument open gives the first back-facing camera, or null when there is none.
            // A null then throws at setPreviewDisplay and lands in the catch below.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            shutterButton.setEnabled(true);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseCamera();
            // Cancelled, not OK, so the caller knows no picture was taken.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Also disables the shutter, so a tap after teardown does nothing.
        releaseCamera();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The caller chooses the file; OcrFileUtil.getOutputFile is one such path.
        String path = getIntent().getStringExtra("outputFilePath");
        // try-with-resources closes the file before the result is set, so the caller reads a
        // complete file.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        // The same path is returned under imagePath, so the caller need not remember what it sent.
        result.putExtra("imagePath", path);
        setResult(RESULT_OK, result);
        finish();
    }

    private void releaseCamera() {
        // Disabled first, so a click cannot reach the camera while it is being released.
        shutterButton.setEnabled(false);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
