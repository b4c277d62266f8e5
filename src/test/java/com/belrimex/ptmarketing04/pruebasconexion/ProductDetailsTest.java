/*
 * Drives the product details screen end to end against the StubServer data. Each test is signed in
 * by signIn(), opens the screen through details(), acts on its views, menu items and dialogs, then
 * asserts on view text, on dialogs found by shown(), on intents read by started(), and on the
 * per-client store of the stub server (cart, favs, prefs). State shared across steps lives in the
 * app's SharedPreferences (prefs()), in the static GlobalParams.TOKEN_USER and in that server
 * store. The screen reads preferences when it loads, so a test that changes them reopens the
 * screen before asserting.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.Product;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Product details (ProductDetailsActivity, extra "Code") against the stand-in: what the screen shows, kit and
 * qualities, gallery, cart, favourite, stock, price breakdown, share, related modules and the network retry.
 */
public class ProductDetailsTest extends AppTest {

    /**
     * Runs before every test, so each screen opens as client CCL with a valid token; tests that
     * need another client log in again on top of this session.
     */
    @Before
    public void signIn() throws Exception {
        login(EMAIL, PASS, CCL);
    }

    @Test
    public void detailsShowTheProduct() throws Exception {
        // details() returns only once the product and the related modules are on screen, so every
        // view below is already filled.
        ProductDetailsActivity a = details("BP-1001");
        assertEquals("Pastillas de freno delanteras P 85 020", text(a, R.id.product_name));
        assertEquals("Juego de 4 pastillas con testigo de desgaste.", text(a, R.id.product_description).trim());
        assertEquals("Brembo", text(a, R.id.product_manufacturer));
        assertEquals("EAN: 8412345000102", text(a, R.id.product_ean));
        assertEquals("REF: BP-1001", text(a, R.id.product_ref));
        // With default preferences the price line is the PVD without IVA, formatted the same way
        // the app formats it (see price()).
        assertEquals(price(19.9), text(a, R.id.product_price));
        assertEquals("PVD IVA no inc", text(a, R.id.product_iva));
        assertEquals(View.VISIBLE, a.findViewById(R.id.product_img_offert).getVisibility());
        // 19.9 against the previous 24.9 is 0.799 of the old price, which is shown as -20%.
        assertEquals("-20%", text(a, R.id.product_desc_offert));
        assertEquals("Antes: " + price(24.9), text(a, R.id.product_price_ant));
    }

