/*
 * Tests of the three-page order wizard, OrderEditDataActivity, on orders held in the StubServer
 * store. A test either makes a fresh order with newOrder, a cart of two lines turned into an order
 * by setCartFinish, or uses the existing local order 500100. wizard() opens and loads it, menu()
 * moves between pages or finishes, and each action is followed by settle() so the save reaches the
 * store before anything is checked. standIn reads the order back through getOrderList, and the
 * totals on screen are compared with those saved values, so the app's display and the store must
 * agree.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.Product;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;


import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The order wizard (OrderEditDataActivity, extra "order") against the stand-in's orders: page 1 pickup or delivery
 * place, page 2 transport, page 3 payment, partial service, notes and confirmation; each change goes to
 * setUpdateOrder and the totals shown are the stand-in's.
 */
public class OrderWizardTest extends AppTest {

    /**
     * Token passed on the calls these helpers make straight to the store, bypassing the app.
     */
    private static final String TOKEN = "k1001-7f3a";

    /** A new order of the client, made in the stand-in from a cart of two lines. */
    private static String newOrder() throws Exception {
        // The cart must hold lines before setCartFinish; here two products with quantities 2 and
        // 3.
        StubServer.store().client(CCL).cart.put("BP-1001", 2);
        StubServer.store().client(CCL).cart.put("LA-4001", 3);
        // The answer's "gsbase" field is the new order's number.
        return StubServer.store().call("setCartFinish", new JSONObject().put("ccl", CCL).put("token", TOKEN)).getString("gsbase");
    }

    /** The order's fields in the stand-in, as getOrderList gives them. */
    private static JSONObject standIn(String order) throws Exception {
        // Filtering by order gives a one-element array, so index 0 is that order.
        return StubServer.store().call("getOrderList", new JSONObject().put("ccl", CCL).put("token", TOKEN).put("order", order))
                .getJSONArray("Orders").getJSONObject(0);
    }

