/*
 * Shows the client's favourite products, either as single-column rows or as a three-column grid.
 * Opening the screen, the refresh option and the retry on a network error all run startSearchTask.
 * That method builds url_consulta from the client code and token and starts a Conectar task. The
 * task fetches the JSON off the main thread and, back on the main thread, maps it into
 * resultProductView and switches between the product grid, the empty view and the network-error
 * panel. showProducts and onItemClick both read that list, so a tap position always indexes the
 * same list the adapter was built from. viewGrid selects which adapter showProducts sets.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belrimex.ptmarketing04.pruebasconexion.Adapters.ProductModuleOffertsAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Adapters.ProductModuleOffertsRowAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.ProductModule;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ErrorNetwork;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.Mapeos;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.URLDecode;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Productos favoritos del cliente, en lista o en rejilla; al pulsar uno se abre su detalle.
 */
public class FavoriteActivity extends MenuActivity implements AdapterView.OnItemClickListener {

    /**
     * The toggle is created in onCreate and synced in onResume, so it must exist before the first
     * onResume.
     */
    protected ActionBarDrawerToggle action;
    /**
     * false gives single-column rows and true gives the three-column grid. The grid and list menu
     * options change it.
     */
    protected boolean viewGrid = false;

    protected GridView egv;
    /**
     * This is set by startSearchTask just before a Conectar task starts, and that task's
     * background step reads it.
     */
    protected String url_consulta;
    /** Responsables de devolver informacion de JSON de la url */
    protected ClaseConexion devuelveJSON;
    /**
     * This holds the last raw response. It is written on the background thread of Conectar.
     */
    protected JSONObject jsonObject;

    /** Listado de productos favoritos */
    protected List<ProductModule> resultProductView;
    protected Toolbar tb;
    protected LinearLayout emptyView;
    protected LinearLayout emptyNetwork;
    protected Menu menuBar;

    /**
     * The suppression is needed because onCreate calls MenuActivity's two-argument variant with
     * the layout instead of super.onCreate(Bundle).
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.list_layout_scroll_offerts);

        tb = (Toolbar) findViewById(R.id.toolbar);
        egv = (GridView) findViewById(R.id.list_view_offerts);
        emptyView = (LinearLayout) findViewById(R.id.empty_text);
        emptyNetwork = (LinearLayout) findViewById(R.id.empty_network);

        devuelveJSON = new ClaseConexion();

        if (tb != null) {
            tb.setTitle(getResources().getString(R.string.favorites));
            this.setSupportActionBar(tb);
        }

        // The toolbar colour follows the isPrefMargin preference: orange when it is true, and the
        // corporate blue when it is false or missing.
        if (sp.getBoolean("isPrefMargin", false))
            tb.setBackgroundColor(getResources().getColor(R.color.main_orange));
        else
            tb.setBackgroundColor(getResources().getColor(R.color.AzulCorporativo));

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The retry action of the network-error view closes the error and repeats the whole query.
        ErrorNetwork.init(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorNetwork.dismissError();
                startSearchTask();
            }
        });

        // The toggle links the drawer dl to the toolbar, and registering it as a drawer listener
        // keeps the toolbar icon in step with the drawer's open and closed state.
        action = new ActionBarDrawerToggle(this, dl, tb, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        dl.addDrawerListener(action);

        startSearchTask();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_general, menu);
        // The menu is kept in menuBar because onOptionsItemSelected later swaps which of the grid
        // and list options is visible.
        menu.findItem(R.id.OpcRefresh).setVisible(true);
        menu.findItem(R.id.OpcSearch).setVisible(false);
        menu.findItem(R.id.OpcViewGrid).setVisible(true);
        menu.findItem(R.id.OpcRefresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuBar = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = true;
        switch (item.getItemId()) {
            case R.id.OpcViewGrid:
                // The options are swapped so that only the other layout is offered. The already
                // loaded products are then redrawn with the new adapter, with no new request.
                menuBar.findItem(R.id.OpcViewList).setVisible(true);menuBar.findItem(R.id.OpcViewGrid).setVisible(false);
                viewGrid = true;
                showProducts();
                break;
            case R.id.OpcViewList:
                menuBar.findItem(R.id.OpcViewList).setVisible(false);menuBar.findItem(R.id.OpcViewGrid).setVisible(true);
                viewGrid = false;
                showProducts();
                break;
            case R.id.OpcRefresh:
                // The network-error panel is hidden before the new request, and onPostExecute
                // shows it again if the request fails.
                emptyNetwork.setVisibility(View.GONE);
                startSearchTask();
                break;
            default:
                // Any other item, such as the drawer or home button, is handled by the superclass,
                // and its result is returned.
                value = super.onOptionsItemSelected(item);
                break;
        }
        return value;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only taps on the product grid open a product. The position indexes resultProductView,
        // the same list both adapters are built from.
        switch (parent.getId()) {
            case R.id.list_view_offerts:
                goDetailsProduct(resultProductView.get(position).getRef());
                break;
            default:
                break;
        }
    }

    /** Construye la consulta de favoritos del cliente y la lanza */
    public void startSearchTask() {
        // The client code and token are added to URLDecode, and getDecodeUrl appends the resulting
        // query to the favourites path.
        URLDecode.putParam("ccl", GlobalParams.COD_USER);
        URLDecode.putParam("token", GlobalParams.TOKEN_USER);
        url_consulta = "https://gestion.example/webservice/wsdl.server.mobile.php/getProductsFavorites" + URLDecode.getDecodeUrl();
        // A new task is created on every call because an AsyncTask instance can run only once.
        new Conectar().execute();
    }