    /** The price line by preference mode, as the screen reads isPrefPVD / isPrefIva / isPrefMargin. */
    @Test
    public void priceByPreferenceMode() throws Exception {
        // BD-1101 has no previous price, so the "Antes" line is left empty.
        ProductDetailsActivity a = details("BD-1101");
        assertEquals(price(32.1), text(a, R.id.product_price));
        assertEquals("PVD IVA no inc", text(a, R.id.product_iva));
        assertEquals("", text(a, R.id.product_price_ant));

        // PVD mode on its own leaves the price and label as in the default mode.
        prefs().edit().putBoolean("isPrefPVD", true).commit();
        a = details("BD-1101");
        assertEquals(price(32.1), text(a, R.id.product_price));

        prefs().edit().putBoolean("isPrefPVD", false).putBoolean("isPrefIva", true).commit();
        // IVA mode is tried with both the local preference and the client's server-side preference
        // turned on.
        StubServer.store().client(CCL).prefs.put("mostrar_iva_android", "1");
        a = details("BD-1101");
        // The expected prices are the PVD times 1.21: 32.1 gives 38.841, shown as 38.84; for
        // BP-1001, 19.9 gives 24.08 and the old 24.9 gives 30.13.
        assertEquals(price(38.84), text(a, R.id.product_price));
        assertEquals("PVD IVA inc", text(a, R.id.product_iva));
        a = details("BP-1001");
        assertEquals(price(24.08), text(a, R.id.product_price));
        assertEquals("Antes: " + price(30.13), text(a, R.id.product_price_ant));

        // Margin mode switches the label to PVP IVA inc and shows 59.0 for the same product.
        prefs().edit().putBoolean("isPrefIva", false).putBoolean("isPrefMargin", true).commit();
        a = details("BD-1101");
        assertEquals(price(59.0), text(a, R.id.product_price));
        assertEquals("PVP IVA inc", text(a, R.id.product_iva));

        // Preferences are cleared first so the blocked client is checked in the default mode; for
        // that client both price lines are hidden.
        prefs().edit().clear().commit();
        loginBlocked();
        a = details("BD-1101");
        assertEquals(View.GONE, a.findViewById(R.id.product_price).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.product_price_ant).getVisibility());
    }

    @Test
    public void kitListsComponentsAndPlainProductItsQualities() throws Exception {
        ProductDetailsActivity a = details("KIT-2001");
        // A kit shows its component block and hides the qualities block; the plain product further
        // down shows the reverse.
        assertEquals(View.VISIBLE, a.findViewById(R.id.product_bloq_escandallo).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.product_bloq_cualidades).getVisibility());
        AdapterView<?> kit = (AdapterView<?>) a.findViewById(R.id.product_list_escandallo);
        assertEquals(2, kit.getAdapter().getCount());
        // Position 1 is the second component; passing a null convertView makes the adapter build a
        // fresh row.
        View row = kit.getAdapter().getView(1, null, kit);
        assertEquals("Disco de freno ventilado 280 mm", ((TextView) row.findViewById(R.id.escandallo_name)).getText().toString());
        assertEquals("2 und", ((TextView) row.findViewById(R.id.escandallo_und)).getText().toString());
        // getCreatedFromResId names the mipmap the stock icon was built from, here the full-stock
        // icon.
        assertEquals(R.mipmap.full, shadowOf(((ImageView) row.findViewById(R.id.escandallo_stock)).getDrawable()).getCreatedFromResId());
        // Tapping a component opens the details screen again, this time for that component's code.
        kit.performItemClick(row, 1, 1);
        assertEquals("BD-1101", started(ProductDetailsActivity.class).getStringExtra("Code"));

        a = details("LA-4001");
        assertEquals(View.GONE, a.findViewById(R.id.product_bloq_escandallo).getVisibility());
        AdapterView<?> qualities = (AdapterView<?>) a.findViewById(R.id.product_list_cualidades);
        assertEquals(View.VISIBLE, a.findViewById(R.id.product_bloq_cualidades).getVisibility());
        assertEquals(2, qualities.getAdapter().getCount());
        View q = qualities.getAdapter().getView(1, null, qualities);
        assertEquals("Casquillo", ((TextView) q.findViewById(R.id.product_cualidad_name)).getText().toString());
        assertEquals("H7", ((TextView) q.findViewById(R.id.product_cualidad_valor_name)).getText().toString());
    }

    @Test
    public void thumbnailOpensThePagerAtItsPosition() throws Exception {
        ProductDetailsActivity a = details("BP-1001");
        AdapterView<?> gallery = (AdapterView<?>) a.findViewById(R.id.gallery);
        // Position 2 is the third thumbnail, and its URL ends in _3, so image numbers start at 1
        // while positions start at 0.
        assertEquals(3, gallery.getAdapter().getCount());
        gallery.performItemClick(gallery.getAdapter().getView(2, null, gallery), 2, 2);
        Intent pager = started(ImagePagerActivity.class);
        assertEquals(2, pager.getIntExtra("ImagePosition", -1));
        String[] urls = pager.getStringArrayExtra("ImageUrlsPic");
        assertEquals(3, urls.length);
        assertTrue(urls[2].endsWith("/BP-1001_3.png"));
        // Opening the pager with the same intent checks that it starts on ImagePosition rather
        // than the first image.
        ImagePagerActivity p = open(ImagePagerActivity.class, pager);
        assertEquals(2, p.pager.getCurrentItem());
    }

    @Test
    public void addToCartSendsTheUnits() throws Exception {
        ProductDetailsActivity a = details("BP-1001");
        // The units dialog starts at 1, so a single press of btn_add makes the 2 units the cart
        // must hold.
        a.findViewById(R.id.add_carrito).performClick();
        Dialog units = shown();
        units.findViewById(R.id.btn_add).performClick();
        units.findViewById(R.id.btn_product_add_cart).performClick();
        showsMessage(a, R.string.okCart);
        // The count is read from the server's cart for the client, not from the screen.
        assertEquals(Integer.valueOf(2), StubServer.store().client(CCL).cart.get("BP-1001"));
    }

    /** Units kept within 1..100, the stand-in's answers 2 and 0, the demand warning and the store mode. */
    @Test
    public void addToCartRules() throws Exception {
        // FR-3102 shows the demand warning first; only accepting it leads to the units dialog.
        ProductDetailsActivity a = details("FR-3102");
        a.findViewById(R.id.add_carrito).performClick();
        Dialog warning = shown();
        assertEquals(str(R.string.demand), shadowOf((android.app.AlertDialog) warning).getMessage().toString());
        ((android.app.AlertDialog) warning).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog units = shown();
        EditText und = (EditText) units.findViewById(R.id.edit_product_unid);
        // The minus button at 1 leaves 1, and the plus button at 100 leaves 100, keeping units
        // within 1..100.
        units.findViewById(R.id.btn_del).performClick();
        assertEquals("1", und.getText().toString());
        und.setText("100");
        units.findViewById(R.id.btn_add).performClick();
        assertEquals("100", und.getText().toString());
        units.findViewById(R.id.btn_product_add_cart).performClick();
        showsMessage(a, R.string.okCart);

        // A second add with the default units makes the server answer repitCart and sum the cart
        // line to 100 + 1 = 101.
        a.findViewById(R.id.add_carrito).performClick();
        ((android.app.AlertDialog) shown()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown().findViewById(R.id.btn_product_add_cart).performClick();
        showsMessage(a, R.string.repitCart);
        assertEquals(Integer.valueOf(101), StubServer.store().client(CCL).cart.get("FR-3102"));

        a = details("BP-1001");
        a.findViewById(R.id.add_carrito).performClick();
        units = shown();
        ((EditText) units.findViewById(R.id.edit_product_unid)).setText("0");
        units.findViewById(R.id.btn_product_add_cart).performClick();
        showsMessage(a, R.string.errorCart);
        assertNull(StubServer.store().client(CCL).cart.get("BP-1001"));

        // In margin (store) mode adding to the cart shows a notice instead, and accepting it opens
        // the profile screen on tab 2.
        prefs().edit().putBoolean("isPrefMargin", true).commit();
        a = details("BP-1001");
        a.findViewById(R.id.add_carrito).performClick();
        android.app.AlertDialog notice = (android.app.AlertDialog) shown();
        assertEquals(str(R.string.notice), shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, started(PerfilFragmentActivity.class).getIntExtra("tab_activa", -1));
    }

    /** A cleared units field is refused in the dialog (it was parsed as a number and crashed the screen). */
    @Test
    public void emptyUnitsStayInTheDialog() throws Exception {
        ProductDetailsActivity a = details("BP-1001");
        a.findViewById(R.id.add_carrito).performClick();
        Dialog units = shown();
        EditText und = (EditText) units.findViewById(R.id.edit_product_unid);
        und.setText("");
        // With an empty field the dialog stays open, the field shows error_field_required and
        // nothing reaches the server.
        units.findViewById(R.id.btn_product_add_cart).performClick();
        assertTrue(units.isShowing());
        assertEquals(str(R.string.error_field_required), String.valueOf(und.getError()));
        assertNull(StubServer.store().client(CCL).cart.get("BP-1001"));
    }

    @Test
    public void favouriteToggleFollowsTheStandIn() throws Exception {
        ProductDetailsActivity a = details("LA-4002");
        // The first toggle adds the favourite: the icon becomes the filled star and the server's
        // favs set gains the code.
        shadowOf(a).clickMenuItem(R.id.OpcFavoriteProduct);
        showsMessage(a, R.string.addFav);
        assertEquals(R.mipmap.ic_estrella, shadowOf(a.menuBar.findItem(R.id.OpcFavoriteProduct).getIcon()).getCreatedFromResId());
        assertTrue(StubServer.store().client(CCL).favs.contains("LA-4002"));
        final FavoriteActivity favs = open(FavoriteActivity.class, new Intent());
        // FavoriteActivity loads its list in the background, so the test waits for an adapter
        // before counting rows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return favs.egv.getAdapter() != null;
            }
        });
        assertEquals(1, favs.egv.getAdapter().getCount());
        assertEquals("LA-4002", favs.resultProductView.get(0).getRef());

        // The reopened screen reads the favourite state, so the star is already filled; the second
        // toggle removes it.
        a = details("LA-4002");
        assertEquals(R.mipmap.ic_estrella, shadowOf(a.menuBar.findItem(R.id.OpcFavoriteProduct).getIcon()).getCreatedFromResId());
        shadowOf(a).clickMenuItem(R.id.OpcFavoriteProduct);
        showsMessage(a, R.string.delFav);
        assertEquals(R.mipmap.ic_estrella_blanca, shadowOf(a.menuBar.findItem(R.id.OpcFavoriteProduct).getIcon()).getCreatedFromResId());
        assertFalse(StubServer.store().client(CCL).favs.contains("LA-4002"));
    }

    /** Stock on hand shows the two stores; with none at the central store, the incoming units and date too. */
    @Test
    public void stockRequestShowsTheStores() throws Exception {
        ProductDetailsActivity a = details("BP-1001");
        a.findViewById(R.id.stock).performClick();
        String msg = shadowOf((android.app.AlertDialog) shown()).getMessage().toString();
        // BP-1001 has 25 units at the central store and 6 at the second store, each line with its
        // own store label.
        assertEquals(str(R.string.central) + " 25" + str(R.string.und) + "\n" + str(R.string.granada) + " 6 " + str(R.string.und), msg);

        // BP-1002 has none at the central store, so the message adds the 40 incoming units and
        // their arrival date.
        a = details("BP-1002");
        a.findViewById(R.id.stock).performClick();
        msg = shadowOf((android.app.AlertDialog) shown()).getMessage().toString();
        assertTrue(msg, msg.contains(str(R.string.pteUnds) + " 40 " + str(R.string.und)));
        // The expected date is today in the Europe/Madrid zone plus six days, formatted
        // dd/MM/yyyy.
        String date = java.time.LocalDate.now(java.time.ZoneId.of("Europe/Madrid")).plusDays(6)
                .format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertTrue(msg, msg.endsWith(str(R.string.date) + " " + date));
    }

    @Test
    public void priceBreakdownAndBlockedClient() throws Exception {
        ProductDetailsActivity a = details("BP-1001");
        a.findViewById(R.id.btn_details_price).performClick();
        Dialog d = shown();
        // 30.13 and 24.08 are the old 24.9 and the current 19.9 times 1.21; the two 19.9 fields
        // are the price without IVA.
        assertEquals(price(30.13), text(d, R.id.product_details_price_pvdc));
        assertEquals(price(19.9), text(d, R.id.product_details_price_pvds));
        assertEquals(price(24.08), text(d, R.id.product_details_price_pvdoc));
        assertEquals(price(19.9), text(d, R.id.product_details_price_pvdos));
        assertEquals(price(45.9), text(d, R.id.product_details_price_pvpc));
        assertEquals("48%", text(d, R.id.product_details_price_margin_pvp));
        assertEquals(price(45.9 - 24.079), text(d, R.id.product_details_price_ganancia));
        d.dismiss();

        // For the blocked client the breakdown button shows bloq_msg in an alert instead of the
        // breakdown.
        loginBlocked();
        a = details("BP-1001");
        a.findViewById(R.id.btn_details_price).performClick();
        assertEquals(str(R.string.bloq_msg), shadowOf((android.app.AlertDialog) shown()).getMessage().toString());
    }

    /** In store mode the breakdown shows the client's own margin, or the one the prices give (a percentage). */
    @Test
    public void priceBreakdownInStoreMode() throws Exception {
        prefs().edit().putBoolean("isPrefMargin", true).commit();
        ProductDetailsActivity a = details("BD-1101");
        a.findViewById(R.id.btn_details_price).performClick();
        Dialog d = shown();
        // CCL's own 30% margin on 38.84 gives 38.84 × 1.3 = 50.492, shown as 50.49.
        assertEquals("30%", text(d, R.id.product_details_price_margin_pvp));
        assertEquals(price(50.49), text(d, R.id.product_details_price_pvpc));

        login("pedidos@recambiossol.example", "sol12345", "C1002");
        prefs().edit().putBoolean("isPrefMargin", true).commit();
        a = details("BD-1101");
        a.findViewById(R.id.btn_details_price).performClick();
        d = shown();
        // For C1002 the margin comes from the prices: 59.0 - 38.84 = 20.16, and 20.16 / 59.0 is
        // about 0.342, shown as 34%.
        assertEquals("34%", text(d, R.id.product_details_price_margin_pvp));
        assertEquals(price(59.0 - 38.84), text(d, R.id.product_details_price_ganancia));
    }

    @Test
    public void shareSendsTheProductText() throws Exception {
        ProductDetailsActivity a = details("LA-4001");
        shadowOf(a).clickMenuItem(R.id.OpcShare);
        // Sharing starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent carrying the text.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the name, then REF, a blank line and the price (default mode, so PVD 15.9),
        // followed by the qualities as name: value.
        assertTrue(text, text.startsWith("Lámpara halógena H7 12V 55W Night Breaker\nREF: LA-4001\n\nPRECIO: " + price(15.9)));
        assertTrue(text, text.contains("Casquillo: H7"));
    }

    /** Share after a failed load has no product to send: no chooser, no crash. */
    @Test
    public void shareAfterAFailedLoadSendsNothing() throws Exception {
        // The server refuses this token, so the load fails, empty_network shows and no product is
        // held.
        GlobalParams.TOKEN_USER = "caducado";
        final ProductDetailsActivity a = open(ProductDetailsActivity.class, new Intent().putExtra("Code", "BD-1101"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.empty_network).getVisibility() == View.VISIBLE;
            }
        });
        shadowOf(a).clickMenuItem(R.id.OpcShare);
        // A null next activity means sharing started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** After a failed load (the stand-in refuses a stale token) the retry loads the details, then each related module once. */
    @Test
    public void retryReloadsDetailsThenModulesOnce() throws Exception {
        // Opens another product while the token is still valid, which also gives the recently
        // viewed list an entry; that token is saved and restored before the retry.
        details("FA-3001");
        String token = GlobalParams.TOKEN_USER;
        GlobalParams.TOKEN_USER = "caducado";
        Intent intent = new Intent().putExtra("Code", "BD-1101");
        final ProductDetailsActivity a = open(ProductDetailsActivity.class, intent);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.empty_network).getVisibility() == View.VISIBLE;
            }
        });
        // The valid token must be back before the retry, or the reload would fail again.
        GlobalParams.TOKEN_USER = token;
        a.findViewById(R.id.retry_network).performClick();
        loaded(a);
        assertEquals("REF: BD-1101", text(a, R.id.product_ref));
        assertEquals(View.GONE, a.findViewById(R.id.empty_network).getVisibility());
        List<String> titles = new ArrayList<String>();
        ViewGroup modules = (ViewGroup) a.findViewById(R.id.mod_modulos);
        // The module titles are collected in order; comparing with a three-item list proves that
        // each module was added exactly once after the retry.
        for (int i = 0; i < modules.getChildCount(); i++) {
            titles.add(((TextView) modules.getChildAt(i).findViewById(R.id.module_title)).getText().toString());
        }
        List<String> expected = new ArrayList<String>();
        expected.add(str(R.string.relOfferts));
        expected.add(str(R.string.relProducts));
        expected.add(str(R.string.lastViewsProducts));
        assertEquals(expected, titles);
    }

    // ---------------------------------------------------------------- helpers

    private ProductDetailsActivity details(String code) throws Exception {
        // Unlike open(), it waits through loaded(), so callers always get a screen with the
        // product and its modules shown.
        ProductDetailsActivity a = openMenuFirst(ProductDetailsActivity.class, new Intent().putExtra("Code", code));
        loaded(a);
        return a;
    }

    /** Logs in as the blocked client, accepting the splash screen's notice. */
    private static void loginBlocked() throws Exception {
        // Writes the saved-login preferences for client C1003 so the splash screen signs in from
        // them; the splash shows a notice that must be accepted before MainActivity starts.
        prefs().edit().putBoolean("is_login", true).putBoolean("installed", true).putString("us_email", "info@autosmorales.example")
                .putString("us_pass", "morales99").putString("codigo", "C1003").commit();
        open(SplashActivity.class, new Intent());
        ((android.app.AlertDialog) shown()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(MainActivity.class);
    }

    /** Waits for the details and the related modules to be on screen. */
    private static void loaded(final ProductDetailsActivity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed because the details and the related modules arrive
                // separately; settle() then runs whatever work is still pending.
                return a.product_layout.getVisibility() == View.VISIBLE
                        && ((ViewGroup) a.findViewById(R.id.mod_modulos)).getChildCount() > 0;
            }
        });
        settle();
    }

    /** The newest showing dialog other than a progress dialog. */
    private static Dialog shown() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Progress dialogs are skipped so that a loading spinner still on screen does not
                // count as the dialog under test; waitFor polls until another dialog is showing.
                return d != null && d.isShowing() && !(d instanceof ProgressDialog);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The next started activity, which must be of the given class. */
    private static Intent started(Class<?> type) throws Exception {
        Intent next = nextStarted();
        // Compares the component's class name, so the check fails if any other activity started
        // next.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(ProductDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String price(double value) {
        // Builds the expected text with Product.formatPrice and Product.euro, so assertions match
        // the app's own number format.
        return Product.formatPrice(value) + Product.euro;
    }
}
