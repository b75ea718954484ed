/*
 * Stand-in for the phone's camera held over a QR code (e.g. the sticker with a tyre sensor's id).
 * It plays the parts the platform plays for the app's QR scanner (com.obnetra.zxing.app.CaptureActivity):
 * the scanner's preview surface comes up (its SurfaceHolder callbacks), and the camera the scanner
 * opened hands the preview callback the scanner registered frames in the camera's preview format
 * (NV21, the preview size of the camera's parameters) showing the QR code of the given text, drawn
 * with zxing's QRCodeWriter. The scanner's own zxing decoding reads the text from those frames.
 */
package com.obnetra.tpms.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

public class QrCamera {
    private static final int FRAMES = 5;

    /**
     * Holds the camera over the QR code of {@code text} while the started scanner screen
     * {@code scanner} previews: its surface is created, then the camera it opened delivers up to
     * five preview frames, stopping once the scanner has finished (it read the code).
     */
    public static void show(Activity scanner, String text) {
        SurfaceView preview = findSurface(scanner.getWindow().getDecorView());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, preview.getWidth(), preview.getHeight());
        }
        for (int i = 0; i < FRAMES && !scanner.isFinishing(); i++) {
            Camera camera = ReflectionHelpers.getField(scanner, "camera");
            if (camera == null) {
                return;
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Every frame is the same pixel-exact image, centred and upright; a real camera's
            // frames differ from one to the next with focus, light and angle.
            shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        }
    }

    /** An NV21 frame of width x height: the QR code of text, black on white, in the middle. */
    static byte[] frame(String text, int width, int height) {
        BitMatrix code;
        try {
            int side = Math.min(width, height);
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        } catch (WriterException e) {
            throw new IllegalArgumentException("no QR code holds " + text, e);
        }
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView found = findSurface(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
