/*
 * Shows the subfamilies of one product family in a three-column grid and, below it, up to four
 * suggested product modules, all loaded from the web service. onCreate reads the family code and
 * name from the launching intent, builds the subfamily query URL and starts SubcategoryAsync. When
 * that request returns data, it starts ModulesTask, which builds four module URLs, sends them one
 * after another and passes the responses to ModuleSuggestInflater, which adds views under
 * mainLayout. The two tasks share state through the activity's fields: URLs, JSON responses and
 * mapped lists are written by one step and read by the next. Tapping a subfamily opens
 * ProductsListActivity, and both the refresh action and the network-error retry restart the whole
 * chain.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Adapters.SubCategoryAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.ProductModule;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.SubFamily;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ErrorNetwork;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ExpandableHeightGridView;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GetUris;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.Mapeos;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ModuleSuggestInflater;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.URLDecode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the grid's item click listener, so onItemClick receives taps from list_view.
 */
public class SubCategoryActivity extends MenuActivity implements AdapterView.OnItemClickListener {

    /** Controles de la vista **/
    protected TextView listTitle, listSubTitle;
    /**
     * Set in onCreate to expand its height inside the scroll view and to show three columns.
     */
    protected ExpandableHeightGridView list_view;
    protected ProgressBar loadingModule;
    protected ScrollView scrollview;
    protected LinearLayout mainLayout;
    protected LinearLayout emptyNetwork;
    protected Toolbar tb;

    /** Objetos de uso en la clase **/
    protected Bundle datos;
    protected ClaseConexion claseConexion;
    /**
     * Subfamilies mapped from the last successful response. onItemClick indexes it by grid
     * position, which matches because the adapter is built from this same list.
     */
    protected List<SubFamily> resultList;
    /**
     * One list per module, filled by ModulesTask.onPostExecute and null when its module has no
     * data.
     */
    protected List<ProductModule> resultProductOfferts, resultProductNews, resultProductViews, resultProductSales;
    protected ActionBarDrawerToggle action; //Para el boton de dropwdown de la action Bar
    /**
     * Client code and token copied from GlobalParams once in onCreate and sent with every module
     * query.
     */
    private String ccl, token;

    /** Objetos JSON **/
    protected JSONObject jsonObject, jsonObjectSales, jsonObjectNovedades, jsonObjectOfertas, jsonObjectViews;
    /**
     * Holds the four module responses in fixed order: offers, news, most viewed, best sold.
     */
    protected ArrayList<JSONObject> listaObjetos;
    protected ModuleSuggestInflater module;

    /** Objetos URIs / Conexiones **/
    protected String url_consulta, url_codificada, consultaOfertas, consultaProductosNuevos, consultaProductViews, consultaProductSales;

    /** Parametro recibido por el intent **/
    private String familyCode, familyName;

