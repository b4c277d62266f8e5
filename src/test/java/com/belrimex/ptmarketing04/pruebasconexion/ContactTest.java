/*
 * Drives the contact screens reached from the home drawer, checking what they send and what they
 * show, with the network answered by a stub server whose store keeps an outbox of mails.
 * fromDrawer logs in, finds the entry by its label in main.mi, clicks the matching drawer row and
 * opens the screen that row starts. The tests then act on the screen's public fields and check the
 * results through started, choose, mailed and confirmed. mailed waits for exactly one mail, so
 * each send test checks the first send there, and a later failed send must leave the outbox at
 * one. The push test resets a static OneSignal flag before login so the home screen's registration
 * can be seen.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GetUris;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;
import com.google.android.gms.maps.GoogleMap;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contact jobs: customer service (shops, map, phones, directions, sharing, support request), error report or
 * suggestion, and the push registration of the home screen. The first two start from the home screen's drawer.
 */
public class ContactTest extends AppTest {

    @Test
    public void customerServiceShowsShopsMapAndOpensPhoneMapsAndSharing() throws Exception {
        // The stub's open or closed answer depends on its clock, so it is read before and after
        // the screen loads; the state the screen shows must match one of the two readings.
        JSONArray before = openShops();
        final AtencionAlClienteActivity a = fromDrawer(AtencionAlClienteActivity.class, "Atención al cliente");
        // Open and closed labels pair up by index, one pair per shop.
        final TextView[] open = {a.ope, a.opp, a.opm}, closed = {a.cle, a.clp, a.clm};
        // The screen fills in the map and the shop states asynchronously, so the test waits for
        // the map and the last shop's state before checking.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.mapa != null && (open[2].isShown() || closed[2].isShown());
            }
        });
        JSONArray after = openShops(), shown = new JSONArray();
        for (int i = 0; i < 3; i++) {
            // != on two booleans acts as exclusive or: exactly one label of each pair is visible,
            // never both and never neither.
            assertTrue(open[i].isShown() != closed[i].isShown());
            // Open is encoded as 1 and closed as 0, so the shown states can be compared as text
            // with the stub's array.
            shown.put(open[i].isShown() ? 1 : 0);
        }
        assertTrue(shown.toString().equals(before.toString()) || shown.toString().equals(after.toString()));

        GoogleMap map = a.mapa;
        // Two markers are expected, and the camera is centred on the point that the directions
        // intent uses below, at zoom 9.
        assertEquals(2, map.getMarkers().size());
        assertEquals(37.078497, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(-3.602857, map.getMarkers().get(1).getPosition().longitude, 1e-9);
        assertEquals(37.167813, map.getCamera().getTarget().latitude, 1e-9);
        assertEquals(9f, map.getCamera().getZoom(), 0f);

        a.tlf_central.performClick();
        assertEquals("tel:+900000001", started(Intent.ACTION_DIAL).getDataString());
        a.tlf_dl_gr.performClick();
        assertEquals("tel:+900000002", started(Intent.ACTION_DIAL).getDataString());

        a.btn_ir.performClick();
        // Picks the second entry of the dialog that the directions button opens; it must start a
        // geo view intent at the camera's point.
        choose(1);
        assertTrue(started(Intent.ACTION_VIEW).getDataString().startsWith("geo:37.167813,-3.602857"));

        a.btn_share.performClick();
        // The first share entry starts a chooser that wraps a SEND intent; its text ends with the
        // first marker's latitude.
        choose(0);
        Intent share = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("saddr=37.078497,-3.757856"));
    }

    /** The support request sends the form with the invoice and article options; result 1 clears it, 0 or no answer shows the error. */
    @Test
    public void supportRequestSendsTheFormAndShowsTheResult() throws Exception {
        final AtencionAlClienteActivity a = fromDrawer(AtencionAlClienteActivity.class, "Atención al cliente");
        // The mail and phone fields start filled from the logged-in client.
        assertEquals(EMAIL, a.etcCorreo.getText().toString());
        assertEquals("600000101", a.etcTelefono.getText().toString());
        // Ticking both boxes must show the invoice and article layouts before their fields are
        // filled.
        a.cb_factura.performClick();
        a.cb_articulo.performClick();
        assertEquals(View.VISIBLE, a.layout_factura.getVisibility());
        assertEquals(View.VISIBLE, a.layout_articulo.getVisibility());
        a.etcFactura.setText("F-2024-118");
        a.etcProducto.setText("FA-3001");
        a.etcMotivo.setText("La factura no incluye el filtro");
        // Spinner position 2 comes back as destinatario 2 in the mailed parameters.
        a.spinner.setSelection(2);
        a.btn_send.performClick();
        JSONObject sent = mailed("reportSupportClient");
        assertEquals("Talleres Ruiz S.L.", sent.getString("nombre"));
        assertEquals(2, sent.getInt("destinatario"));
        assertEquals("F-2024-118", sent.getString("nFactura"));
        assertEquals("FA-3001", sent.getString("nProducto"));
        assertEquals("La factura no incluye el filtro", sent.getString("motivo"));
        confirmed(a.etcMotivo);
        // Joining both fields checks, in one assertion, that the invoice and product fields were
        // cleared along with the reason.
        assertEquals("", a.etcFactura.getText().toString() + a.etcProducto.getText());

        // A second send of the cleared form shows the error and adds no mail, so the outbox stays
        // at one.
        a.btn_send.performClick();
        showsMessage(a, R.string.error_send);
        assertEquals(1, StubServer.store().outbox.size());

        // Advancing the main looper 5 seconds lets the error message go away; the null check
        // proves it before the next case reuses the same message.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(null, withText(a.getWindow().getDecorView(), a.getString(R.string.error_send)));
        a.etcMotivo.setText("Sin red");
        // A token the stub does not accept must also end in the send error.
        GlobalParams.TOKEN_USER = "caducado"; // the server refuses it
        a.btn_send.performClick();
        showsMessage(a, R.string.error_send);
    }

    /** Error report: pre-filled from the logged-in client, subject from the spinner; result 1 clears and confirms, 0 shows the error. */
    @Test
    public void errorReportSendsAndShowsTheResult() throws Exception {
        final ErrorSugerenciaActivity a = fromDrawer(ErrorSugerenciaActivity.class, "Reportar error o sugerir mejora");
        EditText motivo = (EditText) a.findViewById(R.id.etMotivo);
        assertEquals("Talleres Ruiz S.L.", ((EditText) a.findViewById(R.id.etsqNombre)).getText().toString());
        assertEquals(EMAIL, ((EditText) a.findViewById(R.id.etsqCorreo)).getText().toString());
        assertEquals("600000101", ((EditText) a.findViewById(R.id.etsqTelefono)).getText().toString());
        ((android.widget.Spinner) a.findViewById(R.id.sp_sugerencia_queja)).setSelection(1);
        motivo.setText("Añadir filtro por marca en el buscador");
        // The send button is found by its label, not by an id.
        View send = withText(a.getWindow().getDecorView(), "Enviar");
        send.performClick();
        JSONObject sent = mailed("reportErrorAndSuggestion");
        assertEquals(1, sent.getInt("asunto"));
        assertEquals("Añadir filtro por marca en el buscador", sent.getString("motivo"));
        confirmed(motivo);

        // Sending the cleared form again shows the error and leaves the outbox at one mail.
        send.performClick();
        showsMessage(a, R.string.error_send);
        assertEquals(1, StubServer.store().outbox.size());
    }

    @Test
    public void homeScreenRegistersForPushAndKeepsWorking() throws Exception {
        // With the flag cleared first, the assertion after login proves that this home screen did
        // the initialisation.
        OneSignal.initialized = false;
        final MainActivity main = loginToMain();
        assertTrue(OneSignal.initialized);
        assertFalse(main.isFinishing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the home grid has three entries and the news list has items, showing
                // that home keeps loading after registering.
                return main.gv.getAdapter().getCount() == 3 && main.rvProductsNews.getAdapter() != null
                        && main.rvProductsNews.getAdapter().getItemCount() > 0;
            }
        });
    }

    /** Logs in, taps the entry of the home screen's drawer and opens the screen it starts. */
    private static <T extends Activity> T fromDrawer(Class<T> type, String entry) throws Exception {
        MainActivity main = loginToMain();
        int position = 0;
        // Linear search by label; if the label is absent, get throws once the index passes the
        // end.
        while (!main.mi.get(position).getItem().equals(entry)) {
            position++;
        }
        ((MenuActivity) main).lv.performItemClick(null, position + 1, position + 1);
        Intent next = nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** What the stand-in answers now to the screen's getOpenShop request (open or closed, by its clock). */
    private static JSONArray openShops() throws Exception {
        // Sends the same request the screen makes, through the app's own connection class, and
        // returns the "open" array of the answer.
        return new ClaseConexion().sendRequest("https://gestion.tienda.example/webservice/wsdl.server.mobile.php/getOpenShop"
                + GetUris.getOpenShop()).getJSONArray("open");
    }

    private static Intent started(String action) {
        // Takes the next started activity off the shadow's queue, so each call checks a different
        // intent.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(action, i.getAction());
        return i;
    }

    /** Picks an entry of the latest list dialog. */
    private static void choose(int pos) throws Exception {
        // Clicking a list row and then idling the main looper lets the click handler run before
        // the next intent is read.
        ListView list = ((AlertDialog) dialog()).getListView();
        list.performItemClick(null, pos, pos);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The parameters of the only mail that the stand-in sent for the method. */
    private static JSONObject mailed(final String method) throws Exception {
        // The outbox list belongs to the stub's store, so polling its size sees mails as they
        // arrive; the subject carries the method name and the body the parameters as JSON.
        final List<JSONObject> outbox = StubServer.store().outbox;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outbox.size() == 1;
            }
        });
        assertEquals(method, outbox.get(0).getString("subject"));
        return new JSONObject(outbox.get(0).getString("body"));
    }

    /** Waits for the sent form's message to be cleared, then the confirmation dialog shows. */
    private static void confirmed(final EditText message) throws Exception {
        // The send answer arrives asynchronously, so clearing the message is the sign it
        // succeeded; only then are the dialog and its send_correct title checked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.getText().length() == 0;
            }
        });
        assertTrue(dialog().isShowing());
        assertEquals(message.getContext().getString(R.string.send_correct),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
