/*
 * Shows the new products fetched from the mobile web service. The user can switch between a
 * three-column grid and a one-column list, filter the results and open a product's detail screen.
 * onCreate builds a filter dialog, restores saved filter choices from preferences into both the
 * dialog and the shared URLDecode parameters, then calls startSearchTask. startSearchTask builds
 * the request URL from those parameters and runs Conectar, whose result refills the product list
 * and the manufacturer and family lists that feed the dialog's spinners. Saving the dialog writes
 * the new choices to the parameters and to preferences before searching again, so filters persist
 * between visits.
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
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.Mapeos;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.URLDecode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the product grid, so taps land in onItemClick whichever
 * adapter is set.
 */
public class ProductsNewsActivity extends MenuActivity implements AdapterView.OnItemClickListener {
    /**
     * Holds the last response from the service; Conectar's background step writes it and
     * onPostExecute reads it to map products, manufacturers and families.
     */
    protected JSONObject jsonObject;
    protected GridView listview;
    protected TextView listTitle;
    protected TextView listSubTitle;
    protected ClaseConexion devuelveJSON;
    protected Menu menuBar;
    protected Toolbar toolbar;
    protected GridView productGrid;
    protected LinearLayout emptyView;
    protected LinearLayout emptyNetwork;
    protected String userCode;
    protected String token;
    /**
     * Replaced on every startSearchTask call, where the encoded filter string from GetUris is
     * appended after the token parameter; the initial value is never requested as it stands.
     */
    protected String url_consulta = "https://gestion.example/webservice/wsdl.server.mobile.php/getProductsNews?token=";
    protected String url_codificada;
    /**
     * True means only items in stock. getFilter sets it from the stock radio group, and the save
     * button uses it to choose which Snackbar message to show. It keeps its last value when no
     * stock option is checked.
     */
    protected boolean stock = true;
    protected Dialog dialog;
    protected ActionBarDrawerToggle action;
    /**
     * False means the one-column row layout. The options menu flips it, and Conectar reads it so a
     * refresh keeps the layout the user chose.
     */
    protected boolean viewGrid=false;
    /**
     * Products from the latest successful response; positions in this list match the adapter
     * positions used by onItemClick.
     */
    protected List<ProductModule> resultProductView;

    /**
     * Filled from the response's Manufacturers array. rellenaEspiners lists these in the same
     * order, so a spinner position is also an index here; the families list works the same way.
     */
    private List<Manufacturers> resultListManufacturers;
    private List<Family> resultListFamilias;
    protected Spinner spinner_fabricantes;
    protected Spinner spinner_familias;

    protected Spinner spinner_cualidades;
    protected Spinner spinner_cualidades_valor;
    protected RadioGroup filterDias;
    protected RadioButton
            filterDias15, filterDias30, filterDias60, filterPriceDate,
            filterPriceAsc, filterPriceDesc, filterMasVisto;
    protected RadioGroup filterStock;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Delegates to the parent's two-argument onCreate with this screen's layout resource,
        // which is why the lint check for a missing super call is suppressed.
        super.onCreate(savedInstanceState,R.layout.list_layout_scroll_offerts);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        productGrid=(GridView) findViewById(R.id.list_view_offerts);
        listTitle = (TextView) this.findViewById(R.id.title);
        listSubTitle = (TextView) this.findViewById(R.id.subtitle);
        emptyView = (LinearLayout) this.findViewById(R.id.empty_text);
        emptyNetwork = (LinearLayout) this.findViewById(R.id.empty_network);

        devuelveJSON = new ClaseConexion();
        resultListManufacturers = new ArrayList<>();
        resultListFamilias = new ArrayList<>();