    /** Muestra los productos cargados en rejilla o en lista, según viewGrid */
    protected void showProducts() {
        // Before the first successful load there is nothing to show, so the grid and list toggles
        // only change the menu.
        if (resultProductView == null) {
            return;
        }
        if (viewGrid) {
            // Three columns with the grid adapter, and one column with the row adapter.
            egv.setAdapter(new ProductModuleOffertsAdapter(this, resultProductView));
            egv.setNumColumns(3);
        } else {
            egv.setAdapter(new ProductModuleOffertsRowAdapter(this, resultProductView));
            egv.setNumColumns(1);
        }
        egv.setOnItemClickListener(this);
    }

    public void goDetailsProduct(String productKey) {
        Intent intent = new Intent(FavoriteActivity.this, ProductDetailsActivity.class);
        // The product reference is passed under the "Code" extra for ProductDetailsActivity to
        // read.
        intent.putExtra("Code", productKey);
        startActivity(intent);
    }

    class Conectar extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(FavoriteActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                // Any exception in the request ends as null, which onPostExecute treats as a
                // network error.
                jsonObject = devuelveJSON.sendRequest(url_consulta);
                return jsonObject;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The dialog is dismissed first, whatever the outcome.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            if (json != null) {
                try {
                    // If mapping throws, resultProductView keeps its earlier value (null on the
                    // first load), and the checks below use that value.
                    resultProductView = Mapeos.mapProductModule(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // For example, 5 products set the subtitle to "5 " followed by the articulos
                // string and show the grid. A null or empty list hides the grid, shows the empty
                // view and clears the subtitle.
                if (resultProductView != null && resultProductView.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    egv.setVisibility(View.VISIBLE);
                    tb.setSubtitle(resultProductView.size() + " " + getResources().getString(R.string.articulos));
                    showProducts();
                } else {
                    egv.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    tb.setSubtitle(null);
                }
            } else {
                // With no response the grid is hidden and the network panel and a snackbar are
                // shown. The panel's retry or the refresh option starts a new query.
                egv.setVisibility(View.GONE);
                emptyNetwork.setVisibility(View.VISIBLE);
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        // The drawer toggle's icon is synced before super.onResume runs.
        action.syncState();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen and opens MainActivity instead of returning to the previous
        // screen.
        finish();
        Intent i = new Intent(FavoriteActivity.this, MainActivity.class);
        startActivity(i);
    }
}
