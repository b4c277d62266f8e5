/*
 * Robolectric tests that start each account screen the way the app does. They seed
 * SharedPreferences, open the activity, then check the next started Intent, the alert shown,
 * stored preferences and GlobalParams. Server data is arranged through storeData(), client() and
 * StubServer.store() before the screen runs. Many tests chain several cases in order, so a later
 * case starts from the preferences and state the earlier one left.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start and account: the splash screen with a saved login, logging in, the login drawer, password recovery and
 * the credits screen, each from its real start against the stand-in.
 */
public class AccountTest extends AccountTestBase {

    private static String started(Intent i) {
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getDataString();
    }

    /**
     * commit() writes at once, so the activity opened right after sees the saved login.
     */
    private static void saveLogin(String email, String pass, String ccl) {
        prefs().edit().putBoolean("is_login", true).putString("us_email", email).putString("us_pass", pass)
                .putString("codigo", ccl).commit();
    }

    /** First run with a saved login: the shortcut is broadcast, "installed" stored, auth passes and home opens. */
    @Test
    public void savedLoginOpensHome() throws Exception {
        // Set to true first, so the final assertFalse proves the splash flow cleared it.
        GlobalParams.BLOQ_USER = true;
        saveLogin(EMAIL, PASS, CCL);
        open(SplashActivity.class, null);
        // The shortcut broadcast must be the first intent sent on this first run.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
        assertTrue(prefs().getBoolean("installed", false));

        assertEquals(MainActivity.class.getName(), started(nextStarted()));
        assertEquals("C1001", GlobalParams.COD_USER);
        assertEquals("Talleres Ruiz S.L.", GlobalParams.NAME_USER);
        assertFalse(GlobalParams.BLOQ_USER);
    }

