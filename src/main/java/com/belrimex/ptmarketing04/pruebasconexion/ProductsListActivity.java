/*
 * Shows the products of one subfamily in a grid view that switches between a one-column list and a
 * three-column grid, and opens a product's details when it is tapped. onCreate wires the views and
 * the filter dialog, restores the saved filter choices and subfamily codes from the "preferencias"
 * SharedPreferences, and then calls startTask. Each load runs ProductsListAsync: onPreExecute
 * builds url_consulta from the subfamily code and the filter parameters held in URLDecode,
 * doInBackground fetches JSON through ClaseConexion, and onPostExecute maps it into the product,
 * manufacturer and quality lists and picks the adapter. Those lists fill the filter dialog's
 * spinners, and getFilter writes the dialog's choices back to URLDecode and the preferences before
 * the next load.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.belrimex.ptmarketing04.pruebasconexion.Adapters.ProductsListAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Adapters.ProductsListGridAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.CualidadValor;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Cualidades;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Manufacturers;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Product;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ErrorNetwork;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ExpandableHeightGridView;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GetUris;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.Mapeos;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.URLDecode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on MenuActivity, which supplies the drawer layout dl, and handles taps on the product
 * grid in onItemClick.
 */
public class ProductsListActivity extends MenuActivity implements AdapterView.OnItemClickListener {

    /**
    * listView que muestra la lista de productos
    */
    protected ExpandableHeightGridView listview;
    /**
     * Elemento que muestra texto, se muestra si la lista de productos está vacía
     */
    protected LinearLayout emptyView;
    /**
     * Se muestra cuando no hay conexión a Internet
     */
    protected LinearLayout emptyNetwork;
    /**
     * url consulta a web service
     */
    protected String url_consulta;
    /**
     * url que se le pasa al web service
     */
    protected String url_codificada;
    /**
     * Diálogo se muestra cuando se pulsa sobre Filtrar
     */
    protected Dialog dialog;
    /**
     * Desplegable con los fabricantes
     */
    protected Spinner spinner_fabricantes;
    /**
     * Desplegable con las cualidades
     */
    protected Spinner spinner_cualidades;
    /**
     * Desplegable con los valores de cada cualidad
     */
    protected Spinner spinner_cualidades_valor;
    /**
     * Elemento para menú
     */
    protected ActionBarDrawerToggle action;
    /**
     * CCL del usuario que ha iniciado sesión
     */
    private String ccl;
    /**
     * Token del usuario que ha iniciado sesión
     */
    private String token;
    /**
     * lista con todos los productos de la familia
     * @see Product
     */
    private List<Product> resultList;
    /**
     * lista con todos los fabricantes de la familia
     * @see Manufacturers
     */
    private List<Manufacturers> resultListManufacturers;
    /**
     * lista con las cualidades de la familia
     * @see Cualidades
     */
    private List<Cualidades> resultListCualidades;
    /**
     * Respuesta JSON del web service
     */
    protected JSONObject jsonObject;
    /**
     * Barra de herramientas
     */
    protected Toolbar tb;
    /**
     * Radio para ordenar los productos por precio ascendente
     */
    protected RadioButton filterPriceAsc;
    /**
     * Radio para ordenar los productos por precio descendente
     */
    protected RadioButton filterPriceDesc;
    /**
     * Radio para ordenar los productos por fecha más reciente
     */
    protected RadioButton filterPriceDate;
    /**
     * Radio para ordenar los productos por más visto
     */
    protected RadioButton filterMasVisto;
    /**
     * Botones para mostrar todos los productos o solo los productos con stock positivo
     */
    protected RadioGroup filterStock;
    /**
     * Clase para la conexión a Internet
     */
    protected ClaseConexion claseConexion;
    /**
     * Menú de la barra
     */
    protected Menu menuBar;
    /**
     * If stock is checked, only show products with stock
     */
    protected boolean stock = false;
    /**
     * Si está a true, se cargan los productos en el layout de cuadrícula
     */
    protected boolean viewGrid = false;
    /**
     * Código de familia a la que pertenecen los productos
     */
    private String familyCode;
    /**
     * Código de subfamilia a la que pertenecen los productos
     */
    private String subfamilyCode;
    /**
     * Nombre de la subfamilia
     */
    private String subfamilyName;
    /**
     * Familia recibida en el intent
     */
    private String familia;
    /**
     * Subfamilia recibida en el intent
     */
    private String subfamilia;
    /**
     * Fabricante recibido en el intent
     */
    private String fabricante;
    /**
     * Preferencias
     */
    public static SharedPreferences sp;
    /**
     * Preferencias
     */
    public static SharedPreferences.Editor editor;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This two-argument onCreate comes from MenuActivity and takes the layout to show, which
        // is why lint's missing-super-call check is suppressed on the method.
        super.onCreate(savedInstanceState, R.layout.list_layout);

