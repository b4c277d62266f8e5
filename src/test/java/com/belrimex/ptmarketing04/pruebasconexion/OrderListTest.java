/*
 * Tests of OrderListActivity, opened from the home screen's options menu and working on the
 * client's orders in the StubServer store. openList logs in, selects the menu item, opens the
 * captured intent and settles until the orders are listed. answerYes taps a row's button, accepts
 * the question it asks and settles, after which each test checks both the store and the rows. row
 * builds a fresh view from the adapter each time, so it reflects the data after every change.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The order list (OrderListActivity, from the home screen's menu) against the stand-in's orders of the client
 * (500101, delivered and confirmed, shown first; 500100, local pickup): edit, confirm, un-confirm and delete.
 */
public class OrderListTest extends AppTest {

    private static OrderListActivity openList() throws Exception {
        MainActivity main = loginToMain();
        // The menu item only needs its id for the activity to pick the order list.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.OpcOrderList));
        Intent next = nextStarted();
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
        OrderListActivity list = open(OrderListActivity.class, next);
        settle();
        return list;
    }

    private static View row(OrderListActivity list, int position) {
        // A null convertView makes the adapter build a new row from its current data instead of
        // reusing an on-screen one.
        return list.egv.getAdapter().getView(position, null, list.egv);
    }

    /** Clicks the row's button and accepts the question it asks. */
    private static void answerYes(OrderListActivity list, int position, int button) throws Exception {
        row(list, position).findViewById(button).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the server call and the reload of the list before the caller checks anything.
        settle();
    }

    private static String aut(String order) {
        // optString returns an empty string when the field is absent, so a cleared and a missing
        // confirmation compare alike.
        return StubServer.store().orders.get(order).fields.optString("aut_c");
    }

    @Test
    public void editOpensTheWizardOnThatOrder() throws Exception {
        OrderListActivity list = openList();
        // Row 0 is 500101, so 500100 is at row 1.
        assertEquals("500100", ((TextView) row(list, 1).findViewById(R.id.order_id)).getText().toString());

        row(list, 1).findViewById(R.id.btn_order_edit).performClick();
        Intent next = nextStarted();
        assertEquals(OrderEditDataActivity.class.getName(), next.getComponent().getClassName());
        OrderEditDataActivity wizard = openMenuFirst(OrderEditDataActivity.class, next);
        settle();
        assertEquals("500100", wizard.order.getOrder());
    }

    @Test
    public void unconfirmAndConfirmChangeTheOrder() throws Exception {
        OrderListActivity list = openList();
        // An order already confirmed hides its confirm button, leaving only un-confirm.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_order_confirm).getVisibility());

        answerYes(list, 0, R.id.btn_order_desconfirm);
        // Un-confirming clears aut_c in the store, and the row shows it as not confirmed.
        assertEquals("", aut("500101"));
        assertEquals("Sin confirmar", ((TextView) row(list, 0).findViewById(R.id.order_confirmacion)).getText().toString());

        answerYes(list, 0, R.id.btn_order_confirm);
        assertEquals("SP", aut("500101"));
        assertEquals("Confirmado", ((TextView) row(list, 0).findViewById(R.id.order_confirmacion)).getText().toString());
    }

    /** Deleting every order leaves none on screen, only the empty view. */
    @Test
    public void deleteRemovesTheOrder() throws Exception {
        OrderListActivity list = openList();

        answerYes(list, 0, R.id.btn_order_del);
        assertFalse(StubServer.store().orders.containsKey("500101"));
        // After the first delete the adapter holds just the one order left.
        assertEquals(1, list.egv.getAdapter().getCount());

        answerYes(list, 0, R.id.btn_order_del);
        assertEquals(0, StubServer.store().orders.size());
        // Deleting the last order removes the adapter instead of leaving it empty, and the empty
        // view ely is shown.
        assertNull(list.egv.getAdapter());
        assertEquals(View.VISIBLE, list.ely.getVisibility());
    }
}
