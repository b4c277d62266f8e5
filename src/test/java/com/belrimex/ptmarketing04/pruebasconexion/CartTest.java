/*
 * Drives the cart screen against the stub server's per-client cart map. Each test seeds the map
 * with fill(), logs in through the splash screen and taps the home grid's cart entry. It then
 * watches the screen's load task (pdc) finish before reading rows, since every add, remove or
 * finish starts a fresh load. Changes are checked in two places: the server-side map, read through
 * cart(), and the rows rebuilt from the adapter by line(). Failures are simulated by swapping the
 * screen's conexion after the first load, so only the later request fails.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.Product;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.AnalyticsApplication;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The cart (CarritoActivity, opened from the home screen's cart button) against the stand-in's cart of the
 * client: its lines and totals, the quantity buttons, removing a line, opening a line's product, and finishing
 * it into an order.
 */
public class CartTest extends AppTest {

    /**
     * Token passed when a test queries the store directly through call(), outside the app's own
     * requests.
     */
    private static final String TOKEN = "k1001-7f3a";

    /** Puts these lines (code, units, ...) in the stand-in's cart of the client. */
    private static void fill(String ccl, Object... lines) {
        // Arguments alternate a String code and an Integer unit count: fill(CCL, "BP-1001", 2,
        // "LA-4001", 3) puts two entries. An odd count throws on lines[i + 1], and a repeated code
        // overwrites the earlier units.
        Map<String, Integer> cart = StubServer.store().client(ccl).cart;
        for (int i = 0; i < lines.length; i += 2) {
            cart.put((String) lines[i], (Integer) lines[i + 1]);
        }
    }

    /**
     * Always the CCL client's map, the one loginToMain() signs in as.
     */
    private static Map<String, Integer> cart() {
        return StubServer.store().client(CCL).cart;
    }