        listview = (ExpandableHeightGridView) findViewById(R.id.list_view);
        emptyView = (LinearLayout) findViewById(R.id.empty_text);
        emptyNetwork = (LinearLayout) findViewById(R.id.empty_network);
        tb = (Toolbar) findViewById(R.id.toolbar);

        // resultListManufacturers starts empty so rellenaEspiners works if the filter dialog opens
        // before the first load ends; resultListCualidades stays null until a load succeeds, and
        // rellenaEspiners checks for that.
        claseConexion = new ClaseConexion();
        resultListManufacturers = new ArrayList<>();
        jsonObject = null;

        // load preferences
        sp = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        editor = sp.edit();

        //Bloque filtros
        dialog = new Dialog(this);
        // The dialog is built once and reused, and its views are kept in fields, so radio and
        // spinner selections persist between openings.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.item_filter_category);
        // Not cancelable, so the dialog closes only through the save and cancel buttons below.
        dialog.setCancelable(false);

        spinner_fabricantes = (Spinner) dialog.findViewById(R.id.spinner_fabricantes);
        spinner_cualidades = (Spinner) dialog.findViewById(R.id.spinner_cualidades);
        spinner_cualidades_valor = (Spinner) dialog.findViewById(R.id.spinner_cualidades_valor);
        filterPriceDate = (RadioButton) dialog.findViewById(R.id.filterPriceDate);
        filterPriceAsc = (RadioButton) dialog.findViewById(R.id.filterPriceAsc);
        filterPriceDesc = (RadioButton) dialog.findViewById(R.id.filterPriceDesc);
        filterMasVisto = (RadioButton) dialog.findViewById(R.id.filterMasVisto);
        filterMasVisto.setVisibility(View.GONE);
        filterStock = (RadioGroup) dialog.findViewById(R.id.filterStock);