        // Configuramos la toolbar-----------------------------------------------------------
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.news)); // establece un titulo
            setSupportActionBar(toolbar);// añade el toolbar al actionbar
        }

        // A preference flag chooses the toolbar colour: orange when isPrefMargin is set, corporate
        // blue otherwise.
        if (sp.getBoolean("isPrefMargin", false)){
            toolbar.setBackgroundColor(getResources().getColor(R.color.main_orange));
        }else{
            toolbar.setBackgroundColor(getResources().getColor(R.color.AzulCorporativo));
        }
        // fin Configurar toolbar ------------------------------------------------------

        userCode = GlobalParams.COD_USER;
        token = GlobalParams.TOKEN_USER;

        // Creamos el dialog con los filtros-----------------------------------------------------
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.item_filter_category);
        // Not cancelable, so the dialog closes only through the save or cancel buttons.
        dialog.setCancelable(false);

        // In this dialog layout, the add text and views view5, view14 and view6 are hidden; the
        // since label, family block, day buttons and most-viewed option are shown; the quality
        // spinners are hidden.
        TextView tvAñadir = (TextView) dialog.findViewById(R.id.tvTextAñadir);
        tvAñadir.setVisibility(View.GONE);
        TextView tvNovDesde = (TextView) dialog.findViewById(R.id.tvNovDesde);
        tvNovDesde.setVisibility(View.VISIBLE);

        View view5 = dialog.findViewById(R.id.view5);
        view5.setVisibility(View.GONE);
        View view14 = dialog.findViewById(R.id.view14);
        view14.setVisibility(View.GONE);
        View view6 = dialog.findViewById(R.id.view6);
        view6.setVisibility(View.GONE);

        LinearLayout bloq_fam = (LinearLayout) dialog.findViewById(R.id.bloq_familias);
        bloq_fam.setVisibility(View.VISIBLE);
        spinner_fabricantes = (Spinner) dialog.findViewById(R.id.spinner_fabricantes);
        spinner_familias = (Spinner) dialog.findViewById(R.id.spinner_familias);
        spinner_familias.setVisibility(View.VISIBLE);
        spinner_cualidades = (Spinner) dialog.findViewById(R.id.spinner_cualidades);
        spinner_cualidades.setVisibility(View.GONE);
        spinner_cualidades_valor = (Spinner) dialog.findViewById(R.id.spinner_cualidades_valor);
        spinner_cualidades_valor.setVisibility(View.GONE);

        filterPriceDate = (RadioButton) dialog.findViewById(R.id.filterPriceDate);
        filterPriceAsc = (RadioButton) dialog.findViewById(R.id.filterPriceAsc);
        filterPriceDesc = (RadioButton) dialog.findViewById(R.id.filterPriceDesc);
        filterStock = (RadioGroup) dialog.findViewById(R.id.filterStock);
        filterDias = (RadioGroup) dialog.findViewById(R.id.filterDias);
        filterDias.setVisibility(View.VISIBLE);
        filterDias15 = (RadioButton) dialog.findViewById(R.id.filterDias15);
        filterDias15.setVisibility(View.VISIBLE);
        filterDias30 = (RadioButton) dialog.findViewById(R.id.filterDias30);
        filterDias30.setVisibility(View.VISIBLE);
        filterDias60 = (RadioButton) dialog.findViewById(R.id.filterDias60);
        filterDias60.setVisibility(View.VISIBLE);
        filterMasVisto = (RadioButton) dialog.findViewById(R.id.filterMasVisto);
        filterMasVisto.setVisibility(View.VISIBLE);


        View bGuardarFilter = dialog.findViewById(R.id.bGuardarfiltro);
        // Order matters: getFilter must store the new choices in URLDecode before startSearchTask
        // builds the URL from them. The message then reflects the stock flag that getFilter just
        // set.
        bGuardarFilter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getFilter();
                startSearchTask();
                dialog.dismiss();
                if (stock){
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.msj_filtro_only_stock), Snackbar.LENGTH_LONG).show();

                }
                else if (!stock){
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.filters), Snackbar.LENGTH_LONG).show();

                }

            }
        });
        View bCancelar = dialog.findViewById(R.id.bCancelar);
        bCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel closes the dialog without touching the parameters or preferences, so the
                // previous filters stay in effect.
                dialog.dismiss();
            }
        });
        // Fin de dialog---------------------------------------------------------------


        getSettingsFiltros();

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Creamos el pane cuando no hay conexion -------------------------------------------------
        ErrorNetwork.init(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the error pane and repeats the request with the current parameters.
                ErrorNetwork.dismissError();
                startSearchTask(); // VOlvemos a inciar la tarea para que conecte con la web service
            }
        });
        // fin pane----------------------------------------------------------------------------

        // Configuramos el navigation drawer --------------------------------------------------
        action = new ActionBarDrawerToggle(ProductsNewsActivity.this, dl, toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is kept in a field because onResume calls syncState on it; dl is the drawer
        // layout inherited from MenuActivity.
        dl.addDrawerListener(action);
        // fin navigation drawer -----------------------------------------------------------

        startSearchTask();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menuBar is kept so the grid and list items can be swapped later; search is hidden and
        // refresh is always shown in the bar.
        getMenuInflater().inflate(R.menu.main_general, menu);
        menu.findItem(R.id.OpcRefresh).setVisible(true);
        menu.findItem(R.id.OpcFilter).setVisible(true);
        menu.findItem(R.id.OpcSearch).setVisible(false);
        menu.findItem(R.id.OpcViewGrid).setVisible(true);
        menu.findItem(R.id.OpcRefresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuBar = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Switching layout rebuilds the adapter over the current resultProductView and hides
            // the chosen option while showing the other one; viewGrid records the choice for later
            // refreshes.
            case R.id.OpcViewGrid:
                menuBar.findItem(R.id.OpcViewList).setVisible(true);
                menuBar.findItem(R.id.OpcViewGrid).setVisible(false);
                viewGrid = true;
                ProductModuleOffertsAdapter productAdapter = new ProductModuleOffertsAdapter(this, resultProductView);
                productGrid.setAdapter(productAdapter);
                productGrid.setOnItemClickListener(this);
                productGrid.setNumColumns(3);
                break;
            case R.id.OpcViewList:
                menuBar.findItem(R.id.OpcViewList).setVisible(false);
                menuBar.findItem(R.id.OpcViewGrid).setVisible(true);
                viewGrid = false;
                ProductModuleOffertsRowAdapter rowAdapter = new ProductModuleOffertsRowAdapter(this, resultProductView);
                productGrid.setAdapter(rowAdapter);
                productGrid.setOnItemClickListener(this);
                productGrid.setNumColumns(1);
                break;

            // Refresh hides the no-network pane before searching again; Conectar shows it again if
            // the request fails.
            case R.id.OpcRefresh:
                emptyNetwork.setVisibility(View.GONE);
                startSearchTask();
                break;
            case R.id.OpcFilter:
                // The spinners are refilled from the lists of the last response each time the
                // dialog opens, so they reflect the latest search; before any response they are
                // empty.
                rellenaEspiners();
                dialog.show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Only taps from the product grid are handled. pos indexes resultProductView, which backs
        // both adapters, and the product's ref is sent as the detail code.
        switch (parent.getId()) {
            case R.id.list_view_offerts:
                goDetailsProduct(resultProductView.get(pos).getRef());
        }
    }

    public void startSearchTask() {
        // The parameters that the filter methods put into URLDecode are read here through
        // getObjectParam and handed to GetUris, whose result becomes the query suffix after
        // token=.
        url_codificada = GetUris.getProductNews("", "", "", "", URLDecode.getObjectParam(true));
        url_consulta = "https://gestion.example/webservice/wsdl.server.mobile.php/getProductsNews?token=" + url_codificada;
        // An AsyncTask instance can run only once, so a new Conectar is created for each search.
        new Conectar().execute();
    }

    private void getFilter() {

        // The groups are looked up again in the dialog; the local filterStock and filterDias
        // shadow the fields of the same name but find the same views by id.
        RadioGroup filterPrice = (RadioGroup) dialog.findViewById(R.id.filterPrice);
        RadioGroup filterStock = (RadioGroup) dialog.findViewById(R.id.filterStock);
        RadioGroup filterDias = (RadioGroup) dialog.findViewById(R.id.filterDias);

        // Position 0 sends no manufacturer filter. Any other position picks the code at the same
        // index of resultListManufacturers; for example, position 3 sends the code of the fourth
        // manufacturer from the last response.
        if (spinner_fabricantes.getSelectedItemPosition() > 0) {
            URLDecode.putParam("filterManufacturer", resultListManufacturers.get(spinner_fabricantes.getSelectedItemPosition()).getCode());
        }

        if (spinner_familias.getSelectedItemPosition() > 0) {
            URLDecode.putParam("filterFamily", resultListFamilias.get(spinner_familias.getSelectedItemPosition()).getCode());
        }

        // Each checked price option is sent and saved under the same key. With none checked, an
        // empty filterPrice is sent and the saved value is left unchanged.
        switch (filterPrice.getCheckedRadioButtonId()) {
            case R.id.filterMasVisto:
                URLDecode.putParam("filterPrice", "TOP");
                editor.putString("productlist.filter.price", "TOP");
                break;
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
            default:
                URLDecode.putParam("filterPrice", "");
                break;
        }

        // The stock option sets the local flag, the parameter and the preference together. With
        // none checked, 0 is sent and saved, but stock keeps its previous value.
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
            default:
                URLDecode.putParam("filterStock", 0);
                editor.putInt("productlist.filter.stock", 0);
                break;
        }

        // The day window falls back to 15 when nothing is checked, the same fallback used when
        // restoring.
        switch (filterDias.getCheckedRadioButtonId()) {
            case R.id.filterDias15:
                URLDecode.putParam("filterDias", 15);
                editor.putInt("productlist.filter.dias", 15);
                break;
            case R.id.filterDias30:
                URLDecode.putParam("filterDias", 30);
                editor.putInt("productlist.filter.dias", 30);
                break;
            case R.id.filterDias60:
                URLDecode.putParam("filterDias", 60);
                editor.putInt("productlist.filter.dias", 60);
                break;
            default:
                URLDecode.putParam("filterDias", 15);
                editor.putInt("productlist.filter.dias", 15);
                break;
        }

        // The offer filter is always reset to 0 on this screen; commit writes all preference
        // changes synchronously before the search starts.
        editor.putInt("productlist.filter.ofert", 0);
        editor.commit();
        URLDecode.putParam("filterOfert", 0);
    }

    /**
     * Runs in onCreate after the dialog views are found, since it checks radio buttons, and before
     * the first startSearchTask, so the first request already carries the saved filters. Restoring
     * needs the stock, price and offer keys; the day key is handled separately.
     */
    private void getSettingsFiltros() {
        if (sp.contains("productlist.filter.stock") &&
                sp.contains("productlist.filter.price") &&
                sp.contains("productlist.filter.ofert")) {

            // Example: a saved 30 checks the 30-day button and 60 checks the 60-day one; any other
            // value, including a missing key read as 15, checks 15. The parameter is sent only
            // when the key exists.
            int dias = sp.getInt("productlist.filter.dias", 15);
            filterDias.check(dias == 60 ? R.id.filterDias60 : dias == 30 ? R.id.filterDias30 : R.id.filterDias15);
            if (sp.contains("productlist.filter.dias")) {
                URLDecode.putParam("filterDias", dias);
            }

            // The key is known to exist, so the default passed to each getString is not used and
            // only the button matching the stored value gets checked.
            if (sp.getString("productlist.filter.price", "TOP").equals("TOP")) {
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

            // Stock 1 means only items in stock; any other stored value checks the all-items
            // button.
            if (sp.getInt("productlist.filter.stock", 0) == 1) {
                filterStock.check(R.id.filterStockOnly);
            } else {
                filterStock.check(R.id.filterStockAll);
            }

            URLDecode.putParam("filterStock", sp.getInt("productlist.filter.stock", 0));
            URLDecode.putParam("filterPrice", sp.getString("productlist.filter.price", "DATE_DESC"));
            URLDecode.putParam("filterOfert", sp.getInt("productlist.filter.ofert", 0));

        } else {
            // First visit: sends the defaults of all stock, newest first and no offer filter, and
            // saves them so the restore branch runs next time.
            URLDecode.putParam("filterStock", 0);
            URLDecode.putParam("filterPrice", "DATE_DESC");
            URLDecode.putParam("filterOfert", 0);

            editor.putInt("productlist.filter.stock", 0);
            editor.putString("productlist.filter.price","DATE_DESC");
            editor.putInt("productlist.filter.ofert", 0);
            editor.commit();
        }
    }

    /**
     * Builds both spinners from the names in the last response, in list order, so spinner
     * positions line up with the indexes getFilter reads.
     */
    public void rellenaEspiners(){
        int i;

        List<String> list = new ArrayList<String>();

        for (i = 0; i < resultListManufacturers.size(); i++) {
            list.add(resultListManufacturers.get(i).getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_color, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_fabricantes.setAdapter(adapter);

        List<String> listFamilias = new ArrayList<String>();

        for (i = 0; i < resultListFamilias.size(); i++) {
            listFamilias.add(resultListFamilias.get(i).getName());
        }

        ArrayAdapter<String> adapterFamilias = new ArrayAdapter<String>(this, R.layout.spinner_color, listFamilias);
        adapterFamilias.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_familias.setAdapter(adapterFamilias);

        // With exactly two entries, position 1 is preselected, so the only option after the first
        // is chosen automatically and getFilter sends its code.
        if (resultListManufacturers.size() == 2) {
            spinner_fabricantes.setSelection(1);
        }

        if (resultListFamilias.size() == 2) {
            spinner_familias.setSelection(1);
        }
    }

    /**
     * Starts the detail screen with the product reference in the Code extra.
     */
    public void goDetailsProduct(String ean){
        Intent list = new Intent(ProductsNewsActivity.this, ProductDetailsActivity.class);
        list.putExtra("Code",ean);
        startActivity(list);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Syncs the drawer icon with the drawer's open or closed state; action is created in
        // onCreate, which runs before onResume.
        action.syncState();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen and opens the main screen explicitly rather than returning to
        // the previous one.
        finish();
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
    }

    /**
     * Fetches the product news in the background. onPreExecute shows a blocking progress dialog,
     * doInBackground sends the request, and onPostExecute runs on the UI thread to fill the lists
     * and choose which pane to show.
     */
    class Conectar extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ProductsNewsActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Any exception during the request is printed and turned into a null result, which
         * onPostExecute treats as a network failure.
         */
        protected JSONObject doInBackground(String... args) {
            try {
                jsonObject = devuelveJSON.sendRequest(url_consulta);
                if (jsonObject != null) {
                    return jsonObject;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject jobjc) {
            if ((pDialog != null) && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (jobjc != null) {
                emptyNetwork.setVisibility(View.GONE);
                try {
                    // Products are mapped first. The manufacturer and family lists are then
                    // cleared and rebuilt so entries from an older response do not remain, with
                    // each array item supplying ID as the code and NAME as the name.
                    resultProductView = Mapeos.mapProductModule(jsonObject); //mapea los articulos encontrados.

                    resultListFamilias.clear();
                    resultListManufacturers.clear();
                    for (int i = 0; i < jsonObject.getJSONArray("Manufacturers").length(); i++) {
                        Manufacturers man=new Manufacturers();
                        man.setCode(jsonObject.getJSONArray("Manufacturers").getJSONObject(i).getString("ID"));
                        man.setName(jsonObject.getJSONArray("Manufacturers").getJSONObject(i).getString("NAME"));
                        resultListManufacturers.add(man);
                    }

                    for (int i = 0; i < jsonObject.getJSONArray("Families").length(); i++) {
                        Family fam = new Family();
                        fam.setCode(jsonObject.getJSONArray("Families").getJSONObject(i).getString("ID"));
                        fam.setName(jsonObject.getJSONArray("Families").getJSONObject(i).getString("NAME"));
                        resultListFamilias.add(fam);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Example: 12 products give the subtitle "12 " followed by the articles string,
                // and the adapter follows the current viewGrid mode.
                if (resultProductView.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    productGrid.setVisibility(View.VISIBLE);
                    toolbar.setSubtitle((resultProductView.size())+" "+getResources().getString(R.string.articulos));
                    if (viewGrid){
                        ProductModuleOffertsAdapter productAdapter = new ProductModuleOffertsAdapter(ProductsNewsActivity.this, resultProductView);
                        productGrid.setAdapter(productAdapter);
                        productGrid.setOnItemClickListener(ProductsNewsActivity.this);
                        productGrid.setNumColumns(3);
                    } else{
                        ProductModuleOffertsRowAdapter rowAdapter = new ProductModuleOffertsRowAdapter(ProductsNewsActivity.this, resultProductView);
                        productGrid.setAdapter(rowAdapter);
                        productGrid.setOnItemClickListener(ProductsNewsActivity.this);
                        productGrid.setNumColumns(1);
                    }
                } else {
                    // A successful response with no products shows the empty-result pane, which is
                    // separate from the network pane.
                    productGrid.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

            } else {
                // A null result hides the grid and shows the no-network pane along with a short
                // error message.
                productGrid.setVisibility(View.GONE);
                emptyNetwork.setVisibility(View.VISIBLE);
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
