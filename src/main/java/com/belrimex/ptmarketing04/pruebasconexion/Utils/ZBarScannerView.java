/*
 * Shows the camera preview in a SurfaceView and decodes each NV21 preview frame with ZXing's
 * MultiFormatReader. The camera is opened by startCamera and released by stopCamera. The surface
 * callbacks only track whether a display can be attached: preview starts without one and restarts
 * once the surface exists. onPreviewFrame clears mResultHandler before posting a hit to the main
 * thread, so frames are ignored until resumeCameraPreview sets a handler again.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.Result;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.List;

/**
 * Vista del escáner: muestra la vista previa de la cámara, decodifica cada imagen de la vista
 * previa (NV21) con ZXing y entrega el primer código leído al ResultHandler en el hilo principal.
 * Tras un resultado espera a resumeCameraPreview para entregar el siguiente.
 */
public class ZBarScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Recibe el código leído.
     */
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    /**
     * Null whenever the camera is closed; startCamera, stopCamera and setFlash all test it.
     */
    Camera mCamera;
    private final SurfaceView mPreview;
    private boolean mSurfaceReady = false;
    /**
     * Preview size read once when the camera opens; every frame is decoded as this size.
     */
    private int mWidth, mHeight;
    private ResultHandler mResultHandler;
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Camera callbacks do not arrive on the UI thread, so results are posted through this
     * main-looper handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ZBarScannerView(Context context) {
        super(context);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(this);
        addView(mPreview);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    /**
     * Abre la cámara trasera y empieza a recibir imágenes de la vista previa.
     */
    public void startCamera() {
        // A second call while the camera is open does nothing, so the callback is not registered
        // twice.
        if (mCamera != null) {
            return;
        }
        // If opening fails, mCamera stays null and the method returns with no preview.
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e("ZBarScannerView", "No se pudo abrir la cámara: " + e.getMessage());
            return;
        }
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mWidth = size.width;
        mHeight = size.height;
        // This turns only the on-screen image. Frame bytes keep the sensor orientation, so decode
        // also tries a rotated copy.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCamera.setDisplayOrientation(90);
        }
        mCamera.setPreviewCallback(this);
        showPreview();
    }

    public void stopCamera() {
        if (mCamera != null) {
            // The callback is removed before release so no frame reaches a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Vuelve a escuchar tras un resultado.
     * @param resultHandler
     */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
        // No callback was removed after a result. Setting the handler re-arms onPreviewFrame; the
        // callback and preview are then started again.
        if (mCamera != null) {
            mCamera.setPreviewCallback(this);
            showPreview();
        }
    }

    /**
     * Enciende (linterna) o apaga el flash; lanza IllegalStateException si no se puede.
     * @param flag
     */
    public void setFlash(boolean flag) {
        if (mCamera == null) {
            throw new IllegalStateException("Cámara cerrada");
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // flag false asks for OFF, which must itself be listed as supported, or the method throws.
        String mode = Camera.Parameters.FLASH_MODE_OFF;
        if (flag) {
            // TORCH is preferred; if it is missing this falls back to ON, and the check below
            // throws when ON is missing too.
            mode = modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH)
                    ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_ON;
        }
        if (modes == null || !modes.contains(mode)) {
            throw new IllegalStateException("Flash no disponible");
        }
        parameters.setFlashMode(mode);
        mCamera.setParameters(parameters);
    }

    private void showPreview() {
        try {
            // With no surface yet, preview starts without a display; surfaceCreated attaches it
            // later.
            if (mSurfaceReady) {
                mCamera.setPreviewDisplay(mPreview.getHolder());
            }
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e("ZBarScannerView", "Vista previa: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            // The preview is stopped first so the display can be set before it starts again.
            mCamera.stopPreview();
            showPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A null handler means a result is already pending, so the frame is dropped.
        if (mResultHandler == null || data == null) {
            return;
        }
        final Result result = decode(data, mWidth, mHeight);
        if (result == null) {
            return;
        }
        // The handler is captured and cleared here, so at most one result is posted until
        // resumeCameraPreview.
        final ResultHandler handler = mResultHandler;
        mResultHandler = null;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.handleResult(result);
            }
        });
    }

    /**
     * Busca un código en la luminancia (plano Y) de la imagen; si no lo halla prueba girada 90º,
     * como queda un código horizontal con el teléfono en vertical.
     */
    private Result decode(byte[] data, int width, int height) {
        // Round 0 reads the frame as it came; round 1 reads the copy rotated a quarter turn.
        for (int vuelta = 0; vuelta < 2; vuelta++) {
            try {
                // Only the first width*height bytes (the Y plane of NV21) are read as luminance;
                // the whole frame is the crop.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                com.google.zxing.Result raw = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                return new Result(raw.getText(), toFormat(raw.getBarcodeFormat()));
            } catch (ReaderException e) {
                // nada en esta orientación
            } finally {
                // Runs on success and failure, resetting the reader before the next attempt or
                // frame.
                mReader.reset();
            }
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rotates clockwise: pixel (x, y) goes to row x, column height-1-y. With width
                    // 4 and height 2, (0,0) lands at index 1, the top-right of the new 2-wide
                    // image.
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            data = rotated;
            int w = width;
            width = height;
            height = w;
        }
        return null;
    }

    /**
     * Maps a ZXing format by dropping underscores, e.g. EAN_13 becomes EAN13. valueOf throws
     * IllegalArgumentException if BarcodeFormat has no such constant.
     */
    private static BarcodeFormat toFormat(com.google.zxing.BarcodeFormat format) {
        return BarcodeFormat.valueOf(format.name().replace("_", ""));
    }
}
