package com.belrimex.ptmarketing04.pruebasconexion.Utils;

import android.hardware.Camera;
import android.os.Looper;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Un código dibujado de lado en una imagen NV21 que la cámara (sombra de Robolectric) entrega a la vista
 * se lee en el segundo intento, con la imagen girada (la lectura directa pasa por ScannerTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ZBarScannerViewTest {

    private Result recibido;

    @Test
    public void leeEan13EnVertical() throws Exception {
        Result r = escanear(new EAN13Writer().encode("8412345678905", com.google.zxing.BarcodeFormat.EAN_13, 380, 120), true);
        assertEquals("8412345678905", r.getContents());
    }

    /**
     * Dibuja el código centrado en una imagen NV21 del tamaño de la vista previa y se la da a la cámara.
     */
    private Result escanear(BitMatrix m, boolean girado) {
        ZBarScannerView view = new ZBarScannerView(RuntimeEnvironment.getApplication());
        view.setResultHandler(new ZBarScannerView.ResultHandler() {
            @Override
            public void handleResult(Result rawResult) {
                recibido = rawResult;
            }
        });
        view.startCamera();
        Camera.Size size = view.mCamera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, 0, w * h, (byte) 255);
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        int mw = girado ? m.getHeight() : m.getWidth(), mh = girado ? m.getWidth() : m.getHeight();
        for (int y = 0; y < mh; y++) {
            for (int x = 0; x < mw; x++) {
                if (girado ? m.get(y, x) : m.get(x, y)) {
                    frame[(y + (h - mh) / 2) * w + x + (w - mw) / 2] = 0;
                }
            }
        }
        shadowOf(view.mCamera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        view.stopCamera();
        assertNotNull(recibido);
        return recibido;
    }
}
