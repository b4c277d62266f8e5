/*
 * Tests the scanner screen by feeding Robolectric's shadow camera a made-up preview frame. A ZXing
 * writer draws an EAN-13 or QR code into a BitMatrix, show() paints it into an NV21 frame and
 * calls the preview callback; the scanner decodes it and, for a barcode, checks the connection and
 * searches the product in the background, which scanned() waits for. camera() reaches the camera
 * through reflection on the first child of content_frame, and scanner() grants the camera
 * permission before opening; the refused-camera test opens without it.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scanner: a barcode's product (details, add to cart), a QR code's address, flash, refused camera. */
public class ScannerTest extends CatalogueTestBase {

    private static ScannerActivity scanner(Intent intent) {
        // Granting the permission before opening keeps the screen from asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return openMenuFirst(ScannerActivity.class, intent);
    }

    private static Camera camera(ScannerActivity scanner) {
        // Reads the private mCamera field of the first child of content_frame.
        return ReflectionHelpers.getField(((ViewGroup) scanner.findViewById(R.id.content_frame)).getChildAt(0), "mCamera");
    }

    /** Gives the camera a preview frame (NV21) with the code drawn in its middle. */
    private static void show(ScannerActivity scanner, BitMatrix code) throws Exception {
        Camera camera = camera(scanner);
        int w = camera.getParameters().getPreviewSize().width, h = camera.getParameters().getPreviewSize().height;
        // NV21 is w×h luma bytes followed by w×h/2 interleaved chroma bytes, w×h×3/2 in all.
        byte[] frame = new byte[w * h * 3 / 2];
        // Luma 255 gives a white background and chroma 128 keeps the frame free of colour.
        Arrays.fill(frame, 0, w * h, (byte) 255);
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Each dark module sets its luma byte to 0, centred in the frame: for a 640×480
                // preview and a 380×120 code, the offsets are (640-380)/2 = 130 across and
                // (480-120)/2 = 180 down. The code must be no larger than the preview, or the
                // offsets turn negative.
                if (code.get(x, y)) frame[(y + (h - code.getHeight()) / 2) * w + x + (w - code.getWidth()) / 2] = 0;
            }
        }
        // Delivers the frame, then runs the main looper and pending work so the decode result is
        // handled.
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
        settle();
    }

    /** Waits for the scanned product to show (the connectivity check and the search run in the background). */
    private static void scanned(final ScannerActivity scanner) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // scan_detail becomes visible only once the product found for the code has been
                // shown.
                return scanner.findViewById(R.id.scan_detail).getVisibility() == View.VISIBLE;
            }
        });
        settle();
    }

    @Test
    public void barcodeShowsItsProductToOpenOrAddToCart() throws Exception {
        // Goes through the drawer from the main screen, so started() checks that the drawer entry
        // opens the scanner.
        drawer(loginToMain(), "Scanner");
        ScannerActivity scanner = scanner(started(ScannerActivity.class));
        show(scanner, new EAN13Writer().encode("8412345000607", BarcodeFormat.EAN_13, 380, 120));
        scanned(scanner);
        assertEquals("Filtro de aceite W 712/75", ((TextView) scanner.findViewById(R.id.scanDenoText)).getText().toString());
        assertEquals("Mann-Filter", ((TextView) scanner.findViewById(R.id.scanManufacturer)).getText().toString());

        scanner.findViewById(R.id.btn_scanner_details).performClick();
        // detailsCode() reads the Code extra of the details screen that was started.
        assertEquals("FA-3001", detailsCode());

        scanner.findViewById(R.id.btn_scanner_add_cart).performClick();
        Dialog quantity = ShadowDialog.getLatestDialog();
        // From the starting 1 unit, two pluses and one minus give 2.
        quantity.findViewById(R.id.btn_add).performClick();
        quantity.findViewById(R.id.btn_add).performClick();
        quantity.findViewById(R.id.btn_del).performClick();
        assertEquals("2", ((EditText) quantity.findViewById(R.id.edit_product_unid)).getText().toString());
        quantity.findViewById(R.id.btn_product_add_cart).performClick();
        // A successful add shows an alert titled produc_added whose positive button opens the
        // cart.
        AlertDialog added = alert();
        assertEquals(scanner.getString(R.string.produc_added), shadowOf(added).getTitle().toString());
        assertEquals(Integer.valueOf(2), StubServer.store().client(CCL).cart.get("FA-3001"));
        added.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(CarritoActivity.class);
    }

    @Test
    public void qrCodeAsksThenOpensItsAddress() throws Exception {
        login(EMAIL, PASS, CCL);
        String url = "http://www.store.example/promociones/verano.html";
        ScannerActivity scanner = scanner(start(ScannerActivity.class));
        show(scanner, new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 200, 200));
        // A QR code holding an address asks first, showing that address, and only on acceptance
        // starts ACTION_VIEW for it.
        AlertDialog ask = alert();
        assertTrue(shadowOf(ask).getMessage().toString().contains(url));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(url, open.getDataString());
    }

    /** A QR code of plain text, which no app opens: the scanner says so and scans again instead of crashing. */
    @Test
    public void qrCodeOfPlainTextShowsAnError() throws Exception {
        login(EMAIL, PASS, CCL);
        // With checkActivities on, Robolectric throws when no activity resolves an intent, so
        // opening plain text fails as it would on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        final ScannerActivity scanner = scanner(start(ScannerActivity.class));
        show(scanner, new QRCodeWriter().encode("Oferta de verano", BarcodeFormat.QR_CODE, 200, 200));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        showsMessage(scanner, R.string.error);
        // A non-null mResultHandler on the scanner view shows that the scanner listens for codes
        // again after the error.
        assertTrue(ReflectionHelpers.getField(((ViewGroup) scanner.findViewById(R.id.content_frame)).getChildAt(0), "mResultHandler") != null);
    }

    /** A cleared units field is refused in the dialog (it was parsed as a number and crashed the screen). */
    @Test
    public void emptyUnitsStayInTheDialog() throws Exception {
        login(EMAIL, PASS, CCL);
        ScannerActivity scanner = scanner(start(ScannerActivity.class));
        show(scanner, new EAN13Writer().encode("8412345000607", BarcodeFormat.EAN_13, 380, 120));
        scanned(scanner);
        scanner.findViewById(R.id.btn_scanner_add_cart).performClick();
        Dialog quantity = ShadowDialog.getLatestDialog();
        EditText und = (EditText) quantity.findViewById(R.id.edit_product_unid);
        und.setText("");
        // With an empty field the dialog stays open, the field shows error_field_required and
        // nothing reaches the cart.
        quantity.findViewById(R.id.btn_product_add_cart).performClick();
        assertTrue(quantity.isShowing());
        assertEquals(scanner.getString(R.string.error_field_required), String.valueOf(und.getError()));
        assertNull(StubServer.store().client(CCL).cart.get("FA-3001"));
    }

    /** The connectivity check (a ping) that each scan makes runs off the main thread, which it would freeze. */
    @Test
    public void scanChecksTheConnectionOffTheMainThread() throws Exception {
        login(EMAIL, PASS, CCL);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Probe is opened in place of ScannerActivity so its isOnlineNet override can record the
        // thread.
        Probe scanner = openMenuFirst(Probe.class, start(Probe.class));
        show(scanner, new EAN13Writer().encode("8412345000607", BarcodeFormat.EAN_13, 380, 120));
        scanned(scanner);
        // FALSE, not null: the check ran, and it did not run on the main looper.
        assertEquals(Boolean.FALSE, scanner.onMain);
    }

    /** Records on which thread the connectivity check runs. */
    public static class Probe extends ScannerActivity {
        /**
         * volatile because a background thread writes it and the test thread reads it; it stays
         * null until the first check.
         */
        volatile Boolean onMain;

        @Override
        public Boolean isOnlineNet() {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            return super.isOnlineNet();
        }
    }

    @Test
    public void flashTurnsOnAndOff() throws Exception {
        login(EMAIL, PASS, CCL);
        ScannerActivity scanner = scanner(start(ScannerActivity.class));
        Camera camera = camera(scanner);
        // Declares the off and torch flash modes as supported on the shadow camera parameters.
        shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        // menuBar is read through reflection to check which flash item is visible.
        Menu bar = ReflectionHelpers.getField(scanner, "menuBar");
        // The OpcFlashOFF item turns the torch on and reveals OpcFlashON; that item turns the
        // flash off and hides itself again.
        menu(scanner, R.id.OpcFlashOFF);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(bar.findItem(R.id.OpcFlashON).isVisible());
        menu(scanner, R.id.OpcFlashON);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(bar.findItem(R.id.OpcFlashON).isVisible());
    }

    @Test
    public void refusedCameraGoesBackHome() throws Exception {
        login(EMAIL, PASS, CCL);
        // Opened with open() instead of scanner(), so the permission is not granted and the screen
        // asks for CAMERA.
        ScannerActivity scanner = open(ScannerActivity.class, start(ScannerActivity.class));
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        // Denying request code 1 sends the user to MainActivity and finishes the scanner.
        scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        started(MainActivity.class);
        assertTrue(scanner.isFinishing());
    }
}