    /** The splash screen's other answers: blocked client (3), update needed (4), user error (0), no answer. */
    @Test
    public void splashResultCodes() throws Exception {
        // "installed" is preset here, unlike the first run above.
        prefs().edit().putBoolean("installed", true).commit();
        // Client C1003 is the one answered as blocked: a blocked-client alert whose positive
        // button still opens home with BLOQ_USER true.
        saveLogin("info@autosmorales.example", "morales99", "C1003");
        open(SplashActivity.class, null);
        AlertDialog d = alert();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bloq_client), title(d));
        assertTrue(message(d).contains("bloqueada"));
        press(d, AlertDialog.BUTTON_POSITIVE);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), started(next));
        assertTrue(GlobalParams.BLOQ_USER);
        final MainActivity main = open(MainActivity.class, next);
        // Polls the main looper in 20 ms steps until the news list has rows, so the check below
        // has a child to read.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return main.rvProductsNews.getChildCount() > 0;
            }
        });
        // A blocked user's product rows hide the simil_price view.
        assertEquals(View.GONE, main.rvProductsNews.getChildAt(0).findViewById(R.id.simil_price).getVisibility());
        settle();

        // minVersion 40 brings up the update dialog; the later put of 1 lets the check pass again
        // for the next cases.
        storeData().put("minVersion", 40);
        saveLogin(EMAIL, PASS, CCL);
        open(SplashActivity.class, null);
        d = alert();
        assertEquals("Actualización", title(d));
        assertTrue(message(d).contains("necesita ser actualizada"));
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("android.intent.action.VIEW market://details?id=com.belrimex", started(nextStarted()));

        storeData().put("minVersion", 1);
        // Wrong password "otra": the negative button returns to LoginActivity. "is_login" is read
        // with default true, so the assert proves it was stored as false.
        saveLogin(EMAIL, "otra", CCL);
        open(SplashActivity.class, null);
        d = alert();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_error), message(d));
        press(d, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(LoginActivity.class.getName(), started(nextStarted()));
        assertFalse(prefs().getBoolean("is_login", true));

        // With no answer the error_server alert shows and no activity is started.
        breakServer();
        saveLogin(EMAIL, PASS, CCL);
        open(SplashActivity.class, null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_server), message(alert()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Fills the three fields and presses "Entrar". It returns the same activity so callers can
     * read field errors.
     */
    private static LoginActivity typeLogin(LoginActivity login, String email, String pass, String ccl) {
        ((EditText) login.findViewById(R.id.mail)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(pass);
        ((EditText) login.findViewById(R.id.codCliente)).setText(ccl);
        click(login.getWindow().getDecorView(), "Entrar");
        return login;
    }

    /**
     * Opens a fresh LoginActivity for each call, so errors from one case do not carry into the
     * next.
     */
    private static LoginActivity typeLogin(String email, String pass, String ccl) {
        return typeLogin(open(LoginActivity.class, null), email, pass, ccl);
    }

    /** Logging in stores the login, opens home with the user in the drawer header and reads the cart flag. */
    @Test
    public void loginOpensHome() throws Exception {
        // Cleared before login so homeWithCart works from the flag as read after this login; the
        // client gets 2 units of BP-1001 first.
        GlobalParams.CART_USER = false;
        client(CCL).cart.put("BP-1001", 2);
        typeLogin(EMAIL, PASS, CCL);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), started(next));
        assertTrue(prefs().getBoolean("is_login", false));
        assertEquals(EMAIL, prefs().getString("us_email", ""));
        assertEquals(CCL, prefs().getString("codigo", ""));
        MainActivity main = homeWithCart(next);
        assertEquals("Talleres Ruiz S.L.", main.tvnombre.getText().toString());
        assertEquals(EMAIL, main.tvmail.getText().toString());
        settle();
    }

    /** What stops a login: the field checks (nothing is sent), wrong credentials, no network. */
    @Test
    public void loginChecks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String required = app.getString(R.string.error_field_required);
        // Each row is email, password, expected mail error, expected password error; null means no
        // error. Row two has a good email but the short "ruiz", so only the password field shows
        // an error.
        String[][] cases = {
                {"compras.talleresruiz.example", PASS, app.getString(R.string.error_invalid_email), null},
                {EMAIL, "ruiz", null, app.getString(R.string.error_invalid_password)},
                {"", "", required, required},
        };
        for (String[] c : cases) {
            LoginActivity login = typeLogin(c[0], c[1], CCL);
            CharSequence mailError = ((EditText) login.findViewById(R.id.mail)).getError();
            CharSequence passError = ((EditText) login.findViewById(R.id.password)).getError();
            assertEquals(c[2], mailError == null ? null : mailError.toString());
            assertEquals(c[3], passError == null ? null : passError.toString());
            // No dialog for any row: the field checks stopped the login.
            assertNull(ShadowDialog.getLatestDialog());
        }

        typeLogin(EMAIL, "otra1234", CCL);
        assertEquals(app.getString(R.string.user_error), message(alert()));
        assertFalse(prefs().getBoolean("is_login", false));

        LoginActivity login = open(LoginActivity.class, null);
        // A null active network makes the app report no connection; the positive button then opens
        // Wi-Fi settings.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        typeLogin(login, EMAIL, PASS, CCL);
        AlertDialog d = alert();
        assertEquals(app.getString(R.string.err_connection), message(d));
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
    }

    /** The login drawer: register page, support mail, rate-app dialog. */
    @Test
    public void loginDrawer() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        ListView list = (ListView) login.findViewById(R.id.left_drawer);
        // Three drawer items: position 0 the register page, 1 the support mail, 2 the rate dialog.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("android.intent.action.VIEW http://www.tienda.example/empresa/alta.asp", started(nextStarted()));
        list.performItemClick(null, 1, 1);
        Intent mail = nextStarted();
        assertEquals("android.intent.action.VIEW mailto:soporte.android@tienda.example", started(mail));
        // The subject carries the app version shown on the credits screen.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("1.9.2"));
        list.performItemClick(null, 2, 2);
        AlertDialog d = alert();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.long_msg), message(d));
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("android.intent.action.VIEW market://details?id=com.belrimex", started(nextStarted()));
    }

    private RecoverActivity recover(LoginActivity login) throws Exception {
        click(login.getWindow().getDecorView(), "¿Ha olvidado su contraseña?");
        return open(RecoverActivity.class, nextStarted());
    }

    /** Password recovery by e-mail (the spinner starts on it): the server mails the client. */
    @Test
    public void recoverPassword() throws Exception {
        RecoverActivity rec = recover(open(LoginActivity.class, null));
        // Position 1 is the e-mail method, the spinner's start.
        assertEquals(1, ((Spinner) rec.findViewById(R.id.sp_Recovery)).getSelectedItemPosition());
        EditText field = (EditText) rec.findViewById(R.id.etCorreo);
        field.setText("taller@gruasnorte.example.com");
        click(rec.getWindow().getDecorView(), "Enviar");
        AlertDialog d = alert();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_title_recover), title(d));
        // The alert shows the address masked, the field is emptied, and exactly one mail sits in
        // the outbox.
        assertTrue(message(d).contains("t***@gruasnorte.example.com"));
        assertEquals("", field.getText().toString());
        assertEquals(1, StubServer.store().outbox.size());
    }

    /** Recovery checks and answers: empty field, the e-mail check on position 1, unknown data (2), result 0. */
    @Test
    public void recoverChecks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        RecoverActivity rec = recover(open(LoginActivity.class, null));
        EditText field = (EditText) rec.findViewById(R.id.etCorreo);
        View root = rec.getWindow().getDecorView();
        click(root, "Enviar");
        assertEquals(app.getString(R.string.error_field_required), field.getError().toString());
        // EMAIL gets the invalid-email error on position 1, and no dialog follows.
        field.setText(EMAIL);
        click(root, "Enviar");
        assertEquals(app.getString(R.string.error_invalid_email), field.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // A well-formed but unknown address gets an error dialog saying no client matches.
        field.setText("nadie@taller.com");
        click(root, "Enviar");
        AlertDialog d = alert();
        assertEquals(app.getString(R.string.err), title(d));
        assertTrue(message(d).contains("No hay ningún cliente"));
        press(d, AlertDialog.BUTTON_NEGATIVE);

        ((Spinner) rec.findViewById(R.id.sp_Recovery)).setSelection(0);
        // Idling lets the spinner's selection change run before the next send.
        shadowOf(Looper.getMainLooper()).idle();
        // A single space is sent on position 0 and gets msg_error_recover.
        field.setText(" ");
        click(root, "Enviar");
        assertEquals(app.getString(R.string.msg_error_recover), message(alert()));
        // The outbox is still empty after all these sends.
        assertTrue(StubServer.store().outbox.isEmpty());
    }

    /** The credits screen, from the version on the login screen: version, Play and beta links. */
    @Test
    public void creditsFromLogin() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.tvVersion).performClick();
        Intent next = nextStarted();
        assertEquals(AppCreditActivity.class.getName(), started(next));
        AppCreditActivity credits = open(AppCreditActivity.class, next);
        assertEquals("1.9.2", ((TextView) credits.findViewById(R.id.app_credit_version)).getText().toString());
        // From the login screen's click, the dark toolbar shows and the plain one is hidden.
        assertEquals(View.VISIBLE, credits.findViewById(R.id.toolbar_dark).getVisibility());
        assertEquals(View.GONE, credits.findViewById(R.id.toolbar).getVisibility());
        View root = credits.getWindow().getDecorView();
        click(root, "Ver en Google Play");
        assertEquals("android.intent.action.VIEW market://details?id=com.belrimex", started(nextStarted()));
        click(root, "Participar en la beta");
        assertEquals("android.intent.action.VIEW https://play.google.com/apps/testing/com.belrimex", started(nextStarted()));
        click(root, "Grupo de probadores beta");
        assertTrue(started(nextStarted()).contains("groups.google.com"));
        // A plain Intent leaves the dark toolbar hidden, so the login screen's Intent carries what
        // makes it show.
        credits = open(AppCreditActivity.class, new Intent(login, AppCreditActivity.class));
        assertEquals(View.GONE, credits.findViewById(R.id.toolbar_dark).getVisibility());
    }
}
