/*
 * Runs the camera preview on a surface and tries to decode a QR code from each preview frame,
 * finishing with the first text found. The camera is opened in onResume and released in onPause,
 * while the preview starts only when the surface is created, and surfaceCreated skips when no
 * camera is held. Each frame is wrapped as luminance data covering the whole preview and handed to
 * a single reused reader; a frame without a code just waits for the next.
 */
package com.alrazo.android.app.views.activities.qr;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.alrazo.android.app.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the camera's preview and reads QR codes from its frames; the first one read is returned
 * (RESULT_OK, its text and the mode the screen was given). Back cancels.
 */
@SuppressWarnings("deprecation")
public class ScanQrActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * The caller's mode is echoed back unchanged with the result, so the caller can tell what the
     * scan was for.
     */
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_RESULT = "result";

    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Held only between onResume and onPause; null otherwise.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);
        ((SurfaceView) findViewById(R.id.previewSurface)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no argument this opens the first back-facing camera and throws if it cannot be
        // opened.
        camera = Camera.open();
        camera.setPreviewCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so no further frames are delivered for the
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            // Frames reach onPreviewFrame only after startPreview.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // Finishing without setResult leaves the result as cancelled for the caller.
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
        // Frames already queued after a successful decode are ignored, so the result is not set
        // twice.
        if (isFinishing()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole frame from offset 0,0 and is not mirrored; the leading width
        // times height bytes of the frame are read as luminance.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_RESULT, text)
                    .putExtra(EXTRA_MODE, getIntent().getStringExtra(EXTRA_MODE)));
            finish();
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        } finally {
            // Reset after every attempt, found or not, so nothing carries over to the next frame.
            reader.reset();
        }
    }
}
