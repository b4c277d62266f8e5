/*
 * Signs a customer in against a remote web service and, on success, loads the account into static
 * GlobalParams and opens the next screen. Credentials come either from the form through
 * botonLoguear, or from SharedPreferences saved by an earlier success, which onCreate replays
 * automatically. Both paths call codificacion to build URL_CONSULTA before starting UserData,
 * whose onPostExecute branches on the response's result code. After a login goes through,
 * GetProductCart uses the returned client code and API key to record whether the cart holds items.
 * A side drawer offers registration, support mail and app rating.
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
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Adapters.DrawerLoginAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Cliente;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.MenuItems;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GetUris;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Static and shared by every instance; both are assigned in onCreate, so they are null until
     * an instance has been created. The editor writes the is_login flag and the saved credentials
     * after a login goes through.
     */
    public static SharedPreferences sp;
    public static SharedPreferences.Editor editor;
    /**
     * Reused by most dialogs. UserData.onPostExecute replaces it with a fresh builder, so buttons
     * set for earlier dialogs, such as the Wi-Fi settings button, do not carry over into the login
     * result dialogs.
     */
    public AlertDialog.Builder alert;
    public AlertDialog.Builder alert2;
    /**
     * Product code taken from the launching intent's "Code" extra; when present, a successful
     * result 1 opens ProductDetailsActivity for it instead of MainActivity.
     */
    protected String code;
    /**
     * Client code and API key from the latest accepted response; GetProductCart reads them, so
     * they must be set before CheckCart runs.
     */
    protected String codclient;
    protected String tokenclient;
    /**
     * URL_CONSULTA is the full request URL that UserData reads; codificacion sets both values and
     * has to run before each UserData execution.
     */
    private String URL_CODIFICADA, URL_CONSULTA;
    private EditText mail, pass, cod;

    private ClaseConexion devuelveJSON;
    private String correoUsuario, contraseñaUsuario, codigoCliente;
    private JSONObject jsonObject;

    /**
     * Shown on screen as the package code and passed, together with nombreVersion, into every
     * login request through codificacion.
     */
    private int numeroVersion = 32;
    private String nombreVersion = "1.9.2";

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private TextView tvVersion, tvPackage;
    private ActionBarDrawerToggle action;
    /**
     * Copied into GlobalParams.BLOQ_USER by globalPar; result 1 sets it false and result 3 sets it
     * true before globalPar runs.
     */
    private boolean bloqueado = false;
    protected Bundle bundle;
    private Cliente cliente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login);

        tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvPackage = (TextView) findViewById(R.id.tvPackager);

        tvVersion.setText("v. " + nombreVersion);
        tvPackage.setText("Package code: " + numeroVersion);

        mail = (EditText) findViewById(R.id.mail);
        pass = (EditText) findViewById(R.id.password);
        cod = (EditText) findViewById(R.id.codCliente);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_dark);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);

        // Private preferences file holding the saved login; read further down to decide whether to
        // log in automatically.
        sp = this.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        editor = sp.edit();

        devuelveJSON = new ClaseConexion();

        alert = new AlertDialog.Builder(this);
        alert2 = new AlertDialog.Builder(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's home button; onResume keeps its icon in step with the
        // drawer state.
        action = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(action);

        drawerList = (ListView) findViewById(R.id.left_drawer);
        // The order of these items fixes the positions handled in onClickItems: 0 registration, 1
        // support, 2 rating.
        final ArrayList<MenuItems> datos = new ArrayList<>();
        datos.add(new MenuItems(this.getResources().getDrawable(R.drawable.ic_action_person), this.getResources().getString(R.string.registro_matorista)));
        datos.add(new MenuItems(this.getResources().getDrawable(R.drawable.ic_action_help), this.getResources().getString(R.string.soporte)));
        datos.add(new MenuItems(this.getResources().getDrawable(R.mipmap.ic_valorar_app), this.getResources().getString(R.string.valoraapp)));

        final DrawerLoginAdapter adaptador = new DrawerLoginAdapter(this, datos);
        drawerList.setAdapter(adaptador);

        onClickItems();

        // Extras may be absent, so code stays null unless a launching intent supplied "Code".
        bundle = this.getIntent().getExtras();
        if(bundle != null){
            code = bundle.getString("Code");
        }

        // A previous login stored is_login along with the credentials. They are put back into the
        // form and the request is sent at once, without the connection and field checks that
        // botonLoguear performs first.
        boolean isLogin = sp.getBoolean("is_login", false);
        if (isLogin) {
            codigoCliente = sp.getString("codigo", "");
            correoUsuario = sp.getString("us_email", "");
            contraseñaUsuario = sp.getString("us_pass", "");

            mail.setText(correoUsuario);
            pass.setText(contraseñaUsuario);
            cod.setText(codigoCliente);

            codificacion(correoUsuario, contraseñaUsuario, codigoCliente, nombreVersion, numeroVersion);
            new UserData().execute();
        }
    }

    /**
     * Reads the form, then checks connectivity before validation: when offline it shows a dialog
     * offering the Wi-Fi settings; otherwise a request is sent only if controlCamposDeTexto
     * reports no errors.
     */
    public void botonLoguear(View v) {
        this.correoUsuario = mail.getText().toString();
        this.contraseñaUsuario = pass.getText().toString();
        this.codigoCliente = cod.getText().toString();

        if (!ClaseConexion.compruebaConexion(LoginActivity.this)) {
            alert.setTitle(R.string.err);
            alert.setMessage(R.string.err_connection);
            alert.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // If no activity handles the settings intent, the exception is caught
                        // below and the tap does nothing.
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 0);
                    } catch (ActivityNotFoundException e) {

                    }

                }
            });

            alert.setNegativeButton(R.string.exit, null);
            alert.show();
        } else {
            // controlCamposDeTexto returns true when a field is invalid, so the negation means the
            // form passed.
            if (!controlCamposDeTexto()) {
                codificacion(correoUsuario, contraseñaUsuario, codigoCliente, nombreVersion, numeroVersion);
                new UserData().execute();
            }
        }
    }

    /**
     * Builds the auth URL by appending the suffix returned by GetUris.initConection, computed from
     * the credentials and both version values, to a fixed endpoint. The result is kept in fields,
     * not returned, so UserData picks it up later.
     */
    public void codificacion(String correo, String contraseña, String codCliente, String nombreVersion, int numeroVersion) {
        this.URL_CODIFICADA = GetUris.initConection(correo, contraseña, codCliente, nombreVersion, numeroVersion);
        this.URL_CONSULTA = "https://gestion.tienda.example/webservice/wsdl.server.mobile.php/auth" + URL_CODIFICADA;
    }

    /**
     * Validates the form, marks each bad field with an error and focuses the last one flagged;
     * returns true when the login must be cancelled. Email checks run last and so take the focus:
     * an empty email with password abc marks the password invalid (3 characters), then the email
     * required, focuses the email and returns true.
     */
    private boolean controlCamposDeTexto() {
        String email = mail.getText().toString();
        String password = pass.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Empty fields are checked here and again below; the repeat sets the same required error,
        // so the outcome is the same.
        if (mail.length() == 0) {
            mail.setError(getString(R.string.error_field_required));
            focusView = mail;
            cancel = true;
        }
        if (pass.length() == 0) {
            pass.setError(getString(R.string.error_field_required));
            focusView = pass;
            cancel = true;
        }
        // Length is tested only for a non-empty password, so an empty one keeps the required error
        // set above.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            pass.setError(getString(R.string.error_invalid_password));
            focusView = pass;
            cancel = true;
        }
        if (TextUtils.isEmpty(email)) {
            mail.setError(getString(R.string.error_field_required));
            focusView = mail;
            cancel = true;
        } else if (!isEmailValid(email)) {
            mail.setError(getString(R.string.error_invalid_email));
            focusView = mail;
            cancel = true;
        }

        if (cancel) {
            // Every branch that sets cancel also sets focusView, so it is non-null here.
            focusView.requestFocus();
        }

        return cancel;
    }

    /**
     * Requires only an @ somewhere: a@ passes, while a string with no @ fails.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /**
     * Needs at least five characters: abcd fails, abcde passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    public void recueprarPass(View v) {
        startActivity(new Intent(this, RecoverActivity.class));
    }

    public void verCreditos(View v) {
        Intent intent = new Intent(this, AppCreditActivity.class);
        // The credits screen receives the version name and a flag for the dark toolbar this screen
        // uses.
        intent.putExtra("nombreVersion", nombreVersion);
        intent.putExtra("toolbarNegra", true);
        startActivity(intent);
    }

    public void onClickItems() {
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of the datos list built in onCreate.
                switch (position) {
                    case 0://DARME DE ALTA
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tienda.example/empresa/alta.asp")));

                        break;
                    case 1://SUGERENCIAS Y SUGERENCIAS
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:soporte.android@tienda.example"));
                        // The subject carries version name and package code so each support
                        // message identifies the build it came from.
                        intent.putExtra(Intent.EXTRA_SUBJECT, "[Soporte v. " + nombreVersion + " Package " + numeroVersion + "] - LoginActivity (Home)");
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.suggestion));
                        startActivity(intent);

                        break;
                    case 2: //VALORAR APP
                        // Reuses the shared alert builder, so the rating dialog's buttons replace
                        // whatever the last dialog on it had set.
                        alert.setTitle(R.string.valoracion);
                        alert.setMessage(R.string.long_msg);
                        alert.setPositiveButton(R.string.valorate, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Tries the store app through the market scheme first and falls
                                // back to the store web page when no app can handle it.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belrimex")));
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.belrimex")));
                                }
                            }

                        });
                        alert.setNegativeButton(R.string.cancel, null);
                        alert.show();
                        break;
                }
            }
        });
    }

    /**
     * Copies the client's fields and the app version into static GlobalParams for the rest of the
     * app. BLOQ_USER comes from bloqueado, so callers must set that field first.
     */
    public void globalPar(Cliente cliente){
        GlobalParams.APP_VERSION_NAME = nombreVersion;
        GlobalParams.APP_VERSION_NUMBER = numeroVersion;
        GlobalParams.NAME_USER = cliente.getUS_NOMBRE();
        GlobalParams.EMAIL_USER = cliente.getUS_EMAIL();
        GlobalParams.TLF_USER = cliente.getUS_TELEFONO();
        GlobalParams.MVL_USER = cliente.getUS_MOVIL();
        GlobalParams.COD_USER = cliente.getUS_COD_CLLIENTE();
        GlobalParams.TOKEN_USER = cliente.getAPI_KEY();
        GlobalParams.CACHE_USER = cliente.isCache();
        GlobalParams.DIR_USER = cliente.getUS_DIRECCION();
        GlobalParams.POBLACION_USER = cliente.getUS_POBLACION();
        GlobalParams.PROVINCIA_USER = cliente.getUS_PROVINCIA();
        GlobalParams.ID_COM = cliente.getPS_ID();
        GlobalParams.EMAIL_COM = cliente.getPS_EMAIL();
        GlobalParams.NAME_COM = cliente.getPS_NOMBRE();
        GlobalParams.EXT_COM = cliente.getPS_EXT();
        GlobalParams.BLOQ_USER = bloqueado;
    }

    /**
     * Starts the cart check in the background; codclient and tokenclient have to be set already.
     */
    public void CheckCart(){
        new GetProductCart().execute();
    }

    /**
     * Builds an update dialog with the version name and package code in bold HTML and a button
     * leading to the store.
     */
    private void donwloadPlayGoogle() {
        alert.setTitle("Actualización");
        alert.setMessage(Html.fromHtml("La versión <strong>" + nombreVersion + "</strong> (Package <strong>" + numeroVersion + "</strong>) está obsoleta, " +
                "necesita ser actualizada para poder continuar\n" +
                "Puede descargar la actualización en Google Play pulsando el botón Descargar."));
        alert.setPositiveButton("Descargar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belrimex")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.belrimex")));
                }
            }

        });
        alert.setNegativeButton("Cancelar", null);
        alert.show();
    }

    @Override
    protected void onResume() {
        // The toggle is created in onCreate; the null check covers a resume before that point.
        if (action != null) {
            action.syncState();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the login request built by codificacion off the main thread while a non-cancelable
     * progress dialog blocks the screen, then acts on the result code.
     */
    class UserData extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Verificando datos del cliente...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                // Any exception, or a null response, ends in returning null, which onPostExecute
                // shows as a server error.
                jsonObject = devuelveJSON.sendRequest(URL_CONSULTA);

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
            // A fresh builder so no buttons or icon left from earlier dialogs on the shared
            // builder appear in the result dialog.
            alert = new AlertDialog.Builder(LoginActivity.this);
            try {
                if (json != null) {
                    // Result codes: 0 rejects the credentials, 1 logs in, 3 logs in a blocked
                    // client after confirmation, 4 asks for an update; any other value, 2 for
                    // example, shows the server error.
                    switch (json.getInt("result")) {
                        case 0:
                            alert.setIcon(R.drawable.error);
                            alert.setTitle(R.string.err);
                            alert.setMessage(R.string.user_error);
                            alert.setNegativeButton(R.string.acept, null);
                            alert.show();
                            break;
                        case 1:
                            // Each field is read with getString or getBoolean, so a missing key
                            // throws JSONException and ends in the server error dialog before
                            // anything is saved or opened.
                            cliente = new Cliente();
                            cliente.setCache(json.getBoolean("cache"));
                            cliente.setAPI_KEY(json.getString("API_KEY"));
                            cliente.setUS_COD_CLLIENTE(json.getString("US_COD_CLIENTE"));
                            cliente.setUS_NOMBRE(json.getString("US_NOMBRE"));
                            cliente.setUS_EMAIL(json.getString("US_EMAIL"));
                            cliente.setUS_TELEFONO(json.getString("US_TLF"));
                            cliente.setUS_MOVIL(json.getString("US_MOVIL"));
                            cliente.setUS_DIRECCION(json.getString("US_DIRECCION"));
                            cliente.setUS_POBLACION(json.getString("US_POBLACION"));
                            cliente.setUS_PROVINCIA(json.getString("US_PROVINCIA"));
                            cliente.setPS_ID(json.getString("PS_ID"));
                            cliente.setPS_NOMBRE(json.getString("PS_NOMBRE"));
                            cliente.setPS_EMAIL(json.getString("PS_EMAIL"));
                            cliente.setPS_EXT(json.getString("PS_EXT"));
                            cliente.setPREF_PVP(json.getString("PREF_PVP"));
                            cliente.setPREF_IVA(json.getString("PREF_IVA"));
                            cliente.setPREF_MARGIN(json.getString("PREF_MARGIN"));

                            // Kept apart from cliente for GetProductCart, which CheckCart starts
                            // just below.
                            codclient = json.getString("US_COD_CLIENTE");
                            tokenclient = json.getString("API_KEY");
                            bloqueado = false;

                            // globalPar has to follow the bloqueado assignment. CheckCart starts
                            // right before finish and reports through GlobalParams, not through
                            // this activity.
                            globalPar(cliente);
                            CheckCart();

                            // Saving these lets onCreate log in automatically on the next launch.
                            editor.putBoolean("is_login", true);
                            editor.putString("us_email", correoUsuario);
                            editor.putString("us_pass", contraseñaUsuario);
                            editor.putString("codigo", codigoCliente);
                            editor.commit();

                            Intent intent;
                            // A product code from the launching intent sends the user straight to
                            // that product.
                            if (code != null) {
                                intent = new Intent(LoginActivity.this, ProductDetailsActivity.class);
                                intent.putExtra("Code", code);
                            } else {
                                intent = new Intent(LoginActivity.this, MainActivity.class);
                            }
                            startActivity(intent);
                            finish();
                            break;
                        case 3:
                            cliente = new Cliente();
                            cliente.setCache(json.getBoolean("cache"));
                            cliente.setAPI_KEY(json.getString("API_KEY"));
                            cliente.setUS_COD_CLLIENTE(json.getString("US_COD_CLIENTE"));
                            cliente.setUS_NOMBRE(json.getString("US_NOMBRE"));
                            cliente.setUS_EMAIL(json.getString("US_EMAIL"));
                            cliente.setUS_TELEFONO(json.getString("US_TLF"));
                            cliente.setUS_MOVIL(json.getString("US_MOVIL"));
                            cliente.setUS_DIRECCION(json.getString("US_DIRECCION"));
                            cliente.setUS_POBLACION(json.getString("US_POBLACION"));
                            cliente.setUS_PROVINCIA(json.getString("US_PROVINCIA"));
                            cliente.setPS_ID(json.getString("PS_ID"));
                            cliente.setPS_NOMBRE(json.getString("PS_NOMBRE"));
                            cliente.setPS_EMAIL(json.getString("PS_EMAIL"));
                            cliente.setPS_EXT(json.getString("PS_EXT"));
                            cliente.setPREF_PVP(json.getString("PREF_PVP"));
                            cliente.setPREF_IVA(json.getString("PREF_IVA"));
                            cliente.setPREF_MARGIN(json.getString("PREF_MARGIN"));

                            codclient = json.getString("US_COD_CLIENTE");
                            tokenclient = json.getString("API_KEY");
                            bloqueado = true;

                            // Unlike result 1, nothing is applied until the user accepts the
                            // server's message; cancelling leaves the user on the login screen
                            // with nothing saved, and the dialog cannot be dismissed otherwise.
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setTitle(getResources().getString(R.string.bloq_client));
                            // The blocking reason comes from the server as HTML.
                            builder.setMessage(Html.fromHtml(json.getString("msg")));
                            builder.setPositiveButton(getResources().getString(R.string.acept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Accepting always opens MainActivity, whatever product code
                                    // was passed in.
                                    globalPar(cliente);
                                    CheckCart();
                                    editor.putBoolean("is_login", true);
                                    editor.putBoolean("is_login", true);
                                    editor.putString("us_email", correoUsuario);
                                    editor.putString("us_pass", contraseñaUsuario);
                                    editor.putString("codigo", codigoCliente);
                                    editor.commit();
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                            });
                            builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                            builder.setCancelable(false);
                            builder.create();
                            builder.show();
                            break;
                        case 4:
                            alert.setTitle("Actualización");
                            // The update text comes from the server as HTML; the download button
                            // uses the same store-then-web fallback as the rating dialog.
                            alert.setMessage(Html.fromHtml(json.getString("msg")));
                            alert.setPositiveButton("Descargar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belrimex")));
                                    } catch (ActivityNotFoundException e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.belrimex")));
                                    }
                                }

                            });

                            alert.setNegativeButton("Cancelar", null);
                            alert.show();
                            break;
                        default:
                            alert.setTitle(R.string.server_in_chapista);
                            alert.setMessage(R.string.error_server);
                            alert.setNegativeButton(R.string.acept, null);
                            alert.show();
                            break;
                    }
                } else {
                    // A null result means the request threw or returned nothing.
                    alert.setTitle(R.string.server_in_chapista);
                    alert.setMessage(R.string.error_server);
                    alert.setNegativeButton(R.string.acept, null);
                    alert.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Reached when result or any other key read in the branches above is missing or of
                // the wrong type.
                alert.setTitle(R.string.server_in_chapista);
                alert.setMessage(R.string.error_server);
                alert.setNegativeButton(R.string.acept, null);
                alert.show();
            }
        }
    }

    /**
     * Asks the server for the client's cart items and sets GlobalParams.CART_USER by whether the
     * ITEMS array is non-empty.
     */
    class GetProductCart extends AsyncTask<Void, Void, JSONObject> {

        private ProgressDialog pDialog;
        private ClaseConexion conexion = new ClaseConexion();
        private JSONObject jsonObject = new JSONObject();

        private AlertDialog alertDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage(LoginActivity.this.getResources().getString(R.string.loading));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // Uses codclient and tokenclient from the outer activity, assigned by UserData
                // before CheckCart.
                jsonObject = conexion.sendRequest(GetUris.getCartItems(codclient, tokenclient));
                if (jsonObject != null) {
                    return jsonObject;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // On a null response, or a JSON error below, CART_USER keeps its previous value.
            if (jsonObject != null) {
                try {
                    // Example: ITEMS with 2 entries gives true; an empty array gives false.
                    if (jsonObject.getJSONArray("ITEMS").length() > 0) {
                        GlobalParams.CART_USER = true;
                    } else {
                        GlobalParams.CART_USER = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
