package com.belrimex.ptmarketing04.pruebasconexion;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the catalogue tests (home, families, product lists, search, scanner). */
abstract class CatalogueTestBase extends AppTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent start(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    static void menu(Activity screen, int id) {
        screen.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    /** The visible texts of a row as its adapter draws it, joined by "|". */
    static String row(AbsListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list), new StringBuilder()).toString();
    }

    static StringBuilder texts(View root, StringBuilder out) {
        for (View v : views(root)) {
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                out.append(((TextView) v).getText()).append('|');
            }
        }
        return out;
    }

    /** The list shows exactly these names, in this order. */
    static void assertRows(AbsListView list, String... names) {
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) assertTrue(row(list, i), row(list, i).contains(names[i]));
    }

    /** Taps a row and returns the product code of the details screen it opens. */
    static String tapRow(AbsListView list, int position) throws Exception {
        list.performItemClick(null, position, position);
        return detailsCode();
    }

    static String detailsCode() throws Exception {
        return started(ProductDetailsActivity.class).getStringExtra("Code");
    }

    /** The next intent the app starts, which must open this screen. */
    static Intent started(Class<?> screen) throws Exception {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the filter dialog, selects {spinner id, position...} in order, taps the buttons and saves. */
    static void filter(Activity screen, int[] spinners, int... buttons) throws Exception {
        menu(screen, R.id.OpcFilter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        for (int s = 0; s < spinners.length; s += 2) {
            ((Spinner) dialog.findViewById(spinners[s])).setSelection(spinners[s + 1]);
            idle();
        }
        for (int b : buttons) dialog.findViewById(b).performClick();
        dialog.findViewById(R.id.bGuardarfiltro).performClick();
        settle();
    }

    /** Progress dialogs shown so far: one per load the screens start. */
    static int loads() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) n++;
        return n;
    }
}
