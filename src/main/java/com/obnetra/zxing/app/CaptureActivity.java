/*
 * A SurfaceView is the only content. Once its surface exists, the camera is opened, previews into
 * it and delivers every frame to onPreviewFrame. Each frame is decoded as a QR code from its
 * luminance plane. The first success or hard decode failure ends the activity through finishWith,
 * while frames with no code are skipped. The camera is released on every exit: finishing, pausing
 * or the surface going away.
 */
package com.obnetra.zxing.app;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code with the camera and returns its text: extras "result_type" 1 and
 * "result_string" when a code was read, "result_type" 2 when a code was seen but could not be
 * decoded or the camera could not be used.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        // The camera opens in surfaceCreated, because setPreviewDisplay needs a created surface.
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Any failure to open or start the camera ends the scan with result_type 2 and no
            // text.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            finishWith(2, null);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The whole frame is used as the luminance image, uncropped and not mirrored.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            finishWith(1, result.getText());
        } catch (NotFoundException e) {
            // No code in this frame: keep scanning.
        } catch (ReaderException e) {
            // NotFoundException is a subclass of ReaderException, so it must be caught first. Only
            // other decode errors, such as checksum or format errors, reach this clause.
            finishWith(2, null);
        }
    }

    private void finishWith(int resultType, String text) {
        // Releasing first clears the preview callback, so later frames stop reaching
        // onPreviewFrame.
        releaseCamera();
        Intent data = new Intent();
        data.putExtra("result_type", resultType);
        data.putExtra("result_string", text);
        setResult(RESULT_OK, data);
        finish();
    }

    private void releaseCamera() {
        // The null check lets finishWith, onPause and surfaceDestroyed all call this for the same
        // scan.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }
}