    /**
     * The lint check is suppressed because the call below goes to MenuActivity's two-argument
     * onCreate overload, which takes the layout to inflate, rather than to the framework's
     * one-argument version.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.layout_subcategory);

        listTitle = (TextView) findViewById(R.id.title);
        listSubTitle = (TextView) findViewById(R.id.subtitle);
        list_view = (ExpandableHeightGridView) findViewById(R.id.list_view);
        loadingModule = (ProgressBar) findViewById(R.id.loading);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        mainLayout = (LinearLayout) findViewById(R.id.mod_desctacado);
        emptyNetwork = (LinearLayout) findViewById(R.id.empty_network);
        tb = (Toolbar) findViewById(R.id.toolbar);

        //Objetos
        claseConexion = new ClaseConexion();
        // The extras must carry FamilyCode and FamilyName; no default is supplied for either.
        datos = this.getIntent().getExtras();
        ccl = GlobalParams.COD_USER;
        token = GlobalParams.TOKEN_USER;
        familyCode = datos.getString("FamilyCode");
        familyName = datos.getString("FamilyName");
        
        //Append Toolbar
        if (tb != null) {
            tb.setTitle(familyName);
            setSupportActionBar(tb);
        }

        // The saved isPrefMargin preference picks the toolbar colour: orange when set, the
        // corporate blue otherwise.
        if (sp.getBoolean("isPrefMargin", false)) {
            tb.setBackgroundColor(getResources().getColor(R.color.main_orange));
        } else {
            tb.setBackgroundColor(getResources().getColor(R.color.AzulCorporativo));
        }

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listTitle.setText(familyName);
        listTitle.setVisibility(View.VISIBLE);
        listSubTitle.setText(getResources().getString(R.string.category));
        listSubTitle.setTextColor(Color.BLACK);
        listSubTitle.setVisibility(View.VISIBLE);
        // The retry button of the network error view hides the error and reruns the full load,
        // subfamilies first and then modules.
        ErrorNetwork.init(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorNetwork.dismissError();
                startTask();
            }
        });

        list_view.setExpanded(true);
        list_view.setOnItemClickListener(this);
        list_view.setNumColumns(3);
        // Must run before startTask, because SubcategoryAsync reads url_consulta on its background
        // thread.
        getSubFamilias(familyCode);

        //Ejecutar la CLASE ASYNCTASK
        startTask();

        //Action Bar y Toolbar
        action = new ActionBarDrawerToggle(this, MenuActivity.dl, tb, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is built on the drawer layout shared through MenuActivity and registered as
        // its listener, so the toolbar icon follows the drawer as it opens and closes.
        dl.addDrawerListener(action);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_general, menu);
        // Search and refresh are forced visible and always shown in the bar on this screen.
        menu.findItem(R.id.OpcSearch).setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.OpcRefresh).setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {
            case R.id.OpcSearch:
                Intent i = new Intent(SubCategoryActivity.this, SearchActivity.class);
                startActivity(i);
                break;
            case R.id.OpcRefresh:
                // Removes the modules added by the last run before restarting. Without this, each
                // refresh would stack another set of modules below the first.
                this.mainLayout.removeAllViews();
                this.emptyNetwork.setVisibility(View.GONE);
                startTask();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only taps from list_view are acted on; any other source returns at once.
        switch (parent.getId()) {
            default:
                return;
            case R.id.list_view:
                // The chosen subfamily's code and name, together with the family code, go to
                // ProductsListActivity as extras.
                String code = resultList.get(position).getCode();
                Intent intent = new Intent(this, ProductsListActivity.class);
                intent.putExtra("FamilyCode", familyCode);
                intent.putExtra("SubfamilyCode", code);
                intent.putExtra("SubfamilyName", resultList.get(position).getName());
                startActivity(intent);
                break;
        }
    }

    /**
     * A new task is made on each call, since an AsyncTask instance can be executed only once.
     */
    protected void startTask() {
        SubcategoryAsync task = new SubcategoryAsync();
        task.execute();
    }

    public void getSubFamilias(String code) {
        // GetUris encodes the family code into a query suffix, which is appended to the listSubFam
        // endpoint.
        url_codificada = GetUris.getSubFamilias(code);
        this.url_consulta = "https://ws.example/webservice/wsdl.server.mobile.php/listSubFam"+url_codificada;
    }

    /*Construyen las URLs de consulta de los 4 modulos*/
    public List<ProductModule> getProductOffert(String familyCode, String code_subfamily, String code, String limit){

        // The parameters are set on URLDecode's static state, packed by addParam and read back by
        // getDecodeUrl. The result is kept in consultaOfertas, and the caller does not use the
        // method's return value. Example: ModulesTask passes the family code, an empty code, an
        // empty subfamily and limit "6".
        URLDecode.putParam("code", code);
        URLDecode.putParam("familia", familyCode);
        URLDecode.putParam("subfamilia",code_subfamily);
        URLDecode.putParam("limit",limit);
        URLDecode.putParam("ccl", ccl);
        URLDecode.putParam("token",token);
        URLDecode.addParam(URLDecode.getObjectParam(true));
        consultaOfertas = "https://ws.example/webservice/wsdl.server.mobile.php/getProductsOffert"+URLDecode.getDecodeUrl();
        return null;
    }

