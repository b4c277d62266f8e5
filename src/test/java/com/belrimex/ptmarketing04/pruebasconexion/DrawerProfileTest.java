/*
 * Exercises home's drawer and menu, the passcode dialogs, the profile screen's preference tab,
 * store mode and log out against a stub server that keeps a record of prefs and cart per client.
 * home logs in and waits for the liquidation list, and profile opens the profile screen from a
 * menu id, checking its tab and title colour. Saving runs in the background, so waitServer polls
 * the stub until it holds the given preference pairs. Tests often preset local shared preferences
 * or the stub's client record before calling home, because the screens read them when they open.
 * drawerRules sets the static GlobalParams.BLOQ_USER and resets it at its end.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.MenuItems;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer, the passcode, the profile and its preferences, store mode and log out, from home.
 */
public class DrawerProfileTest extends AccountTestBase {

    /**
     * Resolves a string resource through the application context, so dialog texts can be compared
     * with resources.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Home once its modules have loaded (their progress dialogs are gone). */
    private static MainActivity home() throws Exception {
        final MainActivity main = loginToMain();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the liquidation list's adapter is checked, as the sign that home has
                // finished loading.
                return main.rvProductLiq.getAdapter() != null;
            }
        });
        return main;
    }

    /** Waits until the stand-in holds these preference values for the client. */
    private static void waitServer(final String... prefs) throws Exception {
        // The arguments are key and value pairs, checked in steps of two. For example,
        // ("passcode", "1234") passes once p.get("passcode") equals "1234"; a missing key gives
        // null, so equals fails and the wait goes on. An odd count would index past the end.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Map<String, String> p = client(CCL).prefs;
                for (int i = 0; i < prefs.length; i += 2) {
                    if (!prefs[i + 1].equals(p.get(prefs[i]))) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * The menu id picks the option to select, and tab is the pager index it must open on; for
     * example, OpcPreferencePVP opens tab 2.
     */
    private static PerfilFragmentActivity profile(MainActivity main, int menuId, int tab) throws Exception {
        main.onOptionsItemSelected(new RoboMenuItem(menuId));
        Intent next = nextStarted();
        assertEquals(PerfilFragmentActivity.class.getName(), next.getComponent().getClassName());
        PerfilFragmentActivity perfil = open(PerfilFragmentActivity.class, next);
        assertEquals(tab, perfil.pager.getCurrentItem());
        TextView title = null; // the title reads white on the dark bar
        // Keeps the last TextView child of the toolbar; with none, title stays null and the colour
        // read throws.
        for (int i = 0; i < perfil.tb.getChildCount(); i++)
            if (perfil.tb.getChildAt(i) instanceof TextView) title = (TextView) perfil.tb.getChildAt(i);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        return perfil;
    }

    private static String className(Intent i) {
        return i.getComponent().getClassName();
    }

    /** Every drawer entry opens its screen; the header opens the profile. */
    @Test
    public void drawerOpensScreens() throws Exception {
        MainActivity main = home();
        Object[][] screens = {
                {"Catálogo Productos", CategoryActivity.class}, {"Ofertas", ProductOffersActivity.class},
                {"Liquidación", ProductLiquidation.class}, {"Novedades", ProductsNewsActivity.class},
                {"Mis Favoritos", FavoriteActivity.class}, {"Productos visitados", ProductViewActivity.class},
                {"Carrito", CarritoActivity.class}, {"Pedidos pendientes", OrderListActivity.class},
                {"Scanner", ScannerActivity.class}, {"Buscador", SearchActivity.class},
                {"Perfil y preferencias", PerfilFragmentActivity.class},
                {"Atención al cliente", AtencionAlClienteActivity.class},
                {"Reportar error o sugerir mejora", ErrorSugerenciaActivity.class},
        };
        // The screen table covers 13 of the 16 entries; Home and the rating entry are checked
        // separately below.
        assertEquals(16, main.mi.size());
        for (Object[] s : screens) {
            drawer(main, (String) s[0]);
            // The entry name is the assertion message, so a failure names the entry that opened
            // the wrong screen.
            assertEquals((String) s[0], ((Class<?>) s[1]).getName(), className(nextStarted()));
        }
        // Home is already showing, so its entry starts nothing.
        drawer(main, "Home");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        drawer(main, "Valora nuestra APP");
        AlertDialog d = alert();
        assertEquals(text(R.string.rating), message(d));
        press(d, AlertDialog.BUTTON_POSITIVE);
        // The positive button of the rating dialog opens the store's market link for the app.
        assertEquals("market://details?id=com.belrimex", nextStarted().getDataString());

        View header = main.tvnombre;
        // Climbs from the name view until its parent is the ListView, reaching the header row
        // itself; it also stops if a parent is not a View.
        while (!(header.getParent() instanceof ListView) && header.getParent() instanceof View) {
            header = (View) header.getParent();
        }
        header.performClick();
        assertEquals(PerfilFragmentActivity.class.getName(), className(nextStarted()));
    }

    /** Back on home from a screen that kept it in the back stack, a drawer entry closes home's own drawer. */
    @Test
    public void drawerClosesAfterBack() throws Exception {
        // A controller is used so home can be paused and resumed, the way it is when coming back
        // from a screen that kept it in the back stack.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, login(EMAIL, PASS, CCL)).setup();
        drawer(home.get(), "Catálogo Productos");
        open(CategoryActivity.class, nextStarted());
        home.pause().resume();
        DrawerLayout dl = (DrawerLayout) home.get().findViewById(R.id.drawer);
        // Opening without animation puts the drawer open at once; choosing the entry must then
        // close it with a slide.
        dl.openDrawer(Gravity.LEFT, false);
        drawer(home.get(), "Valora nuestra APP");
        for (int i = 0; i < 50; i++) { // the closing slide, frame by frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // computeScroll advances the slide after each 20 ms step; 50 steps give one second of
            // simulated time.
            dl.computeScroll();
        }
        assertFalse(dl.isDrawerOpen(Gravity.LEFT));
        settle();
    }

    /** Store mode leaves out offers and cart; a blocked client gets the notice instead of the orders. */
    @Test
    public void drawerRules() throws Exception {
        // Store mode is set before home builds its drawer, so the 16 entries lose offers and cart
        // and 14 remain.
        prefs().edit().putBoolean("isPrefMargin", true).commit();
        MainActivity main = home();
        List<String> items = new ArrayList<>();
        for (MenuItems m : main.mi) {
            items.add(m.getItem());
        }
        assertEquals(14, items.size());
        assertFalse(items.contains("Ofertas"));
        assertFalse(items.contains("Carrito"));

        // The flag is static and shared by the tests, which is why it is reset at the end of this
        // test.
        GlobalParams.BLOQ_USER = true;
        drawer(main, "Pedidos pendientes");
        assertEquals(text(R.string.bloq_msg), message(alert()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        GlobalParams.BLOQ_USER = false;
    }

    /** Passcode: set from the preferences tab, asked before the orders (wrong code refused), recovered from the drawer, then switched off. */
    @Test
    public void passcode() throws Exception {
        MainActivity main = home();
        PerfilFragmentActivity perfil = profile(main, R.id.OpcPreferencePVP, 2);
        perfil.findViewById(R.id.pref_block_passcode).performClick();
        // Sets the code from the preferences tab; it must be saved locally before Save sends it to
        // the stub.
        enterCode(alert(), "1234", "1234");
        assertEquals("PASSCODE guardado.", message(alert()));
        assertEquals("1234", prefs().getString("PASSCODE", ""));
        perfil.findViewById(R.id.btn_pref_save).performClick();
        waitServer("passcode", "1234");
        // The confirmation after saving is dismissed only once the stub holds the code.
        press(alert(), AlertDialog.BUTTON_POSITIVE);

        // The orders option asks for the passcode first; a wrong code shows the refusal and starts
        // nothing.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.OpcOrderList));
        enterCode(alert(), "9999");
        assertEquals("PASSCODE incorrecto.", message(alert()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.OpcOrderList));
        enterCode(alert(), "1234");
        assertEquals(OrderListActivity.class.getName(), className(nextStarted()));

        // Recovery mails the stored code, so the stub's first mail must contain it.
        drawer(main, "Recuperar PASSCODE");
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Le hemos enviado su PASSCODE a " + EMAIL + ".", message(alert()));
        assertTrue(StubServer.store().outbox.get(0).toString().contains("1234"));

        // Unticking the passcode box and saving again must reach the stub.
        perfil.findViewById(R.id.pref_block_passcode).performClick();
        perfil.findViewById(R.id.btn_pref_save).performClick();
        waitServer("passcode", "");
    }

    /** The cart prompt at home leaves no title or "clear cart" button behind for the passcode recovery's answer. */
    @Test
    public void recoveryAnswerAfterCartPrompt() throws Exception {
        // A non-empty cart on the stub makes home show the active-cart prompt; the negative button
        // leaves the cart as it is, as the last check confirms.
        client(CCL).cart.put("BP-1001", 1);
        MainActivity main = homeWithCart(login(EMAIL, PASS, CCL));
        AlertDialog d = alert();
        assertEquals(text(R.string.activeCart), title(d));
        press(d, AlertDialog.BUTTON_NEGATIVE);

        drawer(main, "Recuperar PASSCODE");
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        // The recovery answer must not reuse the cart prompt's title, and its positive button must
        // not be visible.
        d = alert();
        assertEquals("No tiene ningún PASSCODE guardado en su cuenta.", message(d));
        assertNotEquals(text(R.string.activeCart), title(d));
        assertNotEquals(View.VISIBLE, d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(1, client(CCL).cart.size());
    }

    /** The profile opens on the tab its caller asks for; Save sends the four preferences, also when the screen is gone before the answer. */
    @Test
    public void profileTabsAndSave() throws Exception {
        // Preset on the stub: IVA on and a passcode. Ticking the price box, then saving, must send
        // the tariff as PVP, IVA and margin off and the passcode changed, and set isPrefPVD
        // locally.
        client(CCL).prefs.put("mostrar_iva_android", "1");
        client(CCL).prefs.put("passcode", "7777");
        MainActivity main = home();
        profile(main, R.id.OpcAcountFrament, 0);
        profile(main, R.id.OpcAcountCredit, 1);
        PerfilFragmentActivity perfil = profile(main, R.id.OpcPreferencePVP, 2);
        perfil.findViewById(R.id.pref_tarifa_pvp).performClick();
        perfil.findViewById(R.id.btn_pref_save).performClick();
        assertEquals(text(R.string.preferences), message(alert()));
        waitServer("mostrar_tarifa_android", "PVP", "mostrar_iva_android", "0", "activar_margen_android", "0",
                "passcode", "");
        assertTrue(prefs().getBoolean("isPrefPVD", false));
        settle();

        // A second profile screen, built directly with the tab extra, toggles the same box and is
        // destroyed straight after Save. The save must still reach the stub, which then holds PVD
        // and IVA 1.
        ActivityController<PerfilFragmentActivity> gone = Robolectric.buildActivity(PerfilFragmentActivity.class,
                new Intent().putExtra("tab_activa", 2)).setup();
        gone.get().findViewById(R.id.pref_tarifa_pvp).performClick();
        gone.get().findViewById(R.id.btn_pref_save).performClick();
        gone.pause().stop().destroy();
        waitServer("mostrar_tarifa_android", "PVD", "mostrar_iva_android", "1");
        settle();
    }

    /** The preference checkboxes: IVA by default, one price mode at a time, store mode only with the passcode. */
    @Test
    public void preferenceRules() throws Exception {
        MainActivity main = home();
        PerfilFragmentActivity perfil = profile(main, R.id.OpcPreferencePVP, 2);
        CheckBox passcode = (CheckBox) perfil.findViewById(R.id.pref_block_passcode);
        CheckBox pvd = (CheckBox) perfil.findViewById(R.id.pref_tarifa_pvp);
        CheckBox iva = (CheckBox) perfil.findViewById(R.id.pref_precios_iva);
        CheckBox margin = (CheckBox) perfil.findViewById(R.id.pref_margen_propio);
        // IVA starts checked and is stored locally.
        assertTrue(iva.isChecked());
        assertTrue(prefs().getBoolean("isPrefIva", false));
        // Without a passcode, store mode is refused with the passcode_mode message and its box
        // stays unchecked.
        margin.performClick();
        assertEquals(text(R.string.passcode_mode), message(alert()));
        assertFalse(margin.isChecked());
        // The price box and the IVA box exclude each other in both directions.
        pvd.performClick();
        assertTrue(pvd.isChecked() && !iva.isChecked());
        iva.performClick();
        assertTrue(iva.isChecked() && !pvd.isChecked());

        // With an active passcode saved locally, the profile screen is reopened so its boxes read
        // it.
        prefs().edit().putString("PASSCODE", "1234").putBoolean("PASSCODE_ACTIVE", true).commit();
        perfil = open(PerfilFragmentActivity.class, new Intent().putExtra("tab_activa", 2));
        passcode = (CheckBox) perfil.findViewById(R.id.pref_block_passcode);
        margin = (CheckBox) perfil.findViewById(R.id.pref_margen_propio);
        assertTrue(passcode.isChecked());
        margin.performClick();
        // Ticking store mode turns IVA off.
        assertTrue(margin.isChecked() && !((CheckBox) perfil.findViewById(R.id.pref_precios_iva)).isChecked());
        perfil.findViewById(R.id.btn_pref_save).performClick();
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("isPrefMargin", false));
        // While store mode is saved, unticking the passcode is refused with store_need and the box
        // stays checked.
        passcode.performClick();
        assertEquals(text(R.string.store_need), message(alert()));
        assertTrue(passcode.isChecked());
    }

    /** Store mode on and off from home's menu, behind the passcode; each sends the price preferences. */
    @Test
    public void storeMode() throws Exception {
        // A local active passcode allows store mode, and the stub starts with IVA 1 so the change
        // to 0 can be seen.
        prefs().edit().putString("PASSCODE", "1234").putBoolean("PASSCODE_ACTIVE", true).commit();
        client(CCL).prefs.put("mostrar_iva_android", "1");
        MainActivity main = home();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.OpcStore));
        AlertDialog d = alert();
        assertEquals(text(R.string.store_text), message(d));
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("isPrefMargin", false));
        // The menu title reflects store mode once it is switched on.
        assertEquals("TIENDA ON", main.menu.findItem(R.id.OpcStore).getTitle().toString());
        waitServer("activar_margen_android", "1", "mostrar_iva_android", "0");
        settle();

        // Switching off shows store_desc, sends margin 0 and IVA 1 back, then asks for the
        // passcode; the right code starts home again.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.OpcStore));
        d = alert();
        assertEquals(text(R.string.store_desc), message(d));
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertFalse(prefs().getBoolean("isPrefMargin", false));
        waitServer("activar_margen_android", "0", "mostrar_iva_android", "1");
        settle();
        enterCode(alert(), "1234");
        assertEquals(MainActivity.class.getName(), className(nextStarted()));
    }

    /** Without a passcode, store mode sends the client to the preferences tab to set one. */
    @Test
    public void storeModeNeedsPasscode() throws Exception {
        MainActivity main = home();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.OpcStore));
        AlertDialog d = alert();
        assertEquals(text(R.string.passcode_mode), message(d));
        press(d, AlertDialog.BUTTON_POSITIVE);
        Intent next = nextStarted();
        // The intent carries tab_activa 3 while the pager opens on index 2; the test pins both
        // values.
        assertEquals(3, next.getIntExtra("tab_activa", 0));
        assertEquals(2, open(PerfilFragmentActivity.class, next).pager.getCurrentItem());
        assertFalse(prefs().getBoolean("isPrefMargin", false));
    }

    /** Log out: back to the login screen with the stored login cleared. */
    @Test
    public void logOut() throws Exception {
        MainActivity main = home();
        // Confirming log out starts the login screen, clears the stored login and email and
        // finishes home.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.OpcDesconectar));
        AlertDialog d = alert();
        assertEquals(text(R.string.desconectar), message(d));
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), className(nextStarted()));
        assertFalse(prefs().getBoolean("is_login", true));
        assertEquals("", prefs().getString("us_email", null));
        assertEquals("", prefs().getString("us_pass", null));
        assertTrue(main.isFinishing());
    }
}
