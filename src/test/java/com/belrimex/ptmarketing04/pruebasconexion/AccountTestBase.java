package com.belrimex.ptmarketing04.pruebasconexion;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the start-and-account tests: dialogs, views found by their text, the drawer and the stand-in's data.
 */
public abstract class AccountTestBase extends AppTest {

    protected static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    protected static String title(AlertDialog d) {
        return String.valueOf(shadowOf(d).getTitle());
    }

    /** Presses a button of the dialog and runs what it posts. */
    protected static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View root, String text) {
        View v = withText(root, text);
        assertNotNull(text, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text fields of a dialog (the passcode dialogs build theirs in code, without ids). */
    protected static List<EditText> fields(View root) {
        List<EditText> found = new ArrayList<>();
        for (View v : views(root)) {
            if (v instanceof EditText) {
                found.add((EditText) v);
            }
        }
        return found;
    }

    /** Types the codes into the dialog's fields and accepts it. */
    protected static void enterCode(AlertDialog d, String... codes) {
        List<EditText> f = fields(d.getWindow().getDecorView());
        assertEquals(codes.length, f.size());
        for (int i = 0; i < codes.length; i++) {
            f.get(i).setText(codes[i]);
        }
        press(d, AlertDialog.BUTTON_POSITIVE);
    }

    protected static Store.Client client(String ccl) {
        return StubServer.store().client(ccl);
    }

    /** The stand-in's data file as loaded (reset() reloads it before each test). */
    protected static JSONObject storeData() {
        return StubServer.store().data;
    }

    /** Takes the stand-in's data away, so that auth fails on the server and the app gets no answer. */
    protected static void breakServer() {
        StubServer.store().data = null;
    }
}