        dialog.findViewById(R.id.bGuardarfiltro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Order matters: getFilter must write the parameters to URLDecode and set stock
                // before startTask, because onPreExecute reads URLDecode to build the request URL.
                getFilter();
                startTask();
                dialog.dismiss();
                // stock was just set by getFilter from the stock radio group, so the message
                // matches the filter being applied.
                if (stock) {
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.msj_filtro_only_stock), Snackbar.LENGTH_SHORT).show();
                } else if (!stock) {
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.filters), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        dialog.findViewById(R.id.bCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancel only closes the dialog; changes made in it stay in the views but reach
                // URLDecode and the preferences only on the next save.
                dialog.dismiss();
            }
        });

        // Must run after sp and the dialog radios are set, because it reads preferences into those
        // views and into URLDecode. getSubfamilyParams must run before the toolbar title, which uses
        // subfamilyName.
        getSettingsFiltros();
        getSubfamilyParams();
        ccl = GlobalParams.COD_USER;
        token = GlobalParams.TOKEN_USER;

        //Toolbar
        if (tb != null) {
            tb.setTitle(subfamilyName);
            setSupportActionBar(tb);
        }

        // The isPrefMargin preference picks the toolbar colour: orange when true, the corporate
        // blue otherwise or when the key is absent.
        if (sp.getBoolean("isPrefMargin", false)) {
            tb.setBackgroundColor(getResources().getColor(R.color.main_orange));
        } else {
            tb.setBackgroundColor(getResources().getColor(R.color.AzulCorporativo));
        }

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // dl is the drawer layout from MenuActivity; the toggle ties it to this toolbar, and
        // onResume syncs its indicator.
        action = new ActionBarDrawerToggle(this, dl, tb, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        dl.addDrawerListener(action);

        fabricante = null;
        subfamilia = null;
        familia = null;

        // These optional extras let a caller load a subfamily restricted to one manufacturer;
        // onPreExecute uses them only when both subfamilia and fabricante are non-null.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            familia = bundle.getString("familia");
            subfamilia = bundle.getString("subfamilia");
            fabricante = bundle.getString("fabricante");
        }

        listview.setOnItemClickListener(this);

        // Retry from the shared error view hides the error and runs a fresh load with the current
        // filters.
        ErrorNetwork.init(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorNetwork.dismissError();
                startTask();
            }
        });

        // First load; the stock, price and offer parameters are already in URLDecode from
        // getSettingsFiltros.
        startTask();

    }

    /**
     * Shows the grid, refresh and filter items; menuBar is kept so onOptionsItemSelected can swap
     * the visibility of the grid and list items.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_general, menu);

        menu.findItem(R.id.OpcViewGrid).setVisible(true);
        menu.findItem(R.id.OpcRefresh).setVisible(true);
        menu.findItem(R.id.OpcFilter).setVisible(true);

        menuBar = menu;
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean valueReturn = true;

        // The grid and list cases rebuild the adapter over the current resultList and set
        // viewGrid, which onPostExecute reads so later loads keep the chosen layout; resultList is
        // null until a load has succeeded.
        switch (item.getItemId()) {
            case R.id.OpcViewGrid:
                menuBar.findItem(R.id.OpcViewList).setVisible(true);
                menuBar.findItem(R.id.OpcViewGrid).setVisible(false);
                viewGrid = true;
                ProductsListGridAdapter adaptador = new ProductsListGridAdapter(this, resultList);
                listview.setAdapter(adaptador);
                listview.setNumColumns(3);
                break;
            case R.id.OpcViewList:
                menuBar.findItem(R.id.OpcViewList).setVisible(false);
                menuBar.findItem(R.id.OpcViewGrid).setVisible(true);
                viewGrid = false;
                ProductsListAdapter adaptador2 = new ProductsListAdapter(this, resultList);
                listview.setAdapter(adaptador2);
                listview.setNumColumns(1);
                break;
            case R.id.OpcSearch:
                Intent i = new Intent(this, SearchActivity.class);
                startActivity(i);
                break;
            case R.id.OpcRefresh:
                // While the empty or no-network view is showing, the spinners go back to their
                // leading entry and both views are hidden before reloading; otherwise the spinners
                // keep their selection.
                if (emptyView.getVisibility() == View.VISIBLE || emptyNetwork.getVisibility() == View.VISIBLE) {
                    spinner_fabricantes.setSelection(0);
                    spinner_cualidades.setSelection(0);
                    spinner_cualidades_valor.setSelection(0);
                    emptyView.setVisibility(View.GONE);
                    emptyNetwork.setVisibility(View.GONE);
                }
                // Re-reads the saved stock, price and offer filters into the dialog and URLDecode,
                // so the reload uses the saved choices.
                getSettingsFiltros();
                startTask();
                break;
            case R.id.OpcFilter:
                // The spinners are refilled from the lists of the last load each time the dialog
                // opens.
                rellenaEspiners();
                dialog.show();
                break;
            default:
                valueReturn = super.onOptionsItemSelected(item);
                break;
        }

        return valueReturn;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes resultList, the same list handed to the current adapter.
        String code = resultList.get(position).getCode();
        // The product is identified by its code together with the family and subfamily codes this
        // screen was opened for.
        Intent intent = new Intent(this, ProductDetailsActivity.class);
        intent.putExtra("FamilyCode", familyCode);
        intent.putExtra("SubfamilyCode", subfamilyCode);
        intent.putExtra("Code", code);
        startActivity(intent);
    }


    /**
     * Da de alta las variables con los parametros que NO llegan por la URL.
     * Si los parametros no llegan por las gets procedentes de los fragments lo tomará de las preferencias.
     */

    private void getSubfamilyParams() {
        // When both codes are in the extras they are used and saved under the productlist keys, so
        // a later start without extras can restore them; extras lacking either key leave the three
        // fields unchanged, null on a fresh start. Without extras the saved values are used, or
        // the activity finishes when none exist.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            //Obtenemos el parametro que llega por bundle
            if (extras.containsKey("SubfamilyCode") && extras.containsKey("FamilyCode")) {
                subfamilyCode = extras.getString("SubfamilyCode");
                subfamilyName = extras.getString("SubfamilyName");
                familyCode = extras.getString("FamilyCode");

                editor.putString("productlist.family.code", familyCode);
                editor.putString("productlist.subfamily.code", subfamilyCode);
                editor.putString("productlist.subfamily.name", subfamilyName);
                editor.commit();
            }

        } else {
            // Obtenemos el parametro que se ha guardado como ultimo
            if (sp.contains("productlist.subfamily.code") && sp.contains("productlist.family.code")) {
                familyCode = sp.getString("productlist.family.code", "");
                subfamilyCode = sp.getString("productlist.subfamily.code", "");
                subfamilyName = sp.getString("productlist.subfamily.name", "");
            } else {
                finish();
            }
        }
    }

    /**
     * The else branch writes all three defaults to the preferences, so every later call takes the
     * first branch and restores the last saved choices.
     */
    private void getSettingsFiltros() {
        // Si se tiene filtro anterior se proceden como predeterminado, si no se marca los filtros por predeterminado
        if (sp.contains("productlist.filter.stock") && sp.contains("productlist.filter.price") && sp.contains("productlist.filter.ofert")) {
            // set values in dialog // fill dialog
            if (sp.getString("productlist.filter.price", "TOP").equals("TOP")) {
                // The contains check guarantees the price key, so no getString default here is
                // ever returned; the stored value is compared with each option, and both TOP and
                // DATE_DESC check the date radio. Checking one button of a RadioGroup unchecks the
                // others.
                filterPriceDate.setChecked(true);
            }
            if (sp.getString("productlist.filter.price", "ASC").equals("ASC")) {
                filterPriceAsc.setChecked(true);
            }
            if (sp.getString("productlist.filter.price", "DESC").equals("DESC")) {
                filterPriceDesc.setChecked(true);
            }
            if (sp.getString("productlist.filter.price", "DATE_DESC").equals("DATE_DESC")) {
                filterPriceDate.setChecked(true);
            }
            // A stored stock of 1 selects only products with stock; any other number selects all.
            if (sp.getInt("productlist.filter.stock", 0) == 1) {
                filterStock.check(R.id.filterStockOnly);
            } else {
                filterStock.check(R.id.filterStockAll);
            }

            // These are the values onPreExecute will send; a stored price that no radio matches is
            // still passed on as it is.
            URLDecode.putParam("filterStock", sp.getInt("productlist.filter.stock", 0));
            URLDecode.putParam("filterPrice", sp.getString("productlist.filter.price", "DATE_DESC"));
            URLDecode.putParam("filterOfert", sp.getInt("productlist.filter.ofert", 0));

        } else {
            //valores por defecto
            URLDecode.putParam("filterStock", 0);
            // Defaults are all stock, most recent date first and offer 0; saving them as well
            // makes the first branch apply next time.
            URLDecode.putParam("filterPrice", "DATE_DESC");
            URLDecode.putParam("filterOfert", 0);

            //prefrecencias con estas variables de filtrado
            editor.putInt("productlist.filter.stock", 0);
            editor.putString("productlist.filter.price", "DATE_DESC");
            editor.putInt("productlist.filter.ofert", 0);
            editor.commit();

        }

    }

    /**
     * Only price, stock and offer are saved to the preferences; manufacturer and quality go to
     * URLDecode alone, and spinner position 0 leaves any earlier value there as it was. Spinner
     * positions index the lists directly, because rellenaEspiners and paramCualid add entries in
     * list order.
     */
    private void getFilter() {
        RadioGroup filterPrice = (RadioGroup) dialog.findViewById(R.id.filterPrice);
        RadioGroup filterStock = (RadioGroup) dialog.findViewById(R.id.filterStock);

        //Fabricantes
        if (spinner_fabricantes.getSelectedItemPosition() > 0)
            URLDecode.putParam("filterManufacturer", resultListManufacturers.get(spinner_fabricantes.getSelectedItemPosition()).getCode());

        //Cualidades
        if (spinner_cualidades.getSelectedItemPosition() > 0 && spinner_cualidades_valor.getSelectedItemPosition() > 0) {
            // Example: quality spinner at 2 and value spinner at 3 send getCualidad() of quality
            // 2, a colon, then getValor() of that quality's value 3, such as "C:V"; position 0 of
            // either spinner skips the quality filter.
            String temp_cualid = resultListCualidades.get(spinner_cualidades.getSelectedItemPosition()).getCualidad() + ":" + resultListCualidades.get(spinner_cualidades.getSelectedItemPosition()).getValores().get(spinner_cualidades_valor.getSelectedItemPosition()).getValor();
            URLDecode.putParam("filterCualid", temp_cualid);
        }

        //precio
        switch (filterPrice.getCheckedRadioButtonId()) {
            case R.id.filterPriceAsc:
                URLDecode.putParam("filterPrice", "ASC");
                editor.putString("productlist.filter.price", "ASC");
                break;
            case R.id.filterPriceDesc:
                URLDecode.putParam("filterPrice", "DESC");
                editor.putString("productlist.filter.price", "DESC");
                break;
            case R.id.filterPriceDate:
                URLDecode.putParam("filterPrice", "DATE_DESC");
                editor.putString("productlist.filter.price", "DATE_DESC");
                break;
            // With no price radio checked an empty price is sent and the saved price is left
            // alone.
            default:
                URLDecode.putParam("filterPrice", "");
                break;
        }


        //stock
        switch (filterStock.getCheckedRadioButtonId()) {
            case R.id.filterStockAll:
                stock = false;
                URLDecode.putParam("filterStock", 0);
                editor.putInt("productlist.filter.stock", 0);
                break;
            case R.id.filterStockOnly:
                stock = true;
                URLDecode.putParam("filterStock", 1);
                editor.putInt("productlist.filter.stock", 1);
                break;
            // With no stock radio checked, all products are requested and 0 is saved, while the
            // stock field keeps its previous value.
            default:
                URLDecode.putParam("filterStock", 0);
                editor.putInt("productlist.filter.stock", 0);
                break;
        }

        //oferta
        editor.putInt("productlist.filter.ofert", 0);
        // One commit saves price, stock and offer; the offer is always 0 because no offer choice
        // is read from the dialog.
        editor.commit();
        URLDecode.putParam("filterOfert", 0);

    }

    protected void startTask() {
        // A new task is made for each call, since an AsyncTask instance can run only once; earlier
        // tasks are not cancelled, so repeated calls can overlap.
        ProductsListAsync task = new ProductsListAsync();
        task.execute();
    }


    /**
     * An inner class, so it can use the activity's fields and views; onPreExecute and
     * onPostExecute run on the UI thread and doInBackground on a worker thread.
     */
    class ProductsListAsync extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            // Mensaje de carga
            pDialog = new ProgressDialog(ProductsListActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load) + " " + subfamilyName + "...");
            pDialog.setIndeterminate(false);
            // The non-cancelable progress dialog blocks the screen until onPostExecute or
            // onCancelled dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
            // Construid URL a funció
            if (subfamilia != null && fabricante != null) {
                // The intent's subfamilia and fabricante take precedence over subfamilyCode, and
                // fabricante is stored in URLDecode before getObjectParam so it goes into the
                // built filter string.
                URLDecode.putParam("filterManufacturer", fabricante);
                getProductList(subfamilia, URLDecode.getObjectParam(true));
            } else {
                // url_consulta must be set here, before doInBackground reads it on the worker
                // thread.
                getProductList(subfamilyCode, URLDecode.getObjectParam(true));
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            // An exception from sendRequest ends as null, like a null response, and onPostExecute
            // treats both as a connection error; the jsonObject field also keeps the last
            // response.
            try {
                // Llamada al WS, recuperando los productos en JSON
                jsonObject = claseConexion.sendRequest(url_consulta);
                if (jsonObject != null) {
                    return jsonObject;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        /**
         * Receives the value doInBackground returned and runs on the UI thread after it.
         */
        protected void onPostExecute(JSONObject json) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (json != null) {
                emptyNetwork.setVisibility(View.GONE);

                try {
                    // mapProductList runs once per list on the same JSON; a JSONException from any
                    // call shows the no-network view and leaves lists already assigned in place.
                    resultList = Mapeos.mapProductList(json).getProducts();
                    resultListManufacturers = Mapeos.mapProductList(json).getManufacturers();
                    resultListCualidades = Mapeos.mapProductList(json).getCualidades();

                    // With zero products only emptyView is shown. The subtitle from an earlier load
                    // stays in place.
                    if (resultList.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                        // Example: 12 products give the subtitle "12 " followed by the products
                        // string.
                        tb.setSubtitle(resultList.size() + " " + getResources().getString(R.string.products));

                        // viewGrid picks the grid adapter with 3 columns or the list adapter with
                        // 1, matching the menu handler.
                        if (viewGrid) {
                            ProductsListGridAdapter adaptador = new ProductsListGridAdapter(ProductsListActivity.this, resultList);
                            listview.setAdapter(adaptador);
                            listview.setNumColumns(3);
                        } else {
                            ProductsListAdapter adaptador = new ProductsListAdapter(ProductsListActivity.this, resultList);
                            listview.setAdapter(adaptador);
                            listview.setNumColumns(1);
                        }

                    } else {
                        listview.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    emptyNetwork.setVisibility(View.VISIBLE);
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                }

            } else {
                // null means the request failed or gave no JSON; the list and emptyView keep their
                // previous state behind the no-network view.
                emptyNetwork.setVisibility(View.VISIBLE);
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled; besides this screen's
            // no-network view it shows the shared ErrorNetwork view, whose retry starts a new
            // task.
            super.onCancelled();
            pDialog.dismiss();
            ErrorNetwork.showError();
            emptyNetwork.setVisibility(View.VISIBLE);
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
        }

    }

    public void getProductList(String categoryCode, String filter) {
        // The encoded string from GetUris is appended after the token query key; categoryCode is
        // either subfamilyCode or the intent's subfamilia.
        url_codificada = GetUris.getProductList(categoryCode, filter);
        url_consulta = "https://gestion.shop.example/webservice/wsdl.server.mobile.php/listProducts?token=" + url_codificada;
    }

    /**
     * Called each time the filter dialog opens; a new adapter starts at its first entry, so the
     * previous manufacturer selection is not kept unless the rule below applies.
     */
    public void rellenaEspiners() {
        // spinner fabricantes
        // Spinner Drop down elements
        List<String> list = new ArrayList<String>();

        // Names are added in list order, so a spinner position is the list index getFilter reads
        // the code from.
        for (int i = 0; i < resultListManufacturers.size(); i++) {
            list.add(resultListManufacturers.get(i).getName());
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_color, list);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner_fabricantes.setAdapter(dataAdapter);

        //si solo hay un fabricante además de la opción inicial, se selecciona
        if (resultListManufacturers.size() == 2) {
            spinner_fabricantes.setSelection(1);
        }

        //rellenamos cualidades (la lista no existe si la carga falló)
        if (resultListCualidades != null && resultListCualidades.size() > 0) {
            // With a null or empty quality list the quality spinner keeps whatever adapter it had
            // before.
            paramCualid();
        }
        // Puts the value spinner back to its first entry, which getFilter ignores.
        spinner_cualidades_valor.setSelection(0);

    }

    /**
     * Fills the quality spinner in list order and installs a listener that, on each quality
     * choice, rebuilds the value spinner from that quality's values.
     */
    public void paramCualid() {
        List<String> listCualidades = new ArrayList<String>();

        for (int i = 0; i < resultListCualidades.size(); i++) {
            listCualidades.add(resultListCualidades.get(i).getNameCualidad());
        }

        ArrayAdapter<String> dataAdapterCualidades = new ArrayAdapter<String>(this, R.layout.spinner_color, listCualidades);
        dataAdapterCualidades.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_cualidades.setAdapter(dataAdapterCualidades);
        spinner_cualidades.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                //mostrar ocultar
                LinearLayout bloq_cualidades = (LinearLayout) dialog.findViewById(R.id.bloq_cualidades);
                // Position 0 is the leading entry. It hides the value block, and getFilter ignores
                // quality or value position 0.
                if (pos > 0) {
                    bloq_cualidades.setVisibility(View.VISIBLE);

                    List<String> listCualidadesValores = new ArrayList<String>();

                    // Value names follow getValores() order, so a value spinner position is the
                    // index getFilter reads getValor() from; picking quality 1 lists only quality
                    // 1's values.
                    for (int i = 0; i < resultListCualidades.get(pos).getValores().size(); i++) {
                        listCualidadesValores.add(resultListCualidades.get(pos).getValores().get(i).getNameValor());
                    }

                    ArrayAdapter<String> dataAdapterCualidadesValores = new ArrayAdapter<String>(ProductsListActivity.this, R.layout.spinner_color, listCualidadesValores);
                    dataAdapterCualidadesValores.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_cualidades_valor.setAdapter(dataAdapterCualidadesValores);


                } else {
                    // Hiding the block does not clear the value spinner, but getFilter still skips
                    // the quality filter because the quality position is 0.
                    bloq_cualidades.setVisibility(View.GONE);
                }

            }

            // Nothing to do; the block's visibility and the value spinner stay as they were.
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Syncs the drawer toggle's indicator with whether the drawer is open, before the rest of
        // resume runs.
        action.syncState();
        super.onResume();
    }

}
