/*
 * Shows the products on offer as a one-column list or a three-column grid, fetched as JSON from a
 * web service. Filter choices from a pop-up dialog are stored twice: as request parameters through
 * URLDecode.putParam, and through editor under "productlist.filter.*" keys so they are restored on
 * the next launch. startSearchTask builds the request URL from those parameters and runs the
 * Conectar task. Conectar fetches the JSON in the background, then fills the product list and the
 * manufacturer and family lists. The filter spinners are filled from those lists each time the
 * dialog opens. onCreate restores the saved filters before its first search, so the first request
 * already carries them.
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

import com.belrimex.ptmarketing04.pruebasconexion.Adapters.ProductModuleOffertsAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Adapters.ProductModuleOffertsRowAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Family;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Manufacturers;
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

public class ProductOffersActivity extends MenuActivity implements AdapterView.OnItemClickListener {

    /** Selecciones de filtro para un popUp */
    protected  Dialog dialog;
    protected Spinner spinner_fabricantes, spinner_familias, spinner_cualidades, spinner_cualidades_valor;
    protected RadioButton filterPriceDate,filterPriceAsc,filterPriceDesc,filterMasVisto;
    protected RadioGroup filterStock;
    /**
     * Filled from the "Manufacturers" array of the last successful response; spinner position i
     * maps to element i, which is how getFilter finds the code to send.
     */
    private List<Manufacturers> resultListManufacturers;
    /**
     * Filled from the "Families" array of the last response, index-aligned with the family spinner
     * in the same way.
     */
    private List<Family> resultListFamilias;
    protected ActionBarDrawerToggle action;

    /**
     * True when the only-in-stock filter is active; it picks which Snackbar message is shown after
     * the filter is applied.
     */
    protected boolean stock = false;
    /**
     * Remembers the layout the user picked, so each new response is shown with the same adapter
     * and column count.
     */
    protected boolean viewGrid = false;

    protected  GridView egv;
    protected String url_codificada;
    /**
     * Replaced by startSearchTask before any request is sent, so this starting value is never
     * fetched.
     */
    protected String url_consulta = "https://gestion.example/webservice/wsdl.server.mobile.php/getOrderList";
    /** Responsables de devolver informacion de JSON de la url */
    protected ClaseConexion devuelveJSON;
    protected JSONObject jsonObject;

    /** Listado de productos con tipo especificado*/
    protected List<ProductModule> resultProductView;
    protected Toolbar tb;
    protected GridView listview;
    protected TextView listTitle,listSubTitle;
    protected LinearLayout emptyView;
    protected LinearLayout emptyNetwork;

    /**
     * The inherited two-argument onCreate is called instead of the one-argument super method,
     * which is why the lint check for a missing super call is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.list_layout_scroll_offerts);

        tb = (Toolbar) findViewById(R.id.toolbar);
        egv= (GridView) findViewById(R.id.list_view_offerts);
        listTitle=(TextView)findViewById(R.id.title);
        listSubTitle=(TextView)findViewById(R.id.subtitle);
        emptyView= (LinearLayout) findViewById(R.id.empty_text);
        emptyNetwork=(LinearLayout)findViewById(R.id.empty_network);

        devuelveJSON= new ClaseConexion();
        resultListManufacturers = new ArrayList<Manufacturers>();
        resultListFamilias = new ArrayList<Family>();

        if (tb != null) {
            tb.setTitle(getResources().getString(R.string.productOfferts));
            this.setSupportActionBar(tb);
        }

        // The toolbar colour depends on the "isPrefMargin" flag in sp, falling back to the
        // corporate blue when the flag is absent.
        if (sp.getBoolean("isPrefMargin",false))
            tb.setBackgroundColor(getResources().getColor(R.color.main_orange));
        else
            tb.setBackgroundColor(getResources().getColor(R.color.AzulCorporativo));


        //pop up filtro
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.item_filter_category);
        // With cancel disabled, back presses and outside touches do not close the pop-up; only the
        // two buttons below dismiss it.
        dialog.setCancelable(false);
        /** Se oculta el campo para añadir */
        TextView tvAñadir=(TextView)dialog.findViewById(R.id.tvTextAñadir);
        tvAñadir.setVisibility(View.GONE);

        View view5=dialog.findViewById(R.id.view5);
        view5.setVisibility(View.GONE);

        View view6=dialog.findViewById(R.id.view6);
        view6.setVisibility(View.GONE);
        LinearLayout bloq_familias=(LinearLayout)dialog.findViewById(R.id.bloq_familias);
        bloq_familias.setVisibility(View.VISIBLE);

        spinner_fabricantes=(Spinner)dialog.findViewById(R.id.spinner_fabricantes);
        spinner_familias=(Spinner)dialog.findViewById(R.id.spinner_familias);
        spinner_familias.setVisibility(View.VISIBLE);
        spinner_cualidades=(Spinner)dialog.findViewById(R.id.spinner_cualidades);

        spinner_cualidades.setVisibility(View.GONE);
        spinner_cualidades_valor=(Spinner)dialog.findViewById(R.id.spinner_cualidades_valor);
        spinner_cualidades_valor.setVisibility(View.GONE);


        filterPriceDate=(RadioButton)dialog.findViewById(R.id.filterPriceDate);
        filterPriceAsc=(RadioButton)dialog.findViewById(R.id.filterPriceAsc);
        filterPriceDesc=(RadioButton)dialog.findViewById(R.id.filterPriceDesc);
        filterStock=(RadioGroup)dialog.findViewById(R.id.filterStock);

        filterMasVisto=(RadioButton)dialog.findViewById(R.id.filterMasVisto);
        filterMasVisto.setVisibility(View.VISIBLE);


        View btnCancel=dialog.findViewById(R.id.bCancelar);
        View btnSendData=dialog.findViewById(R.id.bGuardarfiltro);
        // Order matters here: getFilter writes the parameters and the stock flag before
        // startSearchTask builds the URL, and the Snackbar text reads the stock flag just set.
        btnSendData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFilter();
                startSearchTask();
                dialog.dismiss();
                if (stock) {
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.msj_filtro_only_stock), Snackbar.LENGTH_LONG).show();
                } else if(!stock){
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.filters), Snackbar.LENGTH_LONG).show();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Must run before the first startSearchTask so the saved filters are already in URLDecode
        // and the radio buttons show them.
        getSettingsFiltros();

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the network error view's action is tapped, the error is hidden and the same search
        // is retried.
        ErrorNetwork.init(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorNetwork.dismissError();
                startSearchTask();
            }
        });

        // The toggle links the toolbar's navigation button to the drawer held in dl; registering
        // it as a drawer listener keeps its icon in step with the drawer.
        action = new ActionBarDrawerToggle(this, dl, tb, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        dl.addDrawerListener(action);

        startSearchTask();
    }

    protected Menu menuBar;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_general, menu);
        menu.findItem(R.id.OpcRefresh).setVisible(true);
        menu.findItem(R.id.OpcFilter).setVisible(true);
        menu.findItem(R.id.OpcSearch).setVisible(false);
        menu.findItem(R.id.OpcViewGrid).setVisible(true);
        menu.findItem(R.id.OpcRefresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuBar=menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = true;
        // Switching layout rebuilds the adapter over the current resultProductView instead of
        // fetching again: grid uses three columns, list one. Filter refills the spinners from the
        // last response before showing the dialog, so they are empty until a load has succeeded.
        switch (item.getItemId()) {
            case R.id.OpcViewGrid:
                menuBar.findItem(R.id.OpcViewList).setVisible(true);menuBar.findItem(R.id.OpcViewGrid).setVisible(false);
                viewGrid = true;
                ProductModuleOffertsAdapter eflga=new ProductModuleOffertsAdapter(this,resultProductView);
                egv.setAdapter(eflga);
                egv.setOnItemClickListener(this);
                egv.setNumColumns(3);
                break;
            case R.id.OpcViewList:
                menuBar.findItem(R.id.OpcViewList).setVisible(false);menuBar.findItem(R.id.OpcViewGrid).setVisible(true);
                viewGrid = false;
                ProductModuleOffertsRowAdapter eflg=new ProductModuleOffertsRowAdapter(this,resultProductView);
                egv.setAdapter(eflg);
                egv.setOnItemClickListener(this);
                egv.setNumColumns(1);
                break;
            case R.id.OpcRefresh:
                emptyNetwork.setVisibility(View.GONE);
                startSearchTask();
                break;
            case R.id.OpcFilter:
                rellenaEspiners();
                dialog.show();
                break;
            default:
                value = super.onOptionsItemSelected(item);
                break;
        }
        return value;
    }


    /** Metodo para el lanzamiento de accion desde el onItemClick
     * @param parent contenedor de los items del listview
     * @param view item seleccionado
     * @param position posicion del objeto seleccionado dentro del adapter
     * @param id identificador del item
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks from the offers grid open a product; the position is used directly as an
        // index into resultProductView, which both adapters are built from.
        switch (parent.getId()) {
            case R.id.list_view_offerts:
                goDetailsProduct(resultProductView.get(position).getRef());
                break;
            default:

                break;

        }
    }

    /** Inicamos la clase de conexion para obtener el JSON
     * Pasamos los parametros oportunos para obtener el JSON completo
     */
    public void startSearchTask(){

        // The first four arguments are passed empty; the filter values reach the request only
        // through URLDecode, as set earlier by getFilter or getSettingsFiltros.
        url_codificada=GetUris.getProductOffert("", "", "", "", URLDecode.getObjectParam(true));
        // The encoded parameters travel as the "token" query value on the getProductsOffert
        // endpoint.
        url_consulta="https://gestion.example/webservice/wsdl.server.mobile.php/getProductsOffert"+"?token="+ url_codificada;
        // A new task instance is created on every call, since an AsyncTask can run only once.
        new Conectar ().execute();
    }
    /**
     * Obtenemos valor de los campos
     */
    private void getFilter() {
        RadioGroup rbPrice = (RadioGroup) dialog.findViewById(R.id.filterPrice);//rb,tipo de orden del filtro precio
        RadioGroup filtro_stock = (RadioGroup) dialog.findViewById(R.id.filterStock);//rb,filtro de stock

        // Position 0 is never sent as a filter: no filterManufacturer or filterFamily parameter is
        // written unless a later entry is chosen. For example, with two manufacturers loaded,
        // choosing position 1 sends the code of element 1.
        if (spinner_fabricantes.getSelectedItemPosition() > 0) {
            URLDecode.putParam("filterManufacturer", resultListManufacturers.get(spinner_fabricantes.getSelectedItemPosition()).getCode());
        }
        if (spinner_familias.getSelectedItemPosition() > 0) {
            URLDecode.putParam("filterFamily", resultListFamilias.get(spinner_familias.getSelectedItemPosition()).getCode());
        }
        // Each price order is written both as a request parameter and to editor. When no button is
        // checked, an empty filterPrice is sent but nothing is saved.
        switch (rbPrice.getCheckedRadioButtonId()) {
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
            case R.id.filterMasVisto:
                URLDecode.putParam("filterPrice", "TOP");
                editor.putString("productlist.filter.price", "TOP");
                break;
            default:
                URLDecode.putParam("filterPrice", "");
                break;
        }
        // An unchecked stock group is treated like "all" (0). Choosing only-in-stock writes 1 and
        // sets stock to true, which selects the stock-only Snackbar message.
        switch (filtro_stock.getCheckedRadioButtonId()) {
            case R.id.filterStockAll:
                URLDecode.putParam("filterStock",0);
                editor.putInt("productlist.filter.stock",0);
                stock=false;
                break;
            case R.id.filterStockOnly:
                URLDecode.putParam("filterStock", 1);
                editor.putInt("productlist.filter.stock", 1);
                stock=true;
                break;
            default:
                URLDecode.putParam("filterStock", 0);
                editor.putInt("productlist.filter.stock", 0);
                stock=false;
                break;
        }

        // The offer filter is always reset to 0. The commit writes the price and stock values
        // saved above along with it.
        editor.putInt("productlist.filter.ofert", 0);
        editor.commit();
        URLDecode.putParam("filterOfert", 0);
    }

    /**
     * Recuperamos los valores configurados en el pop up filtro cargado en memoria
     * Si no existieran estaria como parametros por defecto los datos
     */
    private void getSettingsFiltros(){


        // Saved values are used only when all three keys exist; otherwise the defaults (all stock,
        // DATE_DESC, offer 0) are both sent and saved, so the next launch takes this branch.
        if( sp.contains("productlist.filter.stock") && sp.contains("productlist.filter.price") && sp.contains("productlist.filter.ofert")){

            // Because the key exists, the fallback values in these calls are never used. Only the
            // stored string decides which button is checked; for example, a stored "ASC" checks
            // only filterPriceAsc.
            if(sp.getString("productlist.filter.price","TOP").equals("TOP") )
            {   filterMasVisto.setChecked(true);}

            if(sp.getString("productlist.filter.price","ASC").equals("ASC") )
            {   filterPriceAsc.setChecked(true);}

            if(sp.getString("productlist.filter.price","DESC").equals("DESC") )
            {   filterPriceDesc.setChecked(true);}

            if(sp.getString("productlist.filter.price","DATE_DESC").equals("DATE_DESC"))//orden por defecto
            {   filterPriceDate.setChecked(true);}

            // A stored 1 restores the only-in-stock choice; any other value restores "all".
            if(sp.getInt("productlist.filter.stock",0)==1){
                filterStock.check(R.id.filterStockOnly);
                stock=true;
            }else{
                filterStock.check(R.id.filterStockAll);
                stock=false;
            }


            // The saved values are copied into the request parameters so the first search in
            // onCreate applies them without the dialog being opened.
            URLDecode.putParam("filterStock",sp.getInt("productlist.filter.stock",0));
            URLDecode.putParam("filterPrice",sp.getString("productlist.filter.price","DATE_DESC"));
            URLDecode.putParam("filterOfert",sp.getInt("productlist.filter.ofert",0));

        }else{

            URLDecode.putParam("filterStock",0);
            URLDecode.putParam("filterPrice","DATE_DESC");
            URLDecode.putParam("filterOfert",0);

            editor.putInt("productlist.filter.stock",0);
            editor.putString("productlist.filter.price","DATE_DESC");
            editor.putInt("productlist.filter.ofert",0);
            editor.commit();

        }
    }

    /**
     * The spinners are refilled from the lists of the last response each time the filter dialog
     * opens. Spinner indices match list indices, which getFilter relies on.
     */
    public void rellenaEspiners(){

        List<String> lFabricantes = new ArrayList<String>();
        for (int i = 0; i < resultListManufacturers.size(); i++) {
            lFabricantes.add(resultListManufacturers.get(i).getName());
        }
        ArrayAdapter<String> adapterFabricantes = new ArrayAdapter<String>(this, R.layout.spinner_color, lFabricantes);
        adapterFabricantes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_fabricantes.setAdapter(adapterFabricantes);

        List<String> lFamilias = new ArrayList<String>();
        for (int i = 0; i < resultListFamilias.size(); i++) {
            lFamilias.add(resultListFamilias.get(i).getName());
        }
        ArrayAdapter<String> adapterFamilias = new ArrayAdapter<String>(this, R.layout.spinner_color, lFamilias);
        adapterFamilias.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_familias.setAdapter(adapterFamilias);

        // With exactly two entries, position 1 is preselected; since getFilter ignores position 0,
        // accepting the dialog then filters by the second entry.
        if (resultListManufacturers.size() == 2 ){spinner_fabricantes.setSelection(1);}
        if (resultListFamilias.size() == 2 ){spinner_familias.setSelection(1);}
    }


    /**
     * The product reference goes to the details screen under the "Code" extra.
     */
    public void goDetailsProduct(String productKey){
        Intent intent=new Intent(ProductOffersActivity.this, ProductDetailsActivity.class);
        intent.putExtra("Code",productKey);
        startActivity(intent);
    }

    /**
     * Fetches the offers JSON off the UI thread and updates the views on the UI thread; a null
     * result stands for any failure.
     */
    class Conectar extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be cancelled, so the screen is blocked until
            // onPostExecute dismisses it.
            pDialog = new ProgressDialog(ProductOffersActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {

                // The response is also kept in the jsonObject field, which onPostExecute reads; it
                // is the same object as the json argument there.
                jsonObject =  devuelveJSON.sendRequest(url_consulta);

                if(jsonObject !=null){
                    return jsonObject;
                } else{
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return  null;}
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            // Dismissed before any branch, so the spinner is closed on success and on failure
            // alike.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            if(json!=null){
                emptyNetwork.setVisibility(View.GONE);

                try {
                    resultProductView = Mapeos.mapProductModule(jsonObject);
                    // Both lists are cleared before being refilled so repeated loads do not pile
                    // up duplicate entries that would misalign the spinner indices.
                    resultListFamilias.clear();
                    resultListManufacturers.clear();

                    // Each array element needs "ID" and "NAME" strings. A missing key throws
                    // JSONException, stops the loop and leaves the lists partly filled.
                    for (int i = 0; i < jsonObject.getJSONArray("Manufacturers").length(); i++) {
                        Manufacturers m = new Manufacturers();
                        m.setCode(jsonObject.getJSONArray("Manufacturers").getJSONObject(i).getString("ID"));
                        m.setName(jsonObject.getJSONArray("Manufacturers").getJSONObject(i).getString("NAME"));
                        resultListManufacturers.add(m);
                    }

                    for (int i = 0; i < jsonObject.getJSONArray("Families").length(); i++) {
                        Family f = new Family();
                        f.setCode(jsonObject.getJSONArray("Families").getJSONObject(i).getString("ID"));
                        f.setName(jsonObject.getJSONArray("Families").getJSONObject(i).getString("NAME"));
                        resultListFamilias.add(f);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty result shows the empty view instead of the grid. A non-empty one sets
                // the toolbar subtitle to the count plus a label, e.g. 12 products gives "12 "
                // followed by the articulos string.
                if(resultProductView.size()>0){
                    emptyView.setVisibility(View.GONE);
                    egv.setVisibility(View.VISIBLE);
                    tb.setSubtitle(resultProductView.size()+" "+getResources().getString(R.string.articulos));
                    // The adapter and column count follow viewGrid, so a refresh keeps the layout
                    // the user last picked.
                    if (viewGrid){
                        ProductModuleOffertsAdapter elgOfert=new ProductModuleOffertsAdapter(ProductOffersActivity.this, resultProductView);
                        egv.setAdapter(elgOfert);
                        egv.setOnItemClickListener(ProductOffersActivity.this);
                        egv.setNumColumns(3);
                    }else{
                        ProductModuleOffertsRowAdapter elgOffertO=new ProductModuleOffertsRowAdapter(ProductOffersActivity.this, resultProductView);
                        egv.setAdapter(elgOffertO);
                        egv.setOnItemClickListener(ProductOffersActivity.this);
                        egv.setNumColumns(1);
                    }
                }else{
                    egv.setVisibility(View.GONE);
                    emptyView.setVisibility(LinearLayout.VISIBLE);
                }
            }else{
                // On failure the grid is hidden and the network error view is shown; the refresh
                // action hides that view again before retrying.
                egv.setVisibility(View.GONE);
                emptyNetwork.setVisibility(LinearLayout.VISIBLE);
               Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // The toggle's icon is resynchronised with the drawer each time the activity returns to
        // the foreground.
        action.syncState();
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // Back closes this screen and explicitly starts MainActivity, so the user always lands
        // there, whatever screen was open before.
        finish();
        Intent i = new Intent(ProductOffersActivity.this, MainActivity.class);
        startActivity(i);
    }
}