    /** Opens the cart from the home screen's cart button and waits for its lines. */
    private static CarritoActivity openCart(final MainActivity main) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The home grid gets its adapter only after its load, and clicking before then
                // would hit an empty grid.
                return main.gv.getAdapter() != null;
            }
        });
        // Position 1 of the home grid is the cart entry.
        main.gv.performItemClick(null, 1, 1);
        Intent next = nextStarted();
        assertEquals(CarritoActivity.class.getName(), next.getComponent().getClassName());
        return settled(open(CarritoActivity.class, next), null);
    }

    /** Waits until the cart's newest load (a later one than {@code before}, if given) is on screen. */
    private static CarritoActivity settled(final CarritoActivity cart, final AsyncTask before) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passing null waits for any finished load, because a null pdc equals null and
                // short-circuits before getStatus(). Passing the previous task makes the wait skip
                // the finished load that was on screen before the action.
                return cart.pdc != before && cart.pdc.getStatus() == AsyncTask.Status.FINISHED;
            }
        });
        return cart;
    }

    /** The view of a cart line, as the list shows it. */
    private static View line(CarritoActivity cart, int position) {
        // No convertView is passed, so each call asks the adapter for a new view of the row's
        // current data, and reading a row again after a reload shows the new values.
        return cart.listView.getAdapter().getView(position, null, cart.listView);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void cartShowsLinesAndTotalsOfTheStandIn() throws Exception {
        fill(CCL, "BP-1001", 2, "LA-4001", 3);
        CarritoActivity cart = openCart(loginToMain());

        assertEquals(2, cart.listView.getAdapter().getCount());
        // The subtitle counts lines, not units: two lines of 2 and 3 units give "2 artículos", not
        // 5.
        assertEquals("2 artículos", cart.toolbar.getSubtitle().toString());
        assertEquals("Ref: LA-4001", text(line(cart, 1), R.id.cart_product_ref));
        assertEquals("x 3", text(line(cart, 1), R.id.cart_product_und));
        // LA-4001 at 3 units: 6.2 × 3 = 18.6, plus 3 × 0.12 × 1.21 = 0.4356, gives 19.0356 before
        // formatPrice. Line prices carry a space before €, while the totals below do not.
        assertEquals(Product.formatPrice(6.2 * 3 + 3 * 0.12 * 1.21) + " €", text(line(cart, 1), R.id.cart_product_price));
        // Expected totals come from the store's own getCart answer, so the check follows the data
        // rather than fixed figures.
        JSONObject standIn = StubServer.store().call("getCart", new JSONObject().put("ccl", CCL).put("token", TOKEN));
        assertEquals(Product.formatPrice(standIn.getDouble("TOTAL")) + "€", cart.precioTotal.getText().toString());
        assertEquals(Product.formatPrice(standIn.getDouble("SUBTOTAL")) + "€", cart.precioSubTotal.getText().toString());
        assertEquals(View.GONE, cart.emptyView.getVisibility());
    }

    @Test
    public void plusAndMinusChangeTheQuantityInTheStandIn() throws Exception {
        fill(CCL, "BP-1001", 2, "LA-4001", 3);
        CarritoActivity cart = openCart(loginToMain());

        // Captured before the click, because the click replaces pdc with a new load, and settled()
        // must wait for that one.
        AsyncTask before = cart.pdc;
        line(cart, 0).findViewById(R.id.btn_add).performClick();
        settled(cart, before);
        assertEquals(3, (int) cart().get("BP-1001"));
        assertEquals("x 3", text(line(cart, 0), R.id.cart_product_und));

        before = cart.pdc;
        line(cart, 1).findViewById(R.id.btn_del).performClick();
        settled(cart, before);
        assertEquals(2, (int) cart().get("LA-4001"));
        assertEquals("x 2", text(line(cart, 1), R.id.cart_product_und));
    }

    /** − on a line of one unit and the trash button both ask first; cancel keeps the line, the other button removes it. */
    @Test
    public void minusOnOneAndTrashAskThenRemoveTheLine() throws Exception {
        fill(CCL, "BP-1001", 1, "LA-4001", 3, "FA-3001", 5);
        CarritoActivity cart = openCart(loginToMain());

        line(cart, 0).findViewById(R.id.btn_del).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling must leave the server-side entry in place.
        assertTrue(cart().containsKey("BP-1001"));
        line(cart, 0).findViewById(R.id.btn_del).performClick();
        // Captured after the first click but before confirming, since only the confirmation starts
        // the reload.
        AsyncTask before = cart.pdc;
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settled(cart, before);
        assertFalse(cart().containsKey("BP-1001"));
        assertEquals(2, cart.listView.getAdapter().getCount());

        // After BP-1001 is gone the list holds two lines, and trashing position 1 must leave only
        // LA-4001.
        line(cart, 1).findViewById(R.id.btn_trash).performClick();
        before = cart.pdc;
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settled(cart, before);
        assertEquals("[LA-4001]", cart().keySet().toString());
        assertEquals(1, cart.listView.getAdapter().getCount());
        // A single line gives the singular subtitle.
        assertEquals("1 artículo", cart.toolbar.getSubtitle().toString());
    }

    @Test
    public void aLineOpensItsProduct() throws Exception {
        fill(CCL, "BP-1001", 2, "LA-4001", 3);
        CarritoActivity cart = openCart(loginToMain());

        line(cart, 1).findViewById(R.id.bloq_details).performClick();
        Intent next = nextStarted();
        assertEquals(ProductDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The product screen receives the line's code in the "Code" extra.
        assertEquals("LA-4001", next.getStringExtra("Code"));
    }

    @Test
    public void anEmptyCartShowsTheEmptyView() throws Exception {
        // No fill(), so the client's cart stays empty.
        CarritoActivity cart = openCart(loginToMain());

        assertEquals(View.VISIBLE, cart.emptyView.getVisibility());
        assertEquals(View.GONE, cart.listView.getVisibility());
    }

    @Test
    public void aBlockedClientCannotFinish() throws Exception {
        fill("C1003", "FA-3001", 4);
        // Seeds a saved login for the C1003 client, as login() does for the default one.
        prefs().edit().putBoolean("is_login", true).putBoolean("installed", true).putString("us_email", "info@autosmorales.example")
                .putString("us_pass", "morales99").putString("codigo", "C1003").commit();
        open(SplashActivity.class, new Intent());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The splash screen shows a dialog for this client before moving on, and it must be
        // accepted before the next screen starts.
        CarritoActivity cart = openCart(open(MainActivity.class, nextStarted()));

        // The total is hidden for this client.
        assertEquals(View.GONE, cart.precioTotal.getVisibility());
        finishButton(cart).performClick();
        AlertDialog notice = (AlertDialog) dialog();
        assertEquals(cart.getString(R.string.bloq_msg), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The order count stays at two and the cart keeps its 4 units, so the refused finish sent
        // nothing.
        assertEquals(2, StubServer.store().orders.size());
        assertEquals(4, (int) StubServer.store().client("C1003").cart.get("FA-3001"));
    }

    @Test
    public void finishingCreatesTheOrderReportsThePurchaseAndOpensTheWizard() throws Exception {
        fill(CCL, "BP-1001", 2, "LA-4001", 3);
        final CarritoActivity cart = openCart(loginToMain());
        // Read before finishing, because finishing empties the cart, and the total is needed later
        // for the order, analytics and wizard checks.
        double total = StubServer.store().call("getCart", new JSONObject().put("ccl", CCL).put("token", TOKEN)).getDouble("TOTAL");
        List<Map<String, String>> sent = ((AnalyticsApplication) cart.getApplication()).getDefaultTracker().getSent();
        // Clears earlier hits so that only the ones sent by finishing are counted.
        sent.clear();

        finishButton(cart).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The order code is set only when the finish request returns, after the dialog is
        // accepted.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cart.codOrder != null;
            }
        });
        assertEquals("500102", cart.codOrder);
        assertTrue(cart().isEmpty());
        // The order the store recorded must carry the cart's total, within 0.001.
        assertEquals(total, StubServer.store().call("getOrderList", new JSONObject().put("ccl", CCL).put("token", TOKEN)
                .put("order", "500102")).getJSONArray("Orders").getJSONObject(0).getDouble("TOTAL"), 0.001);
        // Three hits for a two-line cart: the first is the purchase and the third carries LA-4001.
        assertEquals(3, sent.size());
        assertEquals("purchase", sent.get(0).get("pa.action"));
        assertEquals("500102", sent.get(0).get("pa.id"));
        // Revenue is compared as the plain String.valueOf of the double, not as a formatted price.
        assertEquals(String.valueOf(total), sent.get(0).get("pa.revenue"));
        assertEquals("LA-4001", sent.get(2).get("pr1.id"));

        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted();
        assertEquals(OrderEditDataActivity.class.getName(), next.getComponent().getClassName());
        // openMenuFirst makes the wizard's toolbar menu exist before its loaded order arrives.
        final OrderEditDataActivity wizard = openMenuFirst(OrderEditDataActivity.class, next);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wizard.order != null;
            }
        });
        assertEquals("500102", wizard.order.getOrder());
        // The wizard shows the raw double followed by €, not a formatPrice result.
        assertEquals(total + "€", wizard.order_resumen_total.getText().toString());
    }

    /** A line whose delete request fails stays, and the cart says so instead of reporting it removed. */
    @Test
    public void aFailedLineDeleteIsNotReportedAsDone() throws Exception {
        fill(CCL, "BP-1001", 2, "LA-4001", 3);
        CarritoActivity cart = openCart(loginToMain());
        // Swapped only after the first load, so the cart opens normally and only setCartTrashLine
        // gets no response.
        cart.conexion = failing("setCartTrashLine");

        line(cart, 0).findViewById(R.id.btn_trash).performClick();
        AsyncTask before = cart.pdc;
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settled(cart, before);
        View screen = cart.getWindow().getDecorView();
        // The success message must not appear, and the generic error must appear in its place.
        assertNull(withText(screen, "Producto eliminado del carrito."));
        assertNotNull(withText(screen, cart.getString(R.string.error)));
        assertEquals(2, cart.listView.getAdapter().getCount());
    }

    @Test
    public void aFailedFinishShowsTheError() throws Exception {
        fill(CCL, "BP-1001", 2);
        CarritoActivity cart = openCart(loginToMain());
        // Only setCartFinish gets no response; the cart stays loaded.
        cart.conexion = failing("setCartFinish");

        finishButton(cart).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // alert() waits for a newer alert than the confirmation just accepted.
        assertNotNull(withText(alert().getWindow().getDecorView(), cart.getString(R.string.showAlertErrorCartFinish)));
        // The failed finish leaves the server-side cart unchanged.
        assertEquals(2, (int) cart().get("BP-1001"));
    }

    private static View finishButton(CarritoActivity cart) {
        // The finish button is found by position: the third child of the cart's bottom bar.
        return ((ViewGroup) cart.findViewById(R.id.action_bar_cart)).getChildAt(2);
    }
}
