/*
 * Shows the products the user viewed most recently, fetched from a web service, in a grid or a
 * list, and lets the user filter them by manufacturer, family, price order and stock. onCreate
 * wires the views and a filter dialog, loads the saved filter settings, then calls
 * startSearchTask. startSearchTask builds a tokenized URL and runs the Conectar background task.
 * When the task finishes it fills resultProductView and the manufacturer and family lists, which
 * feed the adapters and the filter spinners. Filter choices are written both to URLDecode, which
 * is read when the next URL is built, and to the inherited preferences editor, so they survive
 * restarts.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Adapters.ProductModuleAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Adapters.ProductModuleOffertsAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Adapters.ProductModuleOffertsRowAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Family;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Manufacturers;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Product;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.ProductModule;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ErrorNetwork;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GetUris;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.Mapeos;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.URLDecode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductViewActivity extends MenuActivity implements AdapterView.OnItemClickListener{

    /**
     * Product rows from the last successful response; the adapters and onItemClick index into this
     * same list, so positions match.
     */
    private List<ProductModule> resultProductView;
    protected ActionBarDrawerToggle action;
    protected TextView listTitle, listSubTitle;
    protected LinearLayout emptyView, emptyNetwork;
    protected GridView egv;
    protected ClaseConexion devuelveJSON;
    protected JSONObject jsonObject;
    protected double price;
    protected Toolbar tb;
    protected Product product;

    /**
     * Initial value only; startSearchTask overwrites it with the base address plus a freshly built
     * token before each request.
     */
    protected String url_consulta = "https://shop-backend.example/webservice/wsdl.server.mobile.php/getProductsLastViews?token=";

    protected String url_codificada;
    /**
     * True only after the user saved the "only in stock" option; the save handler reads it to pick
     * which Snackbar message to show.
     */
    protected boolean stock = false;
    private ArrayList<String> codes = new ArrayList();

    /**
     * Refilled from the "Manufacturers" array of each response; spinner positions map one-to-one
     * onto this list.
     */
    private List<Manufacturers> resultListManufacturers;
    private List<Family> resultListFamilias;
    protected Dialog dialog;
    protected Spinner spinner_fabricantes, spinner_familias, spinner_cualidades, spinner_cualidades_valor;
    protected RadioButton filterPriceDate, filterPriceAsc, filterPriceDesc, filterMasVisto;
    protected RadioGroup filterStock;
    protected Menu menuBar;
    /**
     * Remembers the chosen layout so each new search rebinds the grid with the matching adapter
     * and column count.
     */
    protected boolean viewGrid = false;

    /**
     * The lint warning is suppressed because the inherited two-argument onCreate, which also takes
     * the layout, is called instead of the plain one.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState,R.layout.list_layout_scroll_offerts);

        tb = (Toolbar) findViewById(R.id.toolbar);
        egv = (GridView) findViewById(R.id.list_view_offerts);
        listTitle = (TextView) findViewById(R.id.title);
        listSubTitle = (TextView) findViewById(R.id.subtitle);
        emptyView = (LinearLayout) findViewById(R.id.empty_text); emptyNetwork = (LinearLayout) findViewById(R.id.empty_network);

        devuelveJSON = new ClaseConexion();
        resultListManufacturers = new ArrayList<>();
        resultListFamilias = new ArrayList<>();

        if (tb!= null){
            tb.setTitle(getResources().getString(R.string.visitados));
            setSupportActionBar(tb);
        }

        // put color in toolbar if margin is only
        if (sp.getBoolean("isPrefMargin", false)){

            tb.setBackgroundColor(getResources().getColor(R.color.main_orange));
        }else{
            tb.setBackgroundColor(getResources().getColor(R.color.AzulCorporativo));
        }

        // The filter dialog is built once here and reused; each time the filter menu item is
        // chosen it is only refilled and shown again.
        dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.item_filter_category);

        // Not cancelable, so the dialog closes only through the Save or Cancel buttons.
        dialog.setCancelable(false);

        // Elements of the shared filter layout that this screen does not use are hidden, while the
        // family block is shown.
        TextView tvAñadir = (TextView) dialog.findViewById(R.id.tvTextAñadir); tvAñadir.setVisibility(View.GONE);
        View view5 = dialog.findViewById(R.id.view5); view5.setVisibility(View.GONE);
        View view6 = dialog.findViewById(R.id.view6); view6.setVisibility(View.GONE);

        LinearLayout familias = (LinearLayout) dialog.findViewById(R.id.bloq_familias); familias.setVisibility(View.VISIBLE);

        this.spinner_fabricantes = ((Spinner) this.dialog.findViewById(R.id.spinner_fabricantes));
        this.spinner_familias = ((Spinner) this.dialog.findViewById(R.id.spinner_familias)); this.spinner_familias.setVisibility(View.VISIBLE);
        this.spinner_cualidades = ((Spinner) this.dialog.findViewById(R.id.spinner_cualidades)); this.spinner_cualidades.setVisibility(View.GONE);
        this.spinner_cualidades_valor = ((Spinner) this.dialog.findViewById(R.id.spinner_cualidades_valor)); this.spinner_cualidades_valor.setVisibility(View.GONE);

        this.filterPriceDate = (RadioButton) this.dialog.findViewById(R.id.filterPriceDate);
        this.filterPriceAsc = (RadioButton) this.dialog.findViewById(R.id.filterPriceAsc);
        this.filterPriceDesc = (RadioButton) this.dialog.findViewById(R.id.filterPriceDesc);
        this.filterStock = (RadioGroup) this.dialog.findViewById(R.id.filterStock);
        this.filterMasVisto = (RadioButton) this.dialog.findViewById(R.id.filterMasVisto); this.filterMasVisto.setVisibility(View.GONE);

        // Save reads the dialog into URLDecode and preferences first, because startSearchTask
        // builds the next URL from those values.
        this.dialog.findViewById(R.id.bGuardarfiltro).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ProductViewActivity.this.getFilter();
                ProductViewActivity.this.startSearchTask();
                ProductViewActivity.this.dialog.dismiss();

                // this.stock was just set by getFilter, so the message describes the filter that
                // was applied.
                if (ProductViewActivity.this.stock == true) {
                    Snackbar.make(ProductViewActivity.this.findViewById(android.R.id.content), ProductViewActivity.this.getResources().getString(R.string.msj_filtro_only_stock), Snackbar.LENGTH_LONG).show();
                }else if (ProductViewActivity.this.stock == false){
                    Snackbar.make(ProductViewActivity.this.findViewById(android.R.id.content), ProductViewActivity.this.getResources().getString(R.string.filters), Snackbar.LENGTH_LONG).show();
                }
            }
        });

        this.dialog.findViewById(R.id.bCancelar).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ProductViewActivity.this.dialog.dismiss();
            }
        });

        // Must run after the radio buttons above are looked up, because it checks them from the
        // saved preferences.
        getSettingsFiltros();

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The retry action clears the network error and repeats the same request.
        ErrorNetwork.init(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorNetwork.dismissError();
                startSearchTask();
            }
        });

        // The toggle ties the inherited drawer to this toolbar; onResume calls syncState on it.
        action = new ActionBarDrawerToggle(this,dl,tb,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        dl.addDrawerListener(action);

        // First load, using the filters restored by getSettingsFiltros.
        startSearchTask();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_general, menu);
        menu.findItem(R.id.OpcRefresh).setVisible(true);
        menu.findItem(R.id.OpcFilter).setVisible(true);
        menu.findItem(R.id.OpcSearch).setVisible(false);
        menu.findItem(R.id.OpcViewGrid).setVisible(true);

        menu.findItem(R.id.OpcRefresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Stored so onOptionsItemSelected can swap the grid and list icons; it is only set after
        // the menu has been created.
        menuBar = menu;


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            // Switching layout rebuilds the adapter over the data already loaded, with no new
            // request; the grid shows 3 columns and the list 1.
            case R.id.OpcViewGrid:

                menuBar.findItem(R.id.OpcViewList).setVisible(true);
                menuBar.findItem(R.id.OpcViewGrid).setVisible(false);
                viewGrid = true;

                ProductModuleOffertsAdapter module = new ProductModuleOffertsAdapter( this, resultProductView);
                egv.setAdapter(module);
                egv.setOnItemClickListener(this);
                egv.setNumColumns(3);

                break;

            case R.id.OpcViewList:

                menuBar.findItem(R.id.OpcViewList).setVisible(false);
                menuBar.findItem(R.id.OpcViewGrid).setVisible(true);
                viewGrid = false;

                ProductModuleOffertsRowAdapter module2 = new ProductModuleOffertsRowAdapter(this, resultProductView);
                egv.setAdapter(module2);
                egv.setOnItemClickListener(this);
                egv.setNumColumns(1);

                break;
            // Hides any earlier network error before trying again.
            case R.id.OpcRefresh:

                emptyNetwork.setVisibility(View.GONE);
                startSearchTask();

                break;

            // The spinners are refilled each time so they show the manufacturers and families from
            // the latest response.
            case R.id.OpcFilter:

                rellenaEspiners();
                dialog.show();

                break;

            default:
                return super.onOptionsItemSelected(item);
        }


        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch(parent.getId()){

            case R.id.list_view_offerts:

                // position matches resultProductView because both adapters are built from that
                // list; the product ref is opened in the detail screen.
                this.goDetailsProduct(resultProductView.get(position).getRef());

                break;
        }
    }

    public void startSearchTask()
    {

        // The token is built each time so it picks up the current URLDecode filter parameters; the
        // fourth argument is passed as the fixed value "56".
        url_codificada = GetUris.getProductLastViews("","","","56",URLDecode.getObjectParam(true));
        url_consulta = "https://shop-backend.example/webservice/wsdl.server.mobile.php/getProductsLastViews?token="+url_codificada;

        // A new task instance is needed per request, since an AsyncTask can be executed only once.
        new ProductViewActivity.Conectar().execute();
    }

    /**
     * Copies the dialog's current choices into URLDecode for the request and into preferences for
     * later sessions.
     */
    private void getFilter() {
        RadioGroup filterPrice = (RadioGroup) dialog.findViewById(R.id.filterPrice);
        RadioGroup filterStock = (RadioGroup) dialog.findViewById(R.id.filterStock);

        // Position 0 adds no manufacturer parameter. Any higher position sends the code of the
        // entry at that index, so selecting position 2 sends
        // resultListManufacturers.get(2).getCode().
        if (this.spinner_fabricantes.getSelectedItemPosition() > 0) { URLDecode.putParam("filterManufacturer", resultListManufacturers.get(this.spinner_fabricantes.getSelectedItemPosition()).getCode()); }
        if (this.spinner_familias.getSelectedItemPosition() > 0) { URLDecode.putParam("filterFamily", resultListFamilias.get(this.spinner_familias.getSelectedItemPosition()).getCode()); }

        // With no price button checked, an empty filterPrice is sent and the saved price
        // preference is left unchanged.
        switch (filterPrice.getCheckedRadioButtonId())
        {
            default:
                URLDecode.putParam("filterPrice", "");
                break;

            case R.id.filterPriceAsc:
                URLDecode.putParam("filterPrice", "ASC");
                ProductViewActivity.editor.putString("productlist.filter.price", "ASC");
                break;

            case R.id.filterPriceDesc:
                URLDecode.putParam("filterPrice", "DESC");
                ProductViewActivity.editor.putString("productlist.filter.price", "DESC");
                break;

            case R.id.filterPriceDate:
                URLDecode.putParam("filterPrice", "DATE_DESC");
                ProductViewActivity.editor.putString("productlist.filter.price", "DATE_DESC");
                break;
        }

        // The default and "all" branches both send 0. Only "only in stock" sends 1 and sets
        // this.stock.
        switch (filterStock.getCheckedRadioButtonId()) {
            default:
                URLDecode.putParam("filterStock", 0);
                editor.putInt("productlist.filter.stock", 0);
                break;

            case R.id.filterStockAll:
                this.stock = false;
                URLDecode.putParam("filterStock", 0);
                editor.putInt("productlist.filter.stock", 0);
                break;

            case R.id.filterStockOnly:
                this.stock = true;
                URLDecode.putParam("filterStock", 1);
                editor.putInt("productlist.filter.stock", 1);
                break;
        }

        // The offer filter is always reset to 0 on this screen, both in preferences and in the
        // request.
        editor.putInt("productlist.filter.ofert", 0);
        // commit writes the preferences synchronously, so they are stored before the search
        // starts.
        editor.commit();
        URLDecode.putParam("filterOfert", 0);
    }

    /**
     * Restores the dialog and URLDecode from saved preferences, or writes defaults when any of the
     * three keys is missing.
     */
    private void getSettingsFiltros()
    {//aqui saco los settings de los filtros
        // All three keys must exist. Because of that, the default arguments to getString and
        // getInt below never apply, and each check compares the stored value.
        if ((sp.contains("productlist.filter.stock")) && (sp.contains("productlist.filter.price")) && (sp.contains("productlist.filter.ofert")))
        {
            // Each if tests the stored price string on its own. A stored "ASC" checks only
            // filterPriceAsc, and "DATE_DESC" checks only filterPriceDate.
            if (sp.getString("productlist.filter.price", "TOP").equals("TOP"))
            {
                filterPriceDate.setChecked(true);
            }
            if (sp.getString("productlist.filter.price", "TOP").equals("TOP"))
            {
                filterMasVisto.setChecked(true);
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
            if (sp.getInt("productlist.filter.stock", 0) == 1) {
                filterStock.check(R.id.filterStockOnly);
            } else {
                filterStock.check(R.id.filterStockAll);
            }

            // Seeds URLDecode with the saved values so the first request in onCreate already
            // carries them.
            URLDecode.putParam("filterStock", sp.getInt("productlist.filter.stock", 0));
            URLDecode.putParam("filterPrice", sp.getString("productlist.filter.price", "DATE_DESC"));
            URLDecode.putParam("filterOfert", sp.getInt("productlist.filter.ofert", 0));
        }
        else{
            URLDecode.putParam("filterStock", 0);
            URLDecode.putParam("filterPrice", "DATE_DESC");
            URLDecode.putParam("filterOfert", 0);

            editor.putInt("productlist.filter.stock", 0);
            editor.putString("productlist.filter.price", "DATE_DESC");
            editor.putInt("productlist.filter.ofert", 0);

            editor.commit();
        }
    }

    /**
     * Fills both filter spinners with names, keeping the same order as the lists so that a spinner
     * position maps back to the matching code in getFilter.
     */
    public void rellenaEspiners()
    {
        List list = new ArrayList();

        for (int i = 0; i < resultListManufacturers.size(); i++) {
            list.add(resultListManufacturers.get(i).getName());
        }

        ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.spinner_color, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner_fabricantes.setAdapter(dataAdapter);

        List list2 = new ArrayList();

        for (int a = 0; a < resultListFamilias.size(); a++) {
            list2.add(resultListFamilias.get(a).getName());
        }

        ArrayAdapter dataAdapter2 = new ArrayAdapter(this, R.layout.spinner_color, list2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner_familias.setAdapter(dataAdapter2);

        // When a list has exactly two entries, position 1 is preselected, so saving without
        // touching that spinner applies the filter for that entry.
        if (this.resultListManufacturers.size() == 2) { this.spinner_fabricantes.setSelection(1); }
        if (this.resultListFamilias.size() == 2) { this.spinner_familias.setSelection(1); }
    }

    /**
     * ProductDetailsActivity receives the product reference under the "Code" extra.
     */
    public void goDetailsProduct(String code)
    {
        Intent intent = new Intent(this, ProductDetailsActivity.class);
        intent.putExtra("Code", code);
        startActivity(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        action.syncState();
    }

    /**
     * Back finishes this screen and opens MainActivity explicitly, instead of returning to
     * whatever screen came before.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        Intent i = new Intent(this,MainActivity.class);
        startActivity(i);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    /**
     * Runs one request off the UI thread. onPreExecute and onPostExecute run on the UI thread and
     * update the views.
     */
    class Conectar extends AsyncTask<String, String, JSONObject>{

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(ProductViewActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.setIndeterminate(false);
            // The progress dialog blocks the screen until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Returns the parsed response, or null when sendRequest returns null or throws.
         * onPostExecute treats null as a network error.
         */
        protected JSONObject doInBackground(String... args) {

            try {
                // The result is also kept in the jsonObject field, which onPostExecute reads for
                // the manufacturer and family arrays.
                jsonObject = devuelveJSON.sendRequest(url_consulta);

                if(jsonObject != null){
                    return jsonObject;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (json != null) {

                try {

                    // Products are mapped before the filter lists are read. If a later JSON key is
                    // missing, the products from this response are still kept.
                    resultProductView = Mapeos.mapProductModule(json);

                    // recojo los datos para el filtro
                    resultListFamilias.clear();
                    resultListManufacturers.clear();

                    // jsonObject is the same object passed in as json, set in doInBackground.
                    for (int i = 0; i < jsonObject.getJSONArray("Manufacturers").length(); i++) {
                        Manufacturers man = new Manufacturers();
                        man.setCode(jsonObject.getJSONArray("Manufacturers").getJSONObject(i).getString("ID"));
                        man.setName(jsonObject.getJSONArray("Manufacturers").getJSONObject(i).getString("NAME"));
                        resultListManufacturers.add(man);

                    }

                    for (int a = 0; a < jsonObject.getJSONArray("Families").length(); a++) {
                        Family fam = new Family();
                        fam.setCode(jsonObject.getJSONArray("Families").getJSONObject(a).getString("ID"));
                        fam.setName(jsonObject.getJSONArray("Families").getJSONObject(a).getString("NAME"));
                        resultListFamilias.add(fam);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A response with no products shows the empty view, and a null response shows the
                // network error view with a Snackbar.
                if (resultProductView.size() > 0) {

                    emptyView.setVisibility(View.GONE);
                    egv.setVisibility(View.VISIBLE);
                    // The subtitle shows the count, for example "12 " followed by the articles
                    // string for 12 products.
                    tb.setSubtitle(resultProductView.size() + " " + getResources().getString(R.string.articles));

                    // The adapter is rebuilt to match the layout the user last picked from the
                    // menu.
                    if (viewGrid){
                        ProductModuleOffertsAdapter module = new ProductModuleOffertsAdapter( ProductViewActivity.this, resultProductView);
                        egv.setAdapter(module);
                        egv.setOnItemClickListener(ProductViewActivity.this);
                        egv.setNumColumns(3);

                    }else{
                        ProductModuleOffertsRowAdapter module = new ProductModuleOffertsRowAdapter(ProductViewActivity.this, resultProductView);
                        egv.setAdapter(module);
                        egv.setOnItemClickListener(ProductViewActivity.this);
                        egv.setNumColumns(1);
                    }
                    // Adds one entry to codes for each product shown, each taken from
                    // ProductModuleAdapter.code.
                    for (int i= 0; i< resultProductView.size(); i++){codes.add(ProductModuleAdapter.code);}

                } else {
                    // Hides the grid so only the empty-results view is visible.
                    egv.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // A null result leaves the previous data in resultProductView, and Refresh or the
                // ErrorNetwork retry can load again.
                egv.setVisibility(View.GONE);
                emptyNetwork.setVisibility(View.VISIBLE);
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
