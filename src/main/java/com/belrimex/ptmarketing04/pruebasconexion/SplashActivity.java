/*
 * Runs at app launch and decides where the user goes next. Without a saved login it opens
 * LoginActivity. Otherwise it builds an authentication query from the stored email, password,
 * client code and app version, and UserData sends it off the main thread. The server's numeric
 * "result" picks the outcome: load the client profile into GlobalParams and move on, return to
 * login, offer an update, show a blocked-client notice, or show a server error. GetProductCart is
 * started only after codclient and tokenclient are filled, and it only sets the cart flag in
 * GlobalParams. On the first run the activity also asks the launcher for a home-screen shortcut.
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
import android.support.v7.app.AppCompatActivity;
import android.text.Html;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.Cliente;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GetUris;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before anything else runs. The async callbacks and newShortcut all
     * write through this same editor.
     */
    public static SharedPreferences sp = null;
    public static SharedPreferences.Editor editor = null;
    public AlertDialog.Builder alert;

    private ClaseConexion devuelveJSON;
    private JSONObject jsonObject;
    private String URL_CONSULTA,URL_CODIFICADA;
    private Cliente cliente;
    private String contraseñaUsuario,correoUsuario,codigoCliente;
    /**
     * The version number and name go into the authentication query, are copied into GlobalParams,
     * and appear in the local update message.
     */
    private int numeroVersion= 32;
    private String nombreVersion= "1.9.2";
    /**
     * False for result 1 and true for result 3. globalPar copies it into GlobalParams.BLOQ_USER,
     * so it must be set before globalPar is called.
     */
    private boolean bloqueado = false;
    /**
     * Filled from the authentication response. GetProductCart reads both to build its request, so
     * CheckCart must only run after they are assigned.
     */
    protected String codclient, tokenclient;
    /**
     * When non-null, a result of 1 opens ProductDetailsActivity with this value as the "Code"
     * extra instead of opening MainActivity.
     */
    protected String code;
    protected Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "preferencias" file holds the installed flag, is_login, and the saved email,
        // password and client code.
        sp = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        editor = sp.edit();
        // A missing key reads as false, so the shortcut is requested on a first run. newShortcut
        // then stores true, which keeps the request from repeating on later launches.
        if (!sp.getBoolean("installed", false)) { //si no se ha instalado
            newShortcut(this.getResources().getString(R.string.app_name));
        }
        // Must exist before UserData starts, because its doInBackground uses this connection.
        devuelveJSON = new ClaseConexion();

        // Absent strings default to "", so the query can still be built from partial data.
        if(sp.getBoolean("is_login", false)){
            codigoCliente = sp.getString("codigo", "");
            correoUsuario = sp.getString("us_email","");
            contraseñaUsuario = sp.getString("us_pass","");
            // URL_CONSULTA must be set before execute, since the background thread reads it.
            codificacion(correoUsuario,contraseñaUsuario,codigoCliente,nombreVersion,numeroVersion);
            new UserData().execute();
        }else{
            intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        // onPostExecute runs on the main thread only after onCreate returns, so the builder exists
        // by the time any result branch uses it.
        alert = new AlertDialog.Builder(this);
    }
    /**
     * This method is responsible for the GlobalParams
     * @param c Cliente -> The user client
     */
    public void globalPar(Cliente c){
        GlobalParams.APP_VERSION_NAME = nombreVersion;
        GlobalParams.APP_VERSION_NUMBER = numeroVersion;
        GlobalParams.NAME_USER = c.getUS_NOMBRE();
        GlobalParams.EMAIL_USER = c.getUS_EMAIL();
        GlobalParams.TLF_USER = c.getUS_TELEFONO();
        GlobalParams.MVL_USER = c.getUS_MOVIL();
        GlobalParams.COD_USER = c.getUS_COD_CLLIENTE();
        GlobalParams.TOKEN_USER = c.getAPI_KEY();
        GlobalParams.CACHE_USER = c.isCache();
        GlobalParams.DIR_USER = c.getUS_DIRECCION();
        GlobalParams.POBLACION_USER = c.getUS_POBLACION();
        GlobalParams.PROVINCIA_USER = c.getUS_PROVINCIA();
        GlobalParams.ID_COM = c.getPS_ID();
        GlobalParams.EMAIL_COM = c.getPS_EMAIL();
        GlobalParams.NAME_COM = c.getPS_NOMBRE();
        GlobalParams.EXT_COM = c.getPS_EXT();
        GlobalParams.BLOQ_USER = bloqueado;

    }
    /**
     * This method is responsible for the codification of the url
     * @param email String -> The email of the user
     * @param pass String -> The pass of the user
     * @param codeClient String -> The code of the client
     * @param versionName String -> The name of the version
     * @param versionNumber int -> The number of the version
     */
    public void codificacion(String email, String pass, String codeClient, String versionName, int versionNumber) {
        // GetUris.initConection turns the five values into a query suffix, and this line appends
        // that suffix to the fixed authentication endpoint.
        URL_CODIFICADA = GetUris.initConection(email, pass, codeClient, versionName, versionNumber);
        URL_CONSULTA = "https://gestion.company.example/webservice/wsdl.server.mobile.php/auth" + URL_CODIFICADA;
    }

    /**
     * This method is responsible for taking the products that are in the cart when the application is accessed
     */
    public void CheckCart() {
        // Fire-and-forget: navigation does not wait, so CART_USER may be updated after the next
        // screen has already opened.
        new GetProductCart().execute();
    }
    /**
     * Class to get asynchronously all the user data
     */
    class UserData extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                // Any exception, network failures included, is printed and turns into null.
                // onPostExecute shows null as the generic server error.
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
            try {
                if (json != null) {
                    // getInt throws JSONException when "result" is missing or not numeric, and the
                    // catch below turns that into the server error dialog.
                    switch (json.getInt("result")){
                        case 1:
                            // getString and getBoolean throw when a key is absent. One missing
                            // field sends control to the catch before any global state, saved
                            // credentials or navigation happen.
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

                            // Cleared before globalPar so that BLOQ_USER reads false for an
                            // unblocked client.
                            bloqueado = false;

                            globalPar(cliente);
                            CheckCart();

                            // Rewrites the same values read at startup. commit is synchronous, so
                            // they are on disk before finish.
                            editor.putBoolean("is_login",true);
                            editor.putString("us_email",correoUsuario);
                            editor.putString("us_pass",contraseñaUsuario);
                            editor.putString("codigo",codigoCliente);
                            editor.commit();

                            Intent intent;
                            // Picks the destination: a product code opens its details page,
                            // otherwise the main screen opens.
                            if(code!=null) {
                                intent = new Intent(SplashActivity.this, ProductDetailsActivity.class);
                                intent.putExtra("Code", code);
                            } else
                                intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        case 0:
                            // Clearing is_login makes the next launch go straight to the login
                            // screen.
                            editor.putBoolean("is_login", false).commit();
                            alert.setIcon(R.drawable.error);
                            alert.setTitle(R.string.err);
                            alert.setMessage(R.string.user_error);
                            alert.setNegativeButton(R.string.acept, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                    finish();
                                }
                            });
                            alert.show();
                            break;
                        case 4:
                            alert.setTitle("Actualización");
                            // The server supplies this message as HTML, and it is rendered with
                            // formatting.
                            alert.setMessage(Html.fromHtml(json.getString("msg")));
                            alert.setPositiveButton("Descargar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The market scheme is handled by an installed store app.
                                        // When none can handle it, ActivityNotFoundException falls
                                        // back to the web store page.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belrimex")));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.belrimex")));
                                    }
                                }
                            });
                            // A null listener only dismisses the dialog, leaving the user on this
                            // screen with nothing stored.
                            alert.setNegativeButton("Cancelar",null);
                            alert.show();
                            break;
                        case 3:
                            // Parsed exactly as in result 1, but the profile is published only if
                            // the user accepts the notice below.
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

                            // Set before the accept handler calls globalPar, so
                            // GlobalParams.BLOQ_USER becomes true.
                            bloqueado = true;

                            // A separate builder, so these buttons do not mix with any set on the
                            // shared alert.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashActivity.this);
                            alertDialog.setTitle(getResources().getString(R.string.bloq_client));
                            alertDialog.setMessage(Html.fromHtml(json.getString("msg")));
                            alertDialog.setPositiveButton(getResources().getString(R.string.acept),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Accepting publishes the profile, checks the cart,
                                            // saves the credentials and opens MainActivity. This
                                            // path never opens ProductDetailsActivity, even when
                                            // code is set.
                                            globalPar(cliente);
                                            CheckCart();

                                            editor.putBoolean("is_login",true);
                                            editor.putBoolean("is_login",true);
                                            editor.putString("us_email",correoUsuario);
                                            editor.putString("us_pass",contraseñaUsuario);
                                            editor.putString("codigo",codigoCliente);
                                            editor.commit();

                                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                            alertDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
                            // Back press and outside touches cannot dismiss it; only the two
                            // buttons can.
                            alertDialog.setCancelable(false);
                            alertDialog.create();
                            alertDialog.show();
                            break;
                        // Any other code, for example 2, gets the generic server error and stays
                        // on this screen.
                        default:
                            alert.setTitle(R.string.server_in_chapista);
                            alert.setMessage(R.string.error_server);
                            alert.setNegativeButton(R.string.acept, null);
                            alert.show();
                            break;
                    }
                } else {
                    // Reached when doInBackground returned null, whether from a failed request or
                    // an empty response.
                    alert.setTitle(R.string.server_in_chapista);
                    alert.setMessage(R.string.error_server);
                    alert.setNegativeButton(R.string.acept, null);
                    alert.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed or incomplete response gets the same dialog as a server failure.
                alert.setTitle(R.string.server_in_chapista);
                alert.setMessage(R.string.error_server);
                alert.setNegativeButton(R.string.acept, null);
                alert.show();
            }
        }
    }

    /**
     * AsyncTask to get all items in the shopping cart of the user
     */
    class GetProductCart extends AsyncTask<Void, Void, JSONObject> {

        private ProgressDialog pDialog;
        private ClaseConexion conexion;
        private JSONObject jsonObject;
        private AlertDialog alertDialog;

        /**
         * Uses its own connection and its own JSONObject, so the outer jsonObject field that holds
         * the authentication response is not overwritten.
         */
        public GetProductCart() {
            conexion = new ClaseConexion();
            jsonObject = new JSONObject();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // A null response returns null, and onPostExecute then leaves CART_USER as it was.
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
            try {
                if (jsonObject != null) {
                    // For example, an ITEMS array of 2 entries sets true and an empty one sets
                    // false. A missing ITEMS key throws, and CART_USER is left unchanged.
                    if (jsonObject.getJSONArray("ITEMS").length() > 0) {
                        GlobalParams.CART_USER = true;
                    }
                    else{
                        GlobalParams.CART_USER = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Application access shortcut when installing it for the first time
     * @param nombre name shown for the shortcut
     */
    private void newShortcut(String nombre)
    {
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getIntentShortcut());
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, nombre);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher));
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(shortcutIntent);
        // Takes a new editor on the same preferences and replaces the shared static one.
        editor = sp.edit();
        editor.putBoolean("installed", true);
        editor.commit();
    }

    public Intent getIntentShortcut()
    {
        Intent i = new Intent();
        // getLocalClassName gives the name relative to the package, for example "SplashActivity",
        // so the result is the fully qualified name of this activity.
        i.setClassName(getPackageName(), getPackageName() + "." + getLocalClassName());
        // NEW_TASK is needed because the launcher starts the intent from outside the app.
        // CLEAR_TOP removes activities above this one when it is already in the task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }
    /**
     * Method in charge of displaying the message to update the version on Google Play in case it is necessary
     */
    private void donwloadPlayGoogle() {
        // Builds the update prompt locally from nombreVersion and numeroVersion, for example
        // "1.9.2" and 32, instead of using a server message. It reuses the shared alert builder.
        alert.setTitle("Actualización");
        // Html.fromHtml treats the "\n" as ordinary whitespace, so the two sentences render on one
        // line unless the text wraps.
        alert.setMessage(Html.fromHtml("La versión <strong>" + nombreVersion + "</strong> (Package <strong>" + numeroVersion + "</strong>) está obsoleta, necesita ser actualizada para poder continuar\n" +
                "Puede descargar la actualización en Google Play pulsando el botón Descargar."));
        // Same store-app-then-web fallback as the result 4 branch.
        alert.setPositiveButton("Descargar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belrimex")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.belrimex")));
                }
            }
        });
        alert.setNegativeButton("Cancelar",null);
        alert.show();
    }
}
