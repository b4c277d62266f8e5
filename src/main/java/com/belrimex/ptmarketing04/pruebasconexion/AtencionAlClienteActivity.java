/*
 * Runs the customer-support screen: it prefills a contact form from GlobalParams, shows two
 * locations on a map that cannot be moved, reports whether three places are open, and sends the
 * form to a web service. Two AsyncTasks share the ClaseConexion instance and the URL_CONSULTA
 * field. Tiendas builds the open-status URL itself on its worker thread. A send first calls
 * codificacionCorreo on the UI thread and then starts TaskAtencionAlCliente, which sends whatever
 * URL_CONSULTA holds at that moment. Both tasks show a non-cancelable progress dialog and turn the
 * JSON reply into label visibility, a dialog or a Snackbar.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GetUris;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own map-ready callback and as the click listener for the two phone texts, both
 * location buttons, both checkboxes and the send button, dispatching on view id in onClick.
 */
public class AtencionAlClienteActivity extends MenuActivity
        implements OnMapReadyCallback, View.OnClickListener{

    /**
     * URL_CODIFICADA holds the encoded part returned by GetUris and URL_CONSULTA the full request
     * URL; each codificacion method overwrites both, and the next task to run sends the current
     * URL_CONSULTA.
     */
    protected String URL_CONSULTA, URL_CODIFICADA;
    protected ClaseConexion conexion;
    protected Bundle extras;
    protected TextView tlf_central, tlf_dl_gr;
    /**
     * Paired open/closed labels for three places; Tiendas shows one label of each pair (ope/cle,
     * opp/clp, opm/clm) or hides all six.
     */
    protected TextView ope, opp, opm, cle, clp, clm;
    protected LinearLayout btn_ir, btn_share;
    protected Spinner spinner;
    protected LinearLayout btn_send, layout_factura, layout_articulo;
    protected GoogleMap mapa;
    protected SupportMapFragment mapFragment;
    protected EditText etcNombre, etcTelefono, etcCorreo, etcFactura, etcProducto, etcMotivo;
    protected String nombre, telefono, correo, motivo, nFactura, nProducto;
    /**
     * Holds the position of the selected spinner entry, not its text, and is passed as an int to
     * GetUris.reportSupport.
     */
    protected int destinatario;
    /**
     * One builder serves both location dialogs; each click resets its title and items before
     * show(), so the last configuration wins.
     */
    protected android.support.v7.app.AlertDialog.Builder alert;
    protected CheckBox cb_factura, cb_articulo;
    protected Toolbar tb;
    protected ActionBarDrawerToggle action;

    @SuppressLint ( "MissingSuperCall" )
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_atencion_al_cliente);

        extras = getIntent().getExtras();
        etcNombre = (EditText)findViewById(R.id.etcNombre);
        etcTelefono = (EditText)findViewById(R.id.etcTelefono);
        etcCorreo = (EditText)findViewById(R.id.etcCorreo);
        etcFactura = (EditText)findViewById(R.id.etcFactura);
        etcProducto = (EditText)findViewById(R.id.etcProducto);
        etcMotivo = (EditText)findViewById(R.id.etcMotivo);
        etcNombre.setText(GlobalParams.NAME_USER);
        etcCorreo.setText(GlobalParams.EMAIL_USER);

        // Condicional para el campo del telefono
        if (GlobalParams.TLF_USER.isEmpty() && GlobalParams.MVL_USER.isEmpty()) {
            etcTelefono.setText("");
        } else if (GlobalParams.TLF_USER.isEmpty() && !GlobalParams.MVL_USER.isEmpty()) {
            etcTelefono.setText(GlobalParams.MVL_USER);
        } else if (!GlobalParams.TLF_USER.isEmpty() && GlobalParams.MVL_USER.isEmpty()) {
            etcTelefono.setText(GlobalParams.TLF_USER);
        } else if (!GlobalParams.TLF_USER.isEmpty() && !GlobalParams.MVL_USER.isEmpty()) {
            etcTelefono.setText(GlobalParams.MVL_USER);
        }

        btn_ir = (LinearLayout)findViewById(R.id.btn_ir);
        btn_share = (LinearLayout)findViewById(R.id.btn_share);
        layout_factura = (LinearLayout)findViewById(R.id.layout_factura);
        layout_articulo = (LinearLayout)findViewById(R.id.layout_articulo);
        btn_send = (LinearLayout)findViewById(R.id.btn_send);
        cb_factura = (CheckBox)findViewById(R.id.cb_factura);
        cb_articulo = (CheckBox)findViewById(R.id.cb_articulo);
        tlf_central = (TextView)findViewById(R.id.tlf_central);
        tlf_dl_gr = (TextView)findViewById(R.id.tlf_dl_gr);
        ope = (TextView)findViewById(R.id.ope);
        opp = (TextView)findViewById(R.id.opp);
        opm = (TextView)findViewById(R.id.opm);
        cle = (TextView)findViewById(R.id.cle);
        clp = (TextView)findViewById(R.id.clp);
        clm = (TextView)findViewById(R.id.clm);
        tb = (Toolbar)findViewById(R.id.toolbar);
        if (tb != null) {
            tb.setTitle(getResources().getString(R.string.contacta));
            setSupportActionBar(tb);
        }
        // The toolbar color follows the "isPrefMargin" boolean read from sp; it defaults to false,
        // so the corporate blue is used when the key is unset.
        if (sp.getBoolean("isPrefMargin", false)) {
            tb.setBackgroundColor(getResources().getColor(R.color.main_orange));
        } else {
            tb.setBackgroundColor(getResources().getColor(R.color.AzulCorporativo));
        }
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toggle is added as a listener on dl so it follows drawer open and close events;
        // onResume calls syncState on it.
        action = new ActionBarDrawerToggle(this, dl, tb, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        dl.addDrawerListener(action);

        spinner = (Spinner)findViewById(R.id.sp_contacto);
        // Spinner entries come from the departamentos array resource, and the chosen position
        // becomes destinatario on send.
        ArrayAdapter<CharSequence> spinner_adapter = ArrayAdapter.createFromResource(this, R.array.departamentos, R.layout.spinner_performer);
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinner_adapter);
        spinner.setDrawingCacheBackgroundColor(Color.BLACK);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Map setup is asynchronous: markers are added only when onMapReady is called back, so
        // mapa stays null until then.
        mapFragment.getMapAsync(this);

        // Creamos el AlertDialog
        alert = new android.support.v7.app.AlertDialog.Builder(this);

        // *** Declarando OnClickListeners ***
        tlf_central.setOnClickListener(this);
        tlf_dl_gr.setOnClickListener(this);
        btn_ir.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        cb_factura.setOnClickListener(this);
        cb_articulo.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        // ************************************

        // Instanciamos la clase
        conexion = new ClaseConexion();

        // Instanciamos la AsyncTask y la ejecutamos
        Tiendas tiendas = new Tiendas();
        // This starts on every creation, so the open-status request runs each time the screen is
        // built, before any send can happen.
        tiendas.execute();

    }

    // Función Google Maps.
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa  = googleMap;
        mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Deshabilitamos los gestos de movimiento de mapa.
        mapa.getUiSettings().setAllGesturesEnabled(false);

        // Añadimos los marcadores con su título y aplicamos un zoom específico.
        //Central.
        LatLng central = new LatLng(37.078497, -3.757856);
        mapa.addMarker(new MarkerOptions().position(central).title("Central Tecnovia."));

        //Granada.
        LatLng delegacion = new LatLng(37.167813, -3.602857);
        mapa.addMarker(new MarkerOptions().position(delegacion).title("Delegación de Tecnovia."));
        // The camera centers only on the second marker at zoom 9.
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(delegacion, 9));
    }

    @Override
    public void onClick(View v) {

        //*****************Array para el AlertDialog*****************
        final CharSequence[] items = {getResources().getString(R.string.dlc), getResources().getString(R.string.dlg)};
        //***********************************************************

        switch (v.getId()) {
            case R.id.tlf_central:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. The int is appended after the "tel:+" prefix as decimal text.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + 900000001)));
                break;
            case R.id.tlf_dl_gr:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + 900000002)));
                break;
            case R.id.btn_ir:
                alert.setTitle(getResources().getString(R.string.option)).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        if (pos == 0) {
                            // The geo: URI with a q coordinate and a label in parentheses asks a
                            // maps app to drop a named pin, and z=16 sets the zoom.
                            Uri intentUri = Uri.parse("geo:37.078497,-3.757856?z=16&q=37.078497,-3.757856(Tecnovia+informática)");
                            Intent i = new Intent(Intent.ACTION_VIEW, intentUri);
                            startActivity(i);
                        } else {
                            Uri intentUri = Uri.parse("geo:37.167813,-3.602857?z=16&q=37.167813,-3.602857(Tecnovia,+delegación+de+Granada)");
                            Intent i = new Intent(Intent.ACTION_VIEW, intentUri);
                            startActivity(i);
                        }
                    }
                });
                alert.show();
                break;
            case R.id.btn_share:
                alert.setTitle(getResources().getString(R.string.option)).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        if (pos == 0) {
                            Double latitude = 37.078497, longitude = -3.757856;
                            // String concatenation renders the Double values with Double.toString,
                            // giving a maps link with the coordinates joined by a comma.
                            String uri = "http://maps.google.com/maps?saddr=" + latitude + "," + longitude;
                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            String ShareSub = "Aqui tienes la localización de " + getResources().getString(R.string.dlc);
                            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ShareSub);
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, uri);
                            startActivity(Intent.createChooser(sharingIntent, "Compartir via"));
                        } else {
                            Double latitude = 37.167813, longitude = -3.602857;
                            String uri = "http://maps.google.com/maps?saddr=" + latitude + "," + longitude;
                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            String ShareSub = "Aqui tienes la localización de " + getResources().getString(R.string.dlg);
                            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ShareSub);
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, uri);
                            startActivity(Intent.createChooser(sharingIntent, "Compartir via"));
                        }

                    }
                });
                alert.show();
                break;
            case R.id.btn_send:
                // *** Declaración variables para pasarlas a la función codificacionCorreo() ***
                nombre = etcNombre.getText().toString();
                telefono = etcTelefono.getText().toString();
                correo = etcCorreo.getText().toString();
                motivo = etcMotivo.getText().toString();
                destinatario = spinner.getSelectedItemPosition();
                nFactura = etcFactura.getText().toString();
                nProducto = etcProducto.getText().toString();
                // **************************************************************************

                codificacionCorreo(nombre, telefono, correo, destinatario, nFactura, nProducto,  motivo);

                // Instanciamos la AsyncTask y la ejecutamos
                TaskAtencionAlCliente taskAtencionAlCliente = new TaskAtencionAlCliente();
                taskAtencionAlCliente.execute();
                break;
        }

        // Comprobación de los checkbox
        if (cb_factura.isChecked()) {
            layout_factura.setVisibility(LinearLayout.VISIBLE);
        } else {
            layout_factura.setVisibility(LinearLayout.GONE);
        }

        if (cb_articulo.isChecked()) {
            layout_articulo.setVisibility(LinearLayout.VISIBLE);
        } else {
            layout_articulo.setVisibility(LinearLayout.GONE);
        }
    }

    // Función para codificar la URL del método getOpenShop
    public void codificacion() {
        // The getOpenShop suffix is appended straight after the path, while codificacionCorreo
        // adds "?token=" before its encoded data.
        URL_CODIFICADA = GetUris.getOpenShop();
        URL_CONSULTA = "https://gestion.tienda.example/webservice/wsdl.server.mobile.php/getOpenShop" + URL_CODIFICADA;
    }

    // Función para codificar los datos del envio de correo electronico
    public void codificacionCorreo(String nombre,
                                   String telefono,
                                   String correo,
                                   int destinatario,
                                   String nFactura,
                                   String nProducto,
                                   String motivo) {
        URL_CODIFICADA = GetUris.reportSupport(nombre, telefono, correo, destinatario, nFactura, nProducto, motivo);
        URL_CONSULTA = "https://gestion.tienda.example/webservice/wsdl.server.mobile.php/reportSupportClient?token=" + URL_CODIFICADA;
    }

    @Override
    protected void onResume() {
        if (action != null) {
            action.syncState();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise it starts MainActivity and finishes this
        // screen instead of popping back to the previous one.
        if (dl.isDrawerOpen(GravityCompat.START)) {
            dl.closeDrawer(GravityCompat.START);
        } else {
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        }
    }

    /**
     * Sends the support form. URL_CONSULTA must already be set by codificacionCorreo, and the
     * integer "result" in the reply selects the feedback shown.
     */
    class TaskAtencionAlCliente extends AsyncTask<Void, Void, JSONObject> {

        private ProgressDialog pDialog;
        private JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so it stays over the form until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(AtencionAlClienteActivity.this);
            pDialog.setMessage("Cargando...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            try {
                // An exception and a null reply both end as null, which onPostExecute reports with
                // error_send.
                jsonObject = conexion.sendRequest(URL_CONSULTA);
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
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            if (jsonObject != null) {
                try {
                    // getInt throws if "result" is missing or not numeric; the catch below then
                    // shows error_procces.
                    int result = jsonObject.getInt("result");

                    // For {"result":1}, motivo, factura and producto are cleared while name, phone
                    // and email stay for the next message. A result of 0 gives error_send, and any
                    // other value, such as 2, gives error_procces.
                    if (result == 1) {

                        etcMotivo.setText(null);
                        etcFactura.setText(null);
                        etcProducto.setText(null);

                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AtencionAlClienteActivity.this);
                        builder.setTitle(getResources().getString(R.string.send_correct));
                        builder.setMessage(getResources().getString(R.string.procces));
                        builder.setNegativeButton(getResources().getString(R.string.acept), null);
                        builder.setCancelable(false);
                        builder.create();
                        builder.show();

                    } else if (result == 0) {

                        Snackbar.make(findViewById(R.id.atencion_cliente), getResources().getString(R.string.error_send), Snackbar.LENGTH_LONG).show();

                    } else  {

                        Snackbar.make(findViewById(R.id.atencion_cliente), getResources().getString(R.string.error_procces), Snackbar.LENGTH_LONG).show();

                    }
                } catch (Exception e) {

                    Snackbar.make(findViewById(R.id.atencion_cliente), getResources().getString(R.string.error_procces), Snackbar.LENGTH_LONG).show();
                    e.getMessage();

                }
            } else {
                Snackbar.make(findViewById(R.id.atencion_cliente), getResources().getString(R.string.error_send), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches which places are open. It builds its own URL through codificacion() on the worker
     * thread, so it writes the shared URL fields off the UI thread.
     */
    class Tiendas extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;
        private JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AtencionAlClienteActivity.this);
            pDialog.setMessage("Cargando...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            codificacion();

            try {
                jsonObject = conexion.sendRequest(URL_CONSULTA);
                if (jsonObject != null) {
                    return jsonObject;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            if (json != null) {

                try {
                    // Indexes 0, 1 and 2 of "open" drive the three label pairs; 1 means open and
                    // any other number means closed. For example, [1,0,1] shows ope, clp and opm.
                    if (json.getJSONArray("open").getInt(0) == 1) {
                        ope.setVisibility(View.VISIBLE);
                        cle.setVisibility(View.GONE);
                    } else {
                        ope.setVisibility(View.GONE);
                        cle.setVisibility(View.VISIBLE);
                    }

                    if (json.getJSONArray("open").getInt(1) == 1) {
                        opp.setVisibility(View.VISIBLE);
                        clp.setVisibility(View.GONE);
                    } else {
                        opp.setVisibility(View.GONE);
                        clp.setVisibility(View.VISIBLE);
                    }

                    if (json.getJSONArray("open").getInt(2) == 1) {
                        opm.setVisibility(View.VISIBLE);
                        clm.setVisibility(View.GONE);
                    } else {
                        opm.setVisibility(View.GONE);
                        clm.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With no reply, every open and closed label is hidden, so no status is shown at
                // all.
                ope.setVisibility(View.GONE); opp.setVisibility(View.GONE); opm.setVisibility(View.GONE);
                cle.setVisibility(View.GONE); clp.setVisibility(View.GONE); clm.setVisibility(View.GONE);
            }
        }
    }
}