    public List<ProductModule> getProductNews(String familyCode, String code_subfamily, String code, String limit) {

        // Same parameter sequence as getProductOffert, with limit "3" from ModulesTask; the URL is
        // stored in consultaProductosNuevos.
        URLDecode.putParam("code",code);
        URLDecode.putParam("familia",familyCode);
        URLDecode.putParam("subfamilia",code_subfamily);
        URLDecode.putParam("limit",limit);
        URLDecode.putParam("ccl",ccl);
        URLDecode.putParam("token",token);
        URLDecode.addParam(URLDecode.getObjectParam(true));
        consultaProductosNuevos = "https://ws.example/webservice/wsdl.server.mobile.php/getProductsNews"+URLDecode.getDecodeUrl();

        return null;
    }

    public List<ProductModule> getProductViews(String familyCode, String code_subfamily, String code, String limit){

        // Builds the most-viewed query into consultaProductViews; ModulesTask asks for "8" items.
        URLDecode.putParam("code", code);
        URLDecode.putParam("familia", familyCode);
        URLDecode.putParam("subfamilia",code_subfamily);
        URLDecode.putParam("limit",limit);
        URLDecode.putParam("ccl", ccl);
        URLDecode.putParam("token",token);
        URLDecode.addParam(URLDecode.getObjectParam(true));

        consultaProductViews = "https://ws.example/webservice/wsdl.server.mobile.php/getProductsViews"+URLDecode.getDecodeUrl();

        return null;
    }

    public List<ProductModule> getProductSales(String familyCode, String code_subfamily, String code, String limit){

        // Builds the best-sellers query into consultaProductSales with limit "4". Because all four
        // builders share URLDecode's static state, ModulesTask calls them one at a time on the
        // same thread.
        URLDecode.putParam("code", code);
        URLDecode.putParam("familia", familyCode);
        URLDecode.putParam("subfamilia",code_subfamily);
        URLDecode.putParam("limit",limit);
        URLDecode.putParam("ccl",ccl);
        URLDecode.putParam("token", token);
        URLDecode.addParam(URLDecode.getObjectParam(true));

        consultaProductSales = "https://ws.example/webservice/wsdl.server.mobile.php/getProductsSales"+URLDecode.getDecodeUrl();

        return null;
    }

    //Sincroniza el estado del boton del drawer
    @Override
    protected void onResume() {
        super.onResume();
        // action is set in onCreate, which runs before onResume, so it is present here. Syncing
        // makes the toggle icon match whether the drawer is open.
        action.syncState();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /*Clase ASYNCTASK para forzar subprocesos asincronos*/
    class SubcategoryAsync extends AsyncTask<String, String, JSONObject> {

        /**
         * Progress dialog shown while the subfamily request runs. setCancelable(false) means the
         * back button does not close it.
         */
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(SubCategoryActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loadingSub));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                // Any exception from the request is caught below and becomes a null result, which
                // onPostExecute treats as a network error.
                jsonObject = claseConexion.sendRequest(url_consulta);
                if (jsonObject != null)
                   return jsonObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jobject) {
            // Dismissed first so the dialog closes on both success and failure.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (jobject != null) {  /*Si el JSONobject no es nulo*/
                // Modules load only after the subfamily request has returned data; on failure none
                // are requested.
                ModulesTask mtask = new ModulesTask();
                mtask.execute();
                try {
                    resultList = Mapeos.mapSubFamilias(jobject);
                    // The subtitle shows the count: five subfamilies give "5 " followed by the
                    // subcategory string. A mapping failure is only logged and leaves the grid as
                    // it was.
                    tb.setSubtitle(resultList.size() + " " + getResources().getString(R.string.subcategory));
                    SubCategoryAdapter adaptador = new SubCategoryAdapter(SubCategoryActivity.this, resultList);
                    list_view.setAdapter(adaptador);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                // Shows the empty-network view with its retry button and a long error Snackbar.
                emptyNetwork.setVisibility(View.VISIBLE);
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute if the task is cancelled, and shows the same error
            // state.
            emptyNetwork.setVisibility(View.VISIBLE);
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
        }
    }

    /*ModulesTask para los modulos de abajo*/
    class ModulesTask extends AsyncTask<String, String, List<JSONObject>> {

