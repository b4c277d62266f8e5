/*
 * Base activity that gives the app's screens a shared navigation drawer: a header with the user's
 * name and email, and a list of menu entries filtered by a stored preference. A subclass passes
 * its layout, which must contain the drawer and list views, to the two-argument onCreate. That
 * method reads the preferences, fills the entries through rellena, and wires clicks that open
 * other screens, some of them behind a passcode check. The passcode recovery entry writes a
 * request URL into fields that PasscodeRecoverTask reads on a background thread; the task then
 * reports the server's reply in a dialog.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Adapters.DrawerAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.MenuItems;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.AuthentificatorMasterKey;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GetUris;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class MenuActivity extends AppCompatActivity {

    /**
     * Binds mi to the drawer list; it is created once in onCreate, after rellena has filled mi.
     */
    protected DrawerAdapter adapt;
    /**
     * Menu entries in display order; the list row at position p maps to index p - 1 because the
     * header takes row 0.
     */
    protected ArrayList<MenuItems> mi = new ArrayList<>();
    /**
     * Static, so every screen writes its drawer here; the item click handler closes whichever
     * drawer was stored last.
     */
    protected static DrawerLayout dl;
    /**
     * PasscodeRecoverTask replaces this with a fresh builder for each reply.
     */
    protected AlertDialog.Builder alert;
    /* variables del passcode */
    protected JSONObject jsonObject;
    /**
     * Set by the recovery confirmation button: url_codificada holds the query built from the
     * user's code and token, and url_consulta the full address the task requests.
     */
    protected String url_codificada, url_consulta;
    /**
     * Static and reassigned by each screen's onCreate; the click handlers read PASSCODE_ACTIVE
     * from it and rellena reads isPrefMargin, so it must be set before rellena runs.
     */
    public static SharedPreferences sp;
    public static SharedPreferences.Editor editor;
    protected ImageView imagec;
    protected ListView lv;
    protected TextView tvnombre, tvmail;
    /**
     * Client whose sendRequest turns url_consulta into the JSON reply used by PasscodeRecoverTask.
     */
    protected ClaseConexion devuelveJSON;

    /**
     * Not the framework lifecycle callback but an overload: a subclass calls it from its own
     * onCreate with a layout id whose views include ids drawer and lv. It sets the content view,
     * fills the drawer and installs both click listeners.
     */
    public void onCreate(Bundle savedInstanceState, int layoutId) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        dl = (DrawerLayout) findViewById(R.id.drawer);
        lv = (ListView) findViewById(R.id.lv);
        // cargo la cabecera
        View cabecera = getLayoutInflater().inflate(R.layout.nav_header, lv, false);
        // Header views belong to the inflated nav_header, not the activity layout, so they are
        // looked up on cabecera.
        tvnombre = (TextView) cabecera.findViewById(R.id.tvNameClient);
        tvmail = (TextView) cabecera.findViewById(R.id.tvEmalClient);
        imagec = (ImageView) cabecera.findViewById(R.id.imageView);
        // leo el SharedPreferences
        sp = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        editor = sp.edit();

        devuelveJSON = new ClaseConexion();
        alert = new AlertDialog.Builder(this);

        // Must run after sp is assigned, because rellena reads isPrefMargin from it; the adapter
        // built below takes the already filled list.
        rellena();

        // Name and email are read from GlobalParams once, at creation; nothing in this class
        // refreshes them later.
        tvnombre.setText(GlobalParams.NAME_USER);
        tvmail.setText(GlobalParams.EMAIL_USER);

        adapt = new DrawerAdapter(MenuActivity.this, mi);

        adapt.notifyDataSetChanged();

        // Added as non-selectable, so its taps go to the header's own listener below and never
        // reach the item handler; as row 0 it shifts every entry by one. On older Android versions
        // headers must be added before setAdapter, as here.
        lv.addHeaderView(cabecera, null, false);
        lv.setAdapter(adapt);

        // Opens the profile screen with the same passcode gate as the profile entry, but without
        // checking whether this already is that screen.
        cabecera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MenuActivity.this, PerfilFragmentActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // PASSCODE_ACTIVE defaults to false, so a missing key opens the screen directly.
                boolean isActive = sp.getBoolean("PASSCODE_ACTIVE", false);
                if (isActive) {
                    AuthentificatorMasterKey autentificator = new AuthentificatorMasterKey(MenuActivity.this);
                    // With the passcode on, the intent is handed to AuthentificatorMasterKey
                    // instead of being started here.
                    autentificator.startActivityMasterKey(i);
                } else {
                    startActivity(i);
                }

            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Chooses by the entry's label text, not its numeric id. Example: with
                // isPrefMargin false, tapping row 3 reads mi.get(2), the offers entry; with it
                // true the same row reads the liquidation entry. A label whose resource text
                // matches no case leaves the switch with nothing done but closing the drawer.
                switch (mi.get(position - 1).getItem()) {
                    case "Home":
                        // Each navigation case skips the screen already showing; CLEAR_TOP removes
                        // activities above the target if it is already in the task. Most cases
                        // also finish the current screen, while the catalogue, scanner, news,
                        // liquidation, profile and orders cases keep it on the back stack.
                        if (!MenuActivity.this.getClass().equals(MainActivity.class)) {
                            Intent i = new Intent(MenuActivity.this, MainActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                        break;
                    case "Catálogo Productos":
                        if (!MenuActivity.this.getClass().equals(CategoryActivity.class)) {
                            Intent i = new Intent(MenuActivity.this, CategoryActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        break;
                    case "Ofertas":
                        if (!MenuActivity.this.getClass().equals(ProductOffersActivity.class)) {
                            Intent i = new Intent(MenuActivity.this, ProductOffersActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                        break;
                    case "Mis Favoritos":
                        if (!MenuActivity.this.getClass().equals(FavoriteActivity.class)) {
                            Intent f = new Intent(MenuActivity.this, FavoriteActivity.class);
                            f.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(f);
                            finish();
                        }
                        break;
                    case "Productos visitados":
                        if (!MenuActivity.this.getClass().equals(ProductViewActivity.class)) {
                            Intent i = new Intent(MenuActivity.this, ProductViewActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                        break;
                    case "Carrito":
                        if (!MenuActivity.this.getClass().equals(CarritoActivity.class)) {
                            Intent i = new Intent(MenuActivity.this, CarritoActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                        break;
                    case "Buscador":
                        if (!MenuActivity.this.getClass().equals(SearchActivity.class)) {
                            Intent i = new Intent(MenuActivity.this, SearchActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                        break;
                    case "Perfil y preferencias":
                        // Same passcode gate as the header click, applied only when leaving
                        // another screen.
                        if (!MenuActivity.this.getClass().equals(PerfilFragmentActivity.class)) {
                            Intent i = new Intent(MenuActivity.this, PerfilFragmentActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            boolean isActive = sp.getBoolean("PASSCODE_ACTIVE", false);
                            if (isActive) {
                                AuthentificatorMasterKey autentificator = new AuthentificatorMasterKey(MenuActivity.this);
                                autentificator.startActivityMasterKey(i);
                            } else {
                                startActivity(i);
                            }
                        }
                        break;
                    case "Valora nuestra APP":
                        AlertDialog.Builder dialog;
                        dialog = new AlertDialog.Builder(MenuActivity.this);
                        dialog.setTitle("Valoración");
                        dialog.setMessage(R.string.rating);
                        dialog.setPositiveButton(getResources().getString(R.string.valorate), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Tries the store app's page first; if no app handles that scheme,
                                // startActivity throws ActivityNotFoundException and the web page
                                // opens instead.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belrimex")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.belrimex")));
                                }
                            }
                        });

                        // A null listener lets the button simply dismiss the dialog.
                        dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
                        dialog.create();
                        dialog.show();
                        break;
                    case "Scanner":
                        if (!MenuActivity.this.getClass().equals(ScannerActivity.class)) {
                            Intent i = new Intent(MenuActivity.this, ScannerActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        break;
                    case "Novedades":
                        if (!MenuActivity.this.getClass().equals(ProductsNewsActivity.class)) {
                            Intent i = new Intent(MenuActivity.this, ProductsNewsActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        break;
                    case "Liquidación":
                        if (!MenuActivity.this.getClass().equals(ProductLiquidation.class)) {
                            Intent i = new Intent(MenuActivity.this, ProductLiquidation.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        break;
                    case "Pedidos pendientes":
                        // Blocked users get an information dialog and never reach the orders
                        // screen; others take the same passcode-gated path as the profile.
                        if (GlobalParams.BLOQ_USER) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
                            builder.setTitle(R.string.bloq_client);
                            builder.setMessage(R.string.bloq_msg);
                            builder.setPositiveButton(getResources().getString(R.string.acept), null);
                            builder.create();
                            builder.show();
                        } else {
                            if (!MenuActivity.this.getClass().equals(OrderListActivity.class)) {
                                Intent i = new Intent(MenuActivity.this, OrderListActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                if (sp.getBoolean("PASSCODE_ACTIVE", false)) {
                                    AuthentificatorMasterKey autentificator = new AuthentificatorMasterKey(MenuActivity.this);
                                    autentificator.startActivityMasterKey(i);
                                } else {
                                    startActivity(i);
                                }
                            }
                        }
                        break;
                    case "Atención al cliente":
                        if (!MenuActivity.this.getClass().equals(AtencionAlClienteActivity.class)) {
                            Intent i = new Intent(MenuActivity.this, AtencionAlClienteActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                        break;
                    case "Reportar error o sugerir mejora":
                        if (!MenuActivity.this.getClass().equals(ErrorSugerenciaActivity.class)) {
                            Intent i = new Intent(MenuActivity.this, ErrorSugerenciaActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                        break;
                    case "Recuperar PASSCODE":
                        // Nothing is sent until the user accepts; cancelling, or tapping outside
                        // since the dialog is cancelable, just closes it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
                        builder.setTitle(getResources().getString(R.string.passcode_recover_button));
                        builder.setMessage(getResources().getString(R.string.passcode_recover));
                        builder.setPositiveButton(getResources().getString(R.string.acept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both URL fields must be written before the task starts, because
                                // doInBackground reads url_consulta from the field rather than
                                // from its execute arguments.
                                url_codificada = GetUris.recoveryPasscode(GlobalParams.COD_USER,
                                        GlobalParams.TOKEN_USER);
                                url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/recoveryPassCode" + url_codificada;
                                new PasscodeRecoverTask().execute();
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                        builder.setCancelable(true);
                        builder.create();
                        builder.show();
                        break;
                }
                // Runs after every tap, including unmatched labels and dialog entries, on the
                // drawer stored by the screen most recently created or resumed.
                dl.closeDrawer(Gravity.LEFT);
            }
        });

    }
    /** The drawer field is shared by every screen: the one showing again takes it back. */
    @Override
    protected void onResume() {
        super.onResume();
        // Without this, a tap in this screen would close the drawer of whichever screen assigned
        // dl last.
        dl = (DrawerLayout) findViewById(R.id.drawer);
    }

    /**
     * Rebuilds mi from scratch; clearing first keeps repeated calls from duplicating entries. The
     * order of the adds is the on-screen order, which the numeric first argument does not follow.
     * With isPrefMargin true the offers and cart entries are left out, giving 14 entries instead
     * of 16.
     */
    public void rellena() {
        mi.clear();

        mi.add(new MenuItems(0, getResources().getDrawable(R.mipmap.ic_new_home), getResources().getString(R.string.home)));
        mi.add(new MenuItems(1, getResources().getDrawable(R.mipmap.ic_new_computer), getResources().getString(R.string.catalogue)));
        if (!sp.getBoolean("isPrefMargin", false)) {
            mi.add(new MenuItems(2, getResources().getDrawable(R.mipmap.ic_new_offerts), getResources().getString(R.string.offerts)));
        }
        mi.add(new MenuItems(15, getResources().getDrawable(R.mipmap.ic_products_liquidation), getResources().getString(R.string.liquidacion)));
        mi.add(new MenuItems(14, getResources().getDrawable(R.mipmap.ic_products_news), getResources().getString(R.string.news)));
        mi.add(new MenuItems(3, getResources().getDrawable(R.drawable.likes_gris), getResources().getString(R.string.favorites)));
        mi.add(new MenuItems(4, getResources().getDrawable(R.mipmap.ic_new_views), getResources().getString(R.string.visitados)));
        if (!sp.getBoolean("isPrefMargin", false)) {
            mi.add(new MenuItems(5, getResources().getDrawable(R.mipmap.ic_new_cart), getResources().getString(R.string.cart)));
        }
        mi.add(new MenuItems(12, getResources().getDrawable(R.mipmap.ic_new_order), getResources().getString(R.string.orders)));
        mi.add(new MenuItems(11, getResources().getDrawable(R.mipmap.ic_barra), getResources().getString(R.string.scanner)));
        mi.add(new MenuItems(6, getResources().getDrawable(R.mipmap.ic_new_search), getResources().getString(R.string.buscar)));
        mi.add(new MenuItems(7, getResources().getDrawable(R.mipmap.ic_new_user), getResources().getString(R.string.perfil)));
        mi.add(new MenuItems(8, getResources().getDrawable(R.mipmap.ic_passcode), getResources().getString(R.string.passcode_recover_button)));
        mi.add(new MenuItems(9, getResources().getDrawable(R.mipmap.ic_new_rate), getResources().getString(R.string.valorateApp)));
        mi.add(new MenuItems(10, getResources().getDrawable(R.mipmap.ic_attention), getResources().getString(R.string.contacta)));
        mi.add(new MenuItems(13, getResources().getDrawable(R.mipmap.ic_dialogo), getResources().getString(R.string.sugerencias)));
    }

    /**
     * Sends the passcode recovery request off the UI thread and reports the reply. It relies on
     * url_consulta being set beforehand and touches dialogs only in the callbacks that run on the
     * UI thread.
     */
    class PasscodeRecoverTask extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pDialog = new ProgressDialog(MenuActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {
                // Also stores the reply in the outer jsonObject field. Any exception, or a null
                // reply, makes the task return null, which onPostExecute reports as a server
                // failure.
                jsonObject = devuelveJSON.sendRequest(url_consulta);

                if (jsonObject != null) {
                    return jsonObject;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // A fresh builder for each reply keeps a title set by an earlier reply out of a
            // message-only dialog.
            alert = new AlertDialog.Builder(MenuActivity.this);

            // The progress dialog closes in every outcome, before any reply dialog appears.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (jsonObject != null) {
                try {
                    // Codes 0, 1 and 2 all show the server's msg text without a title; any other
                    // code shows the local recovery error with a title. A missing result or msg
                    // key throws JSONException, which is only printed, so no dialog appears.
                    int resultado = jsonObject.getInt("result");

                    switch (resultado) {

                        case 0:
                            alert.setMessage(jsonObject.getString("msg"));
                            alert.setNegativeButton(R.string.acept, null);
                            alert.show();
                            break;
                        case 1:
                            alert.setMessage(jsonObject.getString("msg"));
                            alert.setNegativeButton(R.string.acept, null);
                            alert.show();
                            break;
                        case 2:
                            alert.setMessage(jsonObject.getString("msg"));
                            alert.setNegativeButton(R.string.acept, null);
                            alert.show();
                            break;
                        default:
                            alert.setTitle(R.string.err);
                            alert.setMessage(R.string.msg_error_recover);
                            alert.setNegativeButton(R.string.acept, null);
                            alert.show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A null reply, from a failed request or an exception in doInBackground, shows the
                // generic server error.
                alert.setTitle(R.string.server_in_chapista);
                alert.setMessage(R.string.error_server);
                alert.setNegativeButton(R.string.acept, null);
                alert.show();
            }

        }
    }


}
