/*
 * Fetches the user's order list from a web service and shows it in a grid, with a refresh action,
 * a retry hook for network errors and public calls to confirm, unconfirm or delete an order. Every
 * request goes through the shared url_consulta field: a caller writes the full URL into it and
 * then starts an AsyncTask whose doInBackground reads it and sends it through ClaseConexion. Each
 * of the three order actions rewrites url_consulta back to the order-list URL when it finishes and
 * starts a new Conectar, so the grid is reloaded after every action whether it succeeded or not.
 * Conectar alone turns the response into Order objects and chooses between the grid, the
 * empty-orders view and the network-error panel.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belrimex.ptmarketing04.pruebasconexion.Adapters.OrderListAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Order;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.AuthentificatorMasterKey;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ErrorNetwork;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ExpandableHeightGridView;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GetUris;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.Mapeos;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends MenuActivity {

    //Conexion
    protected ClaseConexion devuelveJSON;
    /**
     * Written from the background thread by each task's doInBackground; the tasks hand their
     * result on through their return value, and no onPostExecute reads this field.
     */
    protected JSONObject jsonObject;
    /**
     * Last list mapped by Conectar, replaced on each load that maps without error.
     */
    protected List<Order> pedidos;
    /**
     * Base order-list URL; onCreate replaces it with the same base plus the encoded query before
     * the first request, and each action method swaps in its own endpoint until its task finishes.
     */
    protected  String url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/getOrderList";
    protected ExpandableHeightGridView egv;
    protected GridView gv;
    /**
     * ely is the empty-orders view, shown only when a load maps to an empty list and hidden again
     * at the start of every task; emptyNetwork is shown on a failed load and hidden by the refresh
     * action and the retry listener.
     */
    protected LinearLayout ely, emptyNetwork;
    protected AuthentificatorMasterKey masterKey;


    // Toolbar
    protected Toolbar tb;

    protected ActionBarDrawerToggle action;

    /**
     * Encoded query part that GetUris builds for the current request; it is appended to an
     * endpoint to form url_consulta.
     */
    String url_codificada;

    /**
     * The lint suppression covers the call to the two-argument super.onCreate, which also supplies
     * the layout, in place of super.onCreate(Bundle).
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.list_layout);

        tb = (Toolbar) findViewById(R.id.toolbar);

        gv = (GridView) findViewById(R.id.gv);
        egv = (ExpandableHeightGridView) findViewById(R.id.list_view);
        ely = (LinearLayout) findViewById(R.id.empty_ord);
        emptyNetwork = (LinearLayout) findViewById(R.id.empty_network);

        masterKey = new AuthentificatorMasterKey(this);
        // The list query is built from the global user code, token and app version; it must be in
        // url_consulta before the Conectar below runs, since that task reads the field.
        url_codificada = GetUris.getOrder(GlobalParams.COD_USER,GlobalParams.TOKEN_USER,GlobalParams.APP_VERSION_NUMBER);
        devuelveJSON = new ClaseConexion();
        url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/getOrderList" + url_codificada;

        // execute() runs onPreExecute right away on this thread, so the loading dialog appears
        // before the toolbar is set up below, while the request itself runs in the background.
        Conectar con = new Conectar();
        con.execute();

        if(tb != null) {
            tb.setTitle(getResources().getString(R.string.orders));
            setSupportActionBar(tb);
        }

        // The isPrefMargin flag, false when absent, picks the toolbar colour: orange when true,
        // the corporate blue otherwise.
        boolean margin = sp.getBoolean("isPrefMargin",false);

        if(margin){
            tb.setBackgroundColor(
                    getResources().getColor(R.color.main_orange)
            );
        }else{
            tb.setBackgroundColor(
                    getResources().getColor(R.color.AzulCorporativo)
            );
        }


        // Mostrar icono navigationview
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The retry listener hides the error and the network panel, then reloads with whatever
        // url_consulta holds at that moment, normally the order-list URL.
        ErrorNetwork.init(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorNetwork.dismissError();
                emptyNetwork.setVisibility(View.GONE);

                // A new task object is needed on each retry because an AsyncTask instance can be
                // executed only once.
                Conectar con = new Conectar();
                con.execute();
            }
        });


        /**Navigationview**/
        action = new ActionBarDrawerToggle(this, dl, tb, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle tracks drawer changes only once registered here; onResume calls syncState so
        // its icon matches the drawer's current state.
        dl.addDrawerListener(action);

    }

    /**
     * Reuses the shared main_general menu, showing only the refresh item, pinned to the action
     * bar, and hiding search.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_general, menu);

        menu.findItem(R.id.OpcRefresh).setVisible(true);
        menu.findItem(R.id.OpcSearch).setVisible(false);

        menu.findItem(R.id.OpcRefresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    /**
     * Refresh hides the network panel and reloads the list; every other item is passed to the
     * superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toret = false;
        switch (item.getItemId()) {

            case R.id.OpcRefresh:
                emptyNetwork.setVisibility(View.GONE);
                Conectar con = new Conectar();
                con.execute();
                toret = true;
                break;

            default:
                toret = super.onOptionsItemSelected(item);
                break;
        }
        return toret;
    }

    /**
     * Points url_consulta at the confirm endpoint for this order and starts the task that sends
     * it; the order string goes both into the query and into the progress message. The URL must be
     * set before execute because the task reads the field in the background.
     */
    public void confirmOrder(String order){
        this.url_codificada = GetUris.getconfirmOrder(order);
        this.url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/setConfirmOrder" + url_codificada;

        ConfirmOrderTask con = new ConfirmOrderTask(order);
        con.execute();
    }

    /**
     * Same sequence as confirmOrder, against the unconfirm endpoint.
     */
    public void desconfirmOrder(String order){
        this.url_codificada = GetUris.getDesconfirmOrder(order);
        this.url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/setDesconfirmOrder" + url_codificada;

        DesConfirmOrderTask con = new DesConfirmOrderTask(order);
        con.execute();
    }

    /**
     * Same sequence as confirmOrder, against the delete endpoint.
     */
    public void delOrder(String order){
        this.url_codificada = GetUris.getDelOrder(order);
        this.url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/setDelOrder" + url_codificada;

        DelOrderTask con = new DelOrderTask(order);
        con.execute();
    }

    /**
     * Skips the default back handling: this screen is finished and a new MainActivity is started
     * in its place.
     */
    @Override
    public void onBackPressed() {
        finish();

        Intent i = new Intent(OrderListActivity.this, MainActivity.class);
        startActivity(i);
    }

    /**
     * syncState aligns the drawer toggle icon with the drawer's current open or closed state
     * before the activity resumes.
     */
    @Override
    protected void onResume() {
        action.syncState();
        super.onResume();
    }

    /** Async task **/

    class DelOrderTask extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;
        private String order;

        public DelOrderTask(String order){
            this.order = order;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(OrderListActivity.this);
            ely.setVisibility(View.GONE);
            // The message joins the delete text, the order string and the wait text; for order
            // "42" it reads the delete text, then " 42, ", then the wait text. The dialog cannot
            // be cancelled and stays up until onPostExecute.
            pDialog.setMessage(getResources().getString(R.string.delOrder) + " " + this.order + ", " + getResources().getString(R.string.wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try{
                // The response is stored in the shared jsonObject and returned; null comes back
                // when the request yields nothing or throws, and the handler below does not check
                // it either way.
                jsonObject = devuelveJSON.sendRequest(url_consulta);

                if(jsonObject != null){
                    return jsonObject;
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            // The response is not inspected: the dialog is closed, url_consulta is reset to the
            // order-list URL and a new Conectar reloads the grid, so the list then shows the
            // server's state after the delete attempt.
            if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();

            url_codificada = GetUris.getOrder(GlobalParams.COD_USER,GlobalParams.TOKEN_USER,GlobalParams.APP_VERSION_NUMBER);
            url_consulta =  "https://backend.example/webservice/wsdl.server.mobile.php/getOrderList" + url_codificada;

            Conectar con = new Conectar();
            con.execute();

        }
    }

    /**
     * Same flow as DelOrderTask with the unconfirm message; it too reloads the list without
     * checking the response.
     */
    class DesConfirmOrderTask extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;
        private String order;

        public DesConfirmOrderTask(String order){
            this.order = order;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(OrderListActivity.this);
            ely.setVisibility(View.GONE);
            pDialog.setMessage(getResources().getString(R.string.desconfirmOrder) + " " + this.order + ", " + getResources().getString(R.string.wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try{
                jsonObject = devuelveJSON.sendRequest(url_consulta);

                if(jsonObject != null){
                    return jsonObject;
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();

            url_codificada = GetUris.getOrder(GlobalParams.COD_USER,GlobalParams.TOKEN_USER,GlobalParams.APP_VERSION_NUMBER);
            url_consulta =  "https://backend.example/webservice/wsdl.server.mobile.php/getOrderList" + url_codificada;

            Conectar con = new Conectar();
            con.execute();

        }
    }

    /**
     * Same flow as DelOrderTask with the confirm message, ending in the same unconditional reload.
     */
    class ConfirmOrderTask extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;
        private String order;

        public ConfirmOrderTask(String order){
            this.order = order;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(OrderListActivity.this);
            ely.setVisibility(View.GONE);
            pDialog.setMessage(getResources().getString(R.string.confirmOrder) + " " + this.order + ", " + getResources().getString(R.string.wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try{
                jsonObject = devuelveJSON.sendRequest(url_consulta);

                if(jsonObject != null){
                    return jsonObject;
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();

            url_codificada = GetUris.getOrder(GlobalParams.COD_USER,GlobalParams.TOKEN_USER,GlobalParams.APP_VERSION_NUMBER);
            url_consulta =  "https://backend.example/webservice/wsdl.server.mobile.php/getOrderList" + url_codificada;

            Conectar con = new Conectar();
            con.execute();

        }
    }

    /**
     * Loads the order list from url_consulta. On success it fills the grid, or shows the
     * empty-orders view when the list is empty. A null or unreadable response shows the network
     * panel and an error Snackbar.
     */
    class Conectar extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(OrderListActivity.this);
            // Hides the empty-orders view so a stale one does not stay up while loading;
            // emptyNetwork is not touched here.
            ely.setVisibility(View.GONE);
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try{
                // Reads url_consulta when this background step starts, so it requests whatever URL
                // the field holds at that moment rather than when the task was created.
                jsonObject = devuelveJSON.sendRequest(url_consulta);

                if(jsonObject != null){
                    return jsonObject;
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();

            // On a JSONException from mapOrder, the network panel and the error Snackbar are shown,
            // and the grid keeps its previous adapter.
            if(json != null) {
                try {
                    // Rellenar
                    pedidos = Mapeos.mapOrder(json);

                    // A non-empty list gets a new OrderListAdapter with 15-pixel gaps; an empty
                    // one clears the grid and shows the empty-orders view.
                    if (pedidos.size() > 0) {
                        OrderListAdapter adapter = new OrderListAdapter(OrderListActivity.this, pedidos);
                        egv.setAdapter(adapter);
                        egv.setHorizontalSpacing(15);
                        egv.setVerticalSpacing(15);
                    } else {
                        egv.setAdapter(null);
                        ely.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    emptyNetwork.setVisibility(View.VISIBLE);
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
                }
            } else{
                // A null result means sendRequest returned nothing or threw inside doInBackground.
                emptyNetwork.setVisibility(View.VISIBLE);
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
            }

        }
    }

}