        @Override
        protected void onPreExecute() {
            // The spinner stays over the module area until onPostExecute hides it.
            loadingModule.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<JSONObject> doInBackground(String... args) {

                listaObjetos = new ArrayList<JSONObject>();

                // Builds all four URLs on the background thread before any request is sent. The
                // empty code and subfamily strings leave those filters blank.
                getProductOffert(familyCode, "", "", "6");
                getProductNews(familyCode, "", "", "3");
                getProductViews(familyCode, "", "", "8");
                getProductSales(familyCode, "", "", "4");
                try {
                    // The requests run one after another. If one throws a JSONException, the rest
                    // are skipped and their fields keep what they held before: null on the first
                    // run, or the previous response after a refresh.
                    jsonObjectOfertas = claseConexion.sendRequest(consultaOfertas);
                    jsonObjectNovedades = claseConexion.sendRequest(consultaProductosNuevos);
                    jsonObjectViews = claseConexion.sendRequest(consultaProductViews);
                    jsonObjectSales = claseConexion.sendRequest(consultaProductSales);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Una respuesta nula ocupa su posición: onPostExecute lee cada módulo por su índice
                listaObjetos.add(jsonObjectOfertas);
                listaObjetos.add(jsonObjectNovedades);
                listaObjetos.add(jsonObjectViews);
                listaObjetos.add(jsonObjectSales);

            return (listaObjetos!=null)?listaObjetos:null;
        }

        @Override
        protected void onPostExecute(List<JSONObject> json) {
            loadingModule.setVisibility(View.GONE);
            // Un módulo sin respuesta ni mapeo queda sin lista, también al refrescar
            resultProductOfferts = resultProductNews = resultProductViews = resultProductSales = null;
            if(json!=null){
                try{
                    // The indexes follow the order in which doInBackground filled the list. If
                    // mapping one module throws, the later ones are skipped; for example, a
                    // failure at index 1 leaves news, views and sales null.
                    if (json.get(0) != null) {

                        resultProductOfferts = Mapeos.mapProductModule(json.get(0));

                    }
                    if (json.get(1) != null) {

                        resultProductNews = Mapeos.mapProductModule(json.get(1));

                    }
                    if (json.get(2) != null) {

                        resultProductViews = Mapeos.mapProductModule(json.get(2));
                    }
                    if (json.get(3) != null) {

                        resultProductSales = Mapeos.mapProductModule(json.get(3));
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }

            }else{
                emptyNetwork.setVisibility(View.VISIBLE);
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
            }

            //Inflater
            module = new ModuleSuggestInflater(SubCategoryActivity.this, mainLayout);
            if (resultProductOfferts != null && resultProductOfferts.size()>0){
                module.setTitle(getResources().getString(R.string.offerts));
                module.setSubTitle(getResources().getString(R.string.moreOfferts));
                module.setListProducts(resultProductOfferts);
                module.setAnimation(true);
                module.setView();
            }
            if (resultProductNews != null && resultProductNews.size()>0){
                module.setTitle(getResources().getString(R.string.news));
                module.setSubTitle(getResources().getString(R.string.newsBelrimex));
                module.setListProducts(resultProductNews);
                module.setAnimation(true);
                module.setView();
            }
            if (resultProductViews != null && resultProductViews.size()>0){
                module.setTitle(getResources().getString(R.string.moreInt));
                module.setSubTitle(getResources().getString(R.string.top));
                module.setListProducts(resultProductViews);
                // Most viewed uses four columns.
                module.setNumColum(4);
                module.setAnimation(true);
                module.setView();
            }
            if (resultProductSales != null && resultProductSales.size()>0){
                module.setTitle(getResources().getString(R.string.moreSold));
                module.setSubTitle(getResources().getString(R.string.topSold));
                module.setListProducts(resultProductSales);
                // Best sellers switch to the large item layout with two columns.
                module.setLayoutGridView(R.layout.item_product_module_big);
                module.setNumColum(2);
                module.setAnimation(true);
                module.setView();
            }

        }
        @Override
        protected void onCancelled() {
            // Same error state as SubcategoryAsync.onCancelled.
            emptyNetwork.setVisibility(View.VISIBLE);
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
        }
    }

}