    /** Logs in and opens the wizard on the order, loaded. */
    private static OrderEditDataActivity wizard(String order) throws Exception {
        login(EMAIL, PASS, CCL);
        OrderEditDataActivity wizard = openMenuFirst(OrderEditDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderEditDataActivity.class).putExtra("order", order));
        settle();
        // Fails early if the load did not produce the requested order.
        assertEquals(order, wizard.order.getOrder());
        return wizard;
    }

    private static void menu(OrderEditDataActivity wizard, int id) throws Exception {
        // Checks the item is visible first, so calling a step the current page hides makes the
        // test fail instead of running it anyway.
        assertTrue(wizard.menuBar.findItem(id).isVisible());
        wizard.onOptionsItemSelected(wizard.menuBar.findItem(id));
        settle();
    }

    private static void click(View view) throws Exception {
        view.performClick();
        settle();
    }

    private static View row(ListAdapter adapter, int position, ViewGroup parent) {
        // With no convertView this is a new row from the adapter, and a click on it goes through
        // the adapter's own listeners.
        return adapter.getView(position, null, parent);
    }

    /** Whether the radio of the row the list shows at the position is checked. */
    private static boolean checked(GridView list, int position) {
        // Indexes on-screen children by position, so it assumes the list shows its rows from the
        // first one.
        return ((RadioButton) list.getChildAt(position).findViewById(R.id.order_radioButton)).isChecked();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Returns the first view of the type in the order views() yields, or null when none
        // matches.
        for (View v : views(root)) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    /** Local pickup goes from page 1 straight to page 3; a local order cannot be confirmed. */
    @Test
    public void localPickupAtWarehouse04IsSavedAndNeverConfirmed() throws Exception {
        OrderEditDataActivity wizard = wizard("500100");
        // Order 500100 loads as local pickup with the central warehouse ticked.
        assertTrue(wizard.order_chkBox_local.isChecked());
        assertTrue(wizard.order_radio_almacen_central.isChecked());

        click(wizard.order_radio_almacen_granada);
        // For a local order, Next from page 1 skips transport and goes straight to page 3.
        menu(wizard, R.id.OpcNext);
        assertEquals(View.VISIBLE, wizard.bloq_pag_3.getVisibility());
        // The warehouse choice was saved as "04" with LOCAL set to 1.
        assertEquals("04", standIn("500100").getString("COD_ALM"));
        assertEquals(1, standIn("500100").getInt("LOCAL"));
        assertFalse(wizard.order_chkBox_confirm.isEnabled());

        wizard.order_chkBox_confirm.setChecked(true); // even ticked, a local order is not sent to setConfirmOrder
        menu(wizard, R.id.OpcFinish);
        // Finishing leaves AUT_C empty in the store.
        assertEquals("", standIn("500100").getString("AUT_C"));
        click(wizard.findViewById(R.id.btn_order_close));
        // The close button goes back to the order list.
        assertEquals(OrderListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aDeliveryPlaceIsChosenFromTheList() throws Exception {
        String order = newOrder();
        OrderEditDataActivity wizard = wizard(order);

        // Opens a dialog listing the client's places; its ListView is found by walking the latest
        // dialog's view tree.
        click(wizard.btn_order_list_delegation);
        ListView places = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(2, places.getAdapter().getCount());
        // Picking the second place asks whether to use it, and accepting saves it.
        places.performItemClick(null, 1, 1);
        AlertDialog use = (AlertDialog) dialog();
        assertEquals(wizard.getString(R.string.acept), text(use.getButton(DialogInterface.BUTTON_POSITIVE)));
        click(use.getButton(DialogInterface.BUTTON_POSITIVE));

        // Both the store and the summary now hold the chosen place.
        assertEquals("002", standIn(order).getString("DELEGACION"));
        assertEquals("Talleres Ruiz - Santa Fe", text(wizard.order_delegacion_denominacion));
    }

    @Test
    public void aNewDeliveryPlaceIsAddedWithThePostcodeLookupAndUsed() throws Exception {
        String order = newOrder();
        OrderEditDataActivity wizard = wizard(order);

        // The postcode search in openNewPlace fills the province and makes the town list appear.
        Dialog form = openNewPlace(wizard, "18110");
        Spinner province = (Spinner) form.findViewById(R.id.spinner_provincia);
        Spinner towns = (Spinner) form.findViewById(R.id.spinner_poblaciones);
        assertEquals(View.VISIBLE, form.findViewById(R.id.bloq_poblaciones).getVisibility());
        assertEquals("Granada", province.getSelectedItem());
        // The lookup gives two towns; the second is chosen.
        assertEquals(2, towns.getCount());
        towns.setSelection(1);
        fill(form, "Talleres Ruiz - Híjar");
        click(form.findViewById(R.id.btn_order_add_delegation));

        // Saving closes the form and asks whether to use the new place; accepting puts it on the
        // order.
        assertFalse(form.isShowing());
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The new place is the client's third, numbered "003", and its town is saved with it.
        assertEquals("003", standIn(order).getString("DELEGACION"));
        assertEquals("Híjar", standIn(order).getString("POBLACION_DL"));
        assertEquals("Talleres Ruiz - Híjar", text(wizard.order_delegacion_denominacion));
    }

    /** A missing field stops the form in the app; a blank one reaches the stand-in, which answers result 2. */
    @Test
    public void missingDeliveryPlaceFieldsAreRefused() throws Exception {
        OrderEditDataActivity wizard = wizard(newOrder());
        Dialog form = openNewPlace(wizard, "18110");

        // An empty name is caught in the app, which shows an emptyFields alert.
        fill(form, "");
        click(form.findViewById(R.id.btn_order_add_delegation));
        AlertDialog notice = (AlertDialog) dialog();
        assertNotNull(withText(notice.getWindow().getDecorView(), wizard.getString(R.string.emptyFields)));
        notice.dismiss();

        // A name of spaces passes the app's check, so the server refuses it and the wizard shows
        // fillAllFields while the form stays open.
        fill(form, "   ");
        click(form.findViewById(R.id.btn_order_add_delegation));
        assertNotNull(withText(wizard.getWindow().getDecorView(), wizard.getString(R.string.fillAllFields)));
        assertTrue(form.isShowing());
        // Neither attempt added a place: the client still has two.
        assertEquals(2, StubServer.store().call("getDelegations", new JSONObject().put("ccl", CCL).put("token", TOKEN))
                .getJSONArray("Delegations").length());
    }

    /** Saving a new place before the postcode lookup has given its towns asks for the missing field. */
    @Test
    public void aNewPlaceSavedBeforeThePostcodeLookupIsRefused() throws Exception {
        OrderEditDataActivity wizard = wizard(newOrder());
        click(wizard.btn_order_new_delegation);
        ((EditText) wizard.myDialog.findViewById(R.id.delegacion_cp)).setText("18110");
        // No postcode search was run, so no town is chosen.
        fill(wizard.myDialog, "Talleres Ruiz - Híjar");
        click(wizard.myDialog.findViewById(R.id.btn_order_add_delegation));
        // The missing town is reported as an empty field and the form stays open.
        assertNotNull(withText(((AlertDialog) dialog()).getWindow().getDecorView(), wizard.getString(R.string.emptyFields)));
        assertTrue(wizard.myDialog.isShowing());
    }

    /** When saves fail, the payment tapped is the only one checked, and the order is neither confirmed nor finished. */
    @Test
    public void aFailedSaveIsReportedAndTheOrderNotConfirmed() throws Exception {
        String order = newOrder();
        OrderEditDataActivity wizard = wizard(order);
        // Two Next steps reach page 3 for a delivery order.
        menu(wizard, R.id.OpcNext);
        menu(wizard, R.id.OpcNext);
        // From here every setUpdateOrder call the wizard makes fails.
        wizard.devuelveJSON = failing("setUpdateOrder");
        ListAdapter payments = wizard.list_payment.getAdapter();
        row(payments, 0, wizard.list_payment); // the saved row rendered again, as a layout pass does
        click(row(payments, 2, wizard.list_payment).findViewById(R.id.order_radioButton));
        // Even though its save failed, the tapped payment is the only one checked.
        assertFalse(checked(wizard.list_payment, 0));
        assertTrue(checked(wizard.list_payment, 2));

        click(wizard.order_chkBox_confirm);
        menu(wizard, R.id.OpcFinish);
        // Payment stays "01" and AUT_C stays empty in the store, an error is shown, and the close
        // button stays hidden, so the order is not finished.
        assertEquals("", standIn(order).getString("AUT_C"));
        assertEquals("01", standIn(order).getString("FP"));
        assertNotNull(withText(wizard.getWindow().getDecorView(), wizard.getString(R.string.error)));
        assertEquals(View.GONE, wizard.findViewById(R.id.btn_order_close).getVisibility());
    }

    /** Without its order (the load failed) the wizard's steps do nothing and back still leaves. */
    @Test
    public void backLeavesAfterAFailedLoad() throws Exception {
        login(EMAIL, PASS, CCL);
        // A token the server refuses makes the load fail, so the wizard has no order.
        GlobalParams.TOKEN_USER = "caducado";
        OrderEditDataActivity wizard = openMenuFirst(OrderEditDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderEditDataActivity.class).putExtra("order", "500100"));
        settle();
        assertNull(wizard.order);
        // Next and the local checkbox must do nothing, and not throw, without an order.
        wizard.onOptionsItemSelected(new RoboMenuItem(R.id.OpcNext));
        click(wizard.findViewById(R.id.order_chkBox_local));

        // Up asks before leaving; accepting finishes the activity.
        wizard.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(wizard.isFinishing());
    }

    private static Dialog openNewPlace(OrderEditDataActivity wizard, String postcode) throws Exception {
        click(wizard.btn_order_new_delegation);
        // The wizard keeps the open form in myDialog.
        Dialog form = wizard.myDialog;
        ((EditText) form.findViewById(R.id.delegacion_cp)).setText(postcode);
        // The search looks up the postcode; settle() waits for the towns to arrive.
        click(form.findViewById(R.id.btn_order_search_cp));
        return form;
    }

    /**
     * Only the name varies between tests; address, phone and email are fixed values.
     */
    private static void fill(Dialog form, String name) {
        ((EditText) form.findViewById(R.id.delegacion_nombre)).setText(name);
        ((EditText) form.findViewById(R.id.delegacion_direccion)).setText("Calle Nueva 1");
        ((EditText) form.findViewById(R.id.delegacion_telefono)).setText("958000113");
        ((EditText) form.findViewById(R.id.delegacion_email)).setText("hijar@talleresruiz.example");
    }

    @Test
    public void transportsComeCheapestFirstAndTheChosenOneIsSaved() throws Exception {
        String order = newOrder();
        OrderEditDataActivity wizard = wizard(order);

        menu(wizard, R.id.OpcNext);
        assertEquals(View.VISIBLE, wizard.bloq_pag_2.getVisibility());
        ListAdapter transports = wizard.list_transport_service.getAdapter();
        // Expected prices, cheapest first, starting with a free transport.
        double[] prices = {0, 6.9, 9.5, 12.5, 18, 45};
        assertEquals(prices.length, transports.getCount());
        for (int i = 0; i < prices.length; i++) {
            TextView price = (TextView) row(transports, i, wizard.list_transport_service).findViewById(R.id.order_price);
            // Each price is shown through Product.formatPrice followed by " €".
            assertEquals(Product.formatPrice(prices[i]) + " €", text(price));
        }

        // Choosing the second transport, at 6.9, saves it at once.
        click(row(transports, 1, wizard.list_transport_service).findViewById(R.id.order_radioButton));
        assertFalse(checked(wizard.list_transport_service, 0)); // the rows above rendered the saved row 0 again
        assertTrue(checked(wizard.list_transport_service, 1));
        // The store now holds that transport's code and service, and the summary shows its price
        // and names.
        assertEquals("12", standIn(order).getString("COD_TRS"));
        assertEquals("72H", standIn(order).getString("SERVICIO"));
        assertEquals("6.9€\nTrans Rápido\n(Económico 72 horas)", text(wizard.order_resumen_portes));
        // The total shown is the saved TOTAL followed by "€".
        assertEquals(standIn(order).getDouble("TOTAL") + "€", text(wizard.order_resumen_total));
    }

    @Test
    public void paymentPartialServiceAndNotesAreSavedAndTheOrderConfirmed() throws Exception {
        String order = newOrder();
        OrderEditDataActivity wizard = wizard(order);
        menu(wizard, R.id.OpcNext);
        menu(wizard, R.id.OpcNext);
        assertEquals(View.VISIBLE, wizard.bloq_pag_3.getVisibility());

        ListAdapter payments = wizard.list_payment.getAdapter();
        // Three payment ways; row 2 is financed.
        assertEquals(3, payments.getCount());
        View financed = row(payments, 2, wizard.list_payment);
        assertEquals("Financiado a 90 días", text((TextView) financed.findViewById(R.id.order_fpago)));
        click(financed.findViewById(R.id.order_radioButton));
        JSONObject saved = standIn(order);
        assertEquals("09", saved.getString("FP"));
        // Choosing financing saves "09" with a positive charge, which the summary shows along with
        // the new total.
        assertTrue(saved.getDouble("GASTOS") > 0);
        assertEquals(saved.getDouble("GASTOS") + "€", text(wizard.order_resumen_gastos_financieros));
        assertEquals(saved.getDouble("TOTAL") + "€", text(wizard.order_resumen_total));

        click(wizard.order_chkBox_srv_parcial);
        wizard.order_edit_obs_comercial.setText("Entregar por la tarde");
        // Unlike a local order, a delivery order can be confirmed.
        assertTrue(wizard.order_chkBox_confirm.isEnabled());
        click(wizard.order_chkBox_confirm);
        menu(wizard, R.id.OpcFinish);

        saved = standIn(order);
        // Partial service, the note and the confirmation all reach the store on finishing.
        assertEquals(1, saved.getInt("SERVIR_P"));
        assertEquals("Entregar por la tarde", saved.getString("NOTA_CLIENTE"));
        assertEquals("SP", saved.getString("AUT_C"));
        click(wizard.findViewById(R.id.btn_order_close));
        assertEquals(OrderListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
