/*
 * Runs a keyword product search against a remote web service and shows the results. Related
 * categories appear in a three-column grid, followed by reference matches and keyword matches as
 * product modules. A key arrives either as the "key" intent extra read in onCreate or from the
 * search box through search() and newSearch(). Both paths end in startSearchTask, which launches a
 * fresh SearchTask. Filter choices are kept in two places: the static URLDecode parameter store,
 * which doInBackground turns into the request, and the shared preferences, which
 * getSettingsFiltros reads back into the filter dialog on the next start.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Adapters.SubCategoryAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Manufacturers;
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
 * Serves as the item-click listener of the category grid and the click listener of the search
 * button; the scroll callbacks required by AbsListView.OnScrollListener do nothing here.
 */
public class SearchActivity extends MenuActivity implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, View.OnClickListener {

    protected LinearLayout home_search, mod_search,emptyView,emptyNetwork;
    protected TextView listTitle,listSubTitle;
    protected Dialog dialog;
    protected JSONObject jsonObject;
    /**
     * key is the current search term; startSearchTask calls key.length(), so key must be set
     * before it runs, which is why onCreate and the refresh item check it for null first.
     * url_consulta is rebuilt by getSearchKey on the background thread just before each request.
     */
    protected String url_consulta,url_codificada, key, ccl, token;
    protected ClaseConexion claseConexion;
    protected ProgressBar loadingModule;
    protected ExpandableHeightGridView listView;
    protected RadioButton filterPriceDate, filterPriceAsc, filterPriceDesc, filterMasVisto;
    protected RadioGroup filterStock;
    protected EditText search;
    protected LinearLayout btn_search;
    protected Spinner spinner_fabricantes;
    protected LinearLayout mainLayout;
    /**
     * Replaced on each successful response; onItemClick reads it by grid position, so it must
     * match the adapter currently set on listView.
     */
    private List<SubFamily> resultCategories;
    private List<ProductModule> resultProductsRef;
    protected Spinner spinner_cualidades,spinner_familias,spinner_cualidades_valor;
    private List<ProductModule> resultProducts;
    /**
     * Created once in onCreate, then cleared and refilled from each response. rellenaEspiners adds
     * names in the same order, so spinner position i maps to entry i, which getFilter relies on to
     * find the manufacturer code.
     */
    private List<Manufacturers> resultListManufacturers;
    protected Animation fadeInAnimation;
    protected Toolbar tb;
    protected Menu menuBar;
    /**
     * Only getFilter sets this, so it stays false until the filter dialog has been saved once; it
     * picks which snackbar message follows a save.
     */
    protected boolean stock = false;
    protected ScrollView scroll;
    protected ActionBarDrawerToggle action;

    /**
     * search() calls it with text of at least three
     * characters. It replaces key, hides the category headers and grid from the last search, then
     * starts a new search.
     */
    public void newSearch(String key){

        this.key=key;

        //llamamos al error network
        ErrorNetwork.init(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorNetwork.dismissError();
                // The retry reruns the search with the key stored just above, so a failed request
                // can be repeated without retyping.
                startSearchTask();
            }
        });
        //ocultamos los textview de las cabeceras
        listTitle.setVisibility(View.GONE);
        listSubTitle.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        // The grid and headers stay hidden until onPostExecute finds at least one related
        // category.
        startSearchTask();
    }



    /**
     * The superclass's two-argument onCreate, which also takes the layout, is called instead of
     * the plain one, so lint's missing-super-call check is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After this call the views of list_layout_scroll exist; sp, editor and dl, used further
        // down, are inherited from MenuActivity.
        super.onCreate(savedInstanceState,R.layout.list_layout_scroll);

        //instanciamos los objetos
        tb = (Toolbar)findViewById(R.id.toolbar);
        scroll = (ScrollView) findViewById(R.id.scrollview);
        listTitle = (TextView)findViewById(R.id.title);
        listSubTitle = (TextView)findViewById(R.id.subtitle);
        home_search = (LinearLayout) findViewById(R.id.home_search);
        listView = (ExpandableHeightGridView)findViewById(R.id.list_view);
        emptyView = (LinearLayout)findViewById(R.id.empty_text);
        emptyNetwork = (LinearLayout)findViewById(R.id.empty_network);
        mod_search = (LinearLayout) findViewById(R.id.mod_search);
        search = (EditText) findViewById(R.id.searchText);
        btn_search = (LinearLayout) findViewById(R.id.btn_search);
        loadingModule = (ProgressBar)findViewById(R.id.loading);
        mainLayout = (LinearLayout)findViewById(R.id.mod_desctacado);

        claseConexion = new ClaseConexion();
        resultListManufacturers = new ArrayList<Manufacturers>();
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.your_fade_in_anim_short);

        //toolbar
        if (tb != null) {
            tb.setTitle("Buscador");
            setSupportActionBar(tb);
        }

        //////////////dialog/////////////////////////////
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.item_filter_category);
        dialog.setCanceledOnTouchOutside(true);

        TextView tvAñadir = (TextView) dialog.findViewById(R.id.tvTextAñadir);
        tvAñadir.setVisibility(View.GONE);
        View view5 = dialog.findViewById(R.id.view5);
        view5.setVisibility(View.GONE);
        View view6 = dialog.findViewById(R.id.view6);
        view6.setVisibility(View.GONE);

        spinner_fabricantes = (Spinner) dialog.findViewById(R.id.spinner_fabricantes);
        spinner_cualidades = (Spinner) dialog.findViewById(R.id.spinner_cualidades);
        //ocultamos cualidades y familias
        spinner_cualidades.setVisibility(View.GONE);

        spinner_familias = (Spinner) dialog.findViewById(R.id.spinner_familias);
        spinner_familias.setVisibility(View.GONE);

        spinner_cualidades_valor = (Spinner) dialog.findViewById(R.id.spinner_cualidades_valor);
        spinner_cualidades_valor.setVisibility(View.GONE);
        filterPriceDate = (RadioButton) dialog.findViewById(R.id.filterPriceDate);
        filterPriceAsc = (RadioButton) dialog.findViewById(R.id.filterPriceAsc);
        filterPriceDesc = (RadioButton) dialog.findViewById(R.id.filterPriceDesc);
        filterMasVisto = (RadioButton) dialog.findViewById(R.id.filterMasVisto);
        filterStock = (RadioGroup) dialog.findViewById(R.id.filterStock);


        // getFilter writes the new values into URLDecode and the preferences before the task
        // starts, so the request built in doInBackground already uses them.
        dialog.findViewById(R.id.bGuardarfiltro).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                getFilter();
                startSearchTask();
                dialog.dismiss();
                if(stock) {
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.msj_filtro_only_stock), Snackbar.LENGTH_LONG).show();
                }else if (!stock){
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.filters), Snackbar.LENGTH_LONG).show();
                }



            }
        });

        dialog.findViewById(R.id.bCancelar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Must run after the radio buttons above are looked up, because it checks them. It must
        // also run before any search, so URLDecode holds filter parameters for the first request.
        getSettingsFiltros();

        //recogemos los margenes
        if (sp.getBoolean( "isPrefMargin", false) == true){

            tb.setBackgroundColor(getResources().getColor(R.color.main_orange));

        }else {
            tb.setBackgroundColor(getResources().getColor(R.color.AzulCorporativo));

        }
        //mostramos el botón de volver en el actionbar
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //llamamos al error network
        ErrorNetwork.init(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorNetwork.dismissError();
                startSearchTask();
            }
        });


        //datos login
        ccl = GlobalParams.COD_USER;
        token = GlobalParams.TOKEN_USER;
        // The search starts at once only when the intent carried a "key" extra; otherwise the
        // search box stays shown, waiting for input.
        setParams();
        if (key != null) {
            startSearchTask();
        }

        //accion al realizar la busqueda mediante el teclado
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Returning true only for the search action leaves every other editor action to
                // its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    handled = true;
                }
                return handled;
            }
        });

        //mostramos el layout de buscar
        home_search.setVisibility(View.VISIBLE);
        //lanzamos el layout de buscar
        mod_search.setVisibility(View.VISIBLE);
        btn_search.setOnClickListener(this);


        // Ties the inherited drawer layout to the toolbar; onResume calls syncState so the drawer
        // indicator matches the drawer's state.
        action =new ActionBarDrawerToggle(this, dl, tb, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        dl.addDrawerListener(action);

        // Keeps the soft keyboard closed when the screen opens, even though the search box is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Reads the optional "key" extra; without it, key keeps its current value.
     */
    private void setParams(){

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null && bundle.containsKey("key")) {
           key = bundle.getString("key");
        }
    }

    /**
     * Copies the dialog's selections into URLDecode and the preferences, committing once at the
     * end. For example, choosing ascending price and stock only gives filterPrice "ASC",
     * filterStock 1, filterOfert 0 and sets stock to true. Nothing is written for manufacturer
     * position 0. With no price button checked, filterPrice is set to an empty value and the
     * stored price preference is left unchanged.
     */
    private void getFilter() {
        RadioGroup RADgrupoFiltros;
        //recogemos los filtros
        RADgrupoFiltros = (RadioGroup) dialog.findViewById(R.id.filterPrice);

        RadioGroup RADgrupoStock = (RadioGroup) dialog.findViewById(R.id.filterStock);


        //cargamos el fabricante
        if (spinner_fabricantes.getSelectedItemPosition() > 0) {
            URLDecode.putParam("filterManufacturer", resultListManufacturers.get(spinner_fabricantes.getSelectedItemPosition()).getCode());
        }

        //cargamos el orden de precio
        switch (RADgrupoFiltros.getCheckedRadioButtonId()) {
            case R.id.filterPriceDate:

                URLDecode.putParam("filterPrice", "DATE_DESC");
                editor.putString("productlist.filter.price", "DATE_DESC");
                break;
            case R.id.filterPriceAsc:
                URLDecode.putParam("filterPrice", "ASC");
                editor.putString("productlist.filter.price", "ASC");
                break;
            case R.id.filterPriceDesc:
                URLDecode.putParam("filterPrice", "DESC");
                editor.putString("productlist.filter.price", "DESC");
                break;
            case R.id.filterMasVisto:
                URLDecode.putParam("filterPrice", "TOP");
                editor.putString("productlist.filter.price", "TOP");
                break;
            default:
                URLDecode.putParam("filterPrice", "");
        }

        // With neither stock button checked, 0 is sent and stored but stock keeps its previous
        // value.
        switch (RADgrupoStock.getCheckedRadioButtonId()) {
            case R.id.filterStockOnly:
                stock = true;
                URLDecode.putParam("filterStock",1);
                editor.putInt("productlist.filter.stock", 1);
                break;
            case R.id.filterStockAll:
                stock = false;
                URLDecode.putParam("filterStock",0);
                editor.putInt("productlist.filter.stock", 0);
                break;
            default:
                URLDecode.putParam("filterStock",0);
                editor.putInt("productlist.filter.stock", 0);
        }
        // The offers filter is always sent and stored as 0 from this screen.
        URLDecode.putParam("filterOfert",0);
        editor.putInt("productlist.filter.ofert", 0);
        editor.commit();
    }


    //recuperamos los filtros guardados
    private void getSettingsFiltros() {

        // Restores the dialog only when all three keys were saved before. Because the keys exist,
        // the getString defaults below are never used, so each check matches only the stored value
        // and at most one price button ends up checked. On a first run, the else branch writes the
        // defaults DATE_DESC, 0 and 0 to both URLDecode and the preferences.
        if (sp.contains("productlist.filter.stock") && sp.contains("productlist.filter.price") && sp.contains("productlist.filter.ofert") ) {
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
            if ( sp.getInt("productlist.filter.stock",0) == 1) {
                filterStock.check(R.id.filterStockOnly);
            }else{
                filterStock.check(R.id.filterStockAll);
            }

            // Pushes the stored values into URLDecode so the first search after start uses them
            // without opening the dialog.
            URLDecode.putParam("filterStock",sp.getInt("productlist.filter.stock",0));
            URLDecode.putParam("filterPrice", sp.getString("productlist.filter.price", "DATE_DESC"));
            URLDecode.putParam("filterOfert", sp.getInt("productlist.filter.ofert", 0));
        } else {
            URLDecode.putParam("filterStock",0);
            URLDecode.putParam("filterPrice", "DATE_DESC");
            URLDecode.putParam("filterOfert", 0);
            editor.putInt("productlist.filter.stock", 0);
            editor.putString("productlist.filter.price", "DATE_DESC");
            editor.putInt("productlist.filter.ofert", 0);
            editor.commit();
        }
    }

    /**
     * Runs each time the filter item is chosen. It rebuilds the adapter from the current
     * manufacturer list, which returns the selection to position 0 unless the list has exactly two
     * entries. In that case position 1 is preselected, so getFilter, which ignores position 0,
     * sends that entry's code.
     */
    public void rellenaEspiners() {

        // spinner fabricantes
        List<String> listSpinnerFabricantes = new ArrayList<String>();

        for (int i = 0; i < resultListManufacturers.size(); i++) {
            listSpinnerFabricantes.add(resultListManufacturers.get(i).getName());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_color, listSpinnerFabricantes);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_fabricantes.setAdapter(dataAdapter);

        if (resultListManufacturers.size() == 2) {
            spinner_fabricantes.setSelection(1);
        }
    }




    /**
     * Echoes the key into the search box with the cursor at its end, hides the empty view and
     * shows the progress bar. A new SearchTask is created every time, because an AsyncTask
     * instance can run only once.
     */
    protected void startSearchTask() {
        search.setText(key);
        search.setSelection(key.length());
        emptyView.setVisibility(View.GONE);
        loadingModule.setVisibility(View.VISIBLE);
        SearchTask task = new SearchTask();
        task.execute();
    }

    /**
     * GetUris builds the encoded part from the key and the filter string; it is appended as the
     * token query parameter of the getSearch endpoint.
     */
    public void getSearchKey(String key, String filter){
        url_codificada = GetUris.getSearchKey(key,filter);
        url_consulta = "https://gestion.example/webservice/wsdl.server.mobile.php/getSearch?token="+url_codificada;
    }



    /**
     * Refresh is always shown and pinned to the bar. The filter item starts hidden, and
     * onPostExecute shows it once a response arrives. menuBar is kept for that, so it must exist
     * before a result is handled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_general, menu);

        menu.findItem(R.id.OpcRefresh).setVisible(true);
        menu.findItem(R.id.OpcFilter).setVisible(false);
        menu.findItem(R.id.OpcSearch).setVisible(false);
        menu.findItem(R.id.OpcViewGrid).setVisible(false);
        menu.findItem(R.id.OpcRefresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menuBar = menu;

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The inflater is created and mainLayout cleared before the switch, so the product modules are
     * removed whenever any menu item is chosen, including opening the filter dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        ModuleSuggestInflater modules = new ModuleSuggestInflater(this, mainLayout );
        modules.setRemoveAllViews();

        switch (item.getItemId()) {

            // Hides the network error view and repeats the last search with the same key and the
            // current filters.
            case R.id.OpcRefresh:
                emptyNetwork.setVisibility(View.GONE);
                if(key!=null) {
                    startSearchTask();
                }
                break;
            // Fills the manufacturer spinner from the last response before showing the dialog, so
            // its positions match resultListManufacturers.
            case R.id.OpcFilter:
                rellenaEspiners();
                dialog.show();

                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    /**
     * In this file only btn_search is registered with this listener; the searchText case clears
     * the box if that view is wired to it as well.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchText:
                search.setText("");
                break;
            case R.id.btn_search:
                search();
                break;
            default:
                break;
        }
    }

    /**
     * Accepts keys of three or more characters: "ab" raises the short-word alert, while "abc"
     * hides the keyboard and starts a new search.
     */
    protected void search() {

        String keySearch =search.getText().toString();
        if(keySearch.length()>2) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
            newSearch(keySearch);
        }else{
            AlertDialog.Builder builders = new AlertDialog.Builder(SearchActivity.this);
            builders.setTitle( "Aviso");
            builders.setMessage(R.string.search_palabra_demasiado_corta);
            builders.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            }).show();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * position indexes resultCategories, which was the list given to the grid's adapter in
     * onPostExecute; the tapped subfamily's code and name are passed to ProductsListActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            case R.id.list_view:
                Intent intent = new Intent(this, ProductsListActivity.class);
                intent.putExtra("FamilyCode","");
                intent.putExtra("SubfamilyCode", resultCategories.get(position).getCode());
                intent.putExtra("SubfamilyName",resultCategories.get(position).getName());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        // syncState runs before super.onResume so the drawer toggle icon reflects the drawer's
        // current state.
        action.syncState();
        super.onResume();
    }

    /**
     * Finishes this screen and opens MainActivity rather than returning to whatever lies below on
     * the back stack.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }




    /**
     * One instance runs per search: a modal progress dialog in onPreExecute, the request on a
     * worker thread, and all view updates in onPostExecute.
     */
    class SearchTask extends AsyncTask<String, String, JSONObject> {
        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user waits until the response or a failure arrives.
            pDialog = new ProgressDialog(SearchActivity.this);
            pDialog.setMessage("Buscando...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * Getting all products from url
         */

        protected JSONObject doInBackground(String... args) {
            //recogemos los parametros puestos en el filtro cargado en el objeto url_decode
            getSearchKey(key,URLDecode.getObjectParam(true));

            // Any exception, or a null response from sendRequest, makes the task return null,
            // which onPostExecute treats as a network failure.
            try {
                // getting JSON string from URL
                jsonObject = claseConexion.sendRequest(url_consulta);
                if(jsonObject!=null)
                    return jsonObject;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task
         * Updating UI
         */
        protected void onPostExecute(JSONObject json) {
            // The progress dialog is closed first, so it goes away on both success and failure.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            if(json!=null) {
                try {
                    // The search layout is hidden once any response arrives; results replace it.
                    home_search.setVisibility(View.GONE);
                    //creamos el objeto resultSearch para cargar los datos de json
                    resultCategories = Mapeos.mapProductSearch(json).getCategories();
                    // Each result list comes from its own mapProductSearch call on the same json
                    // object.
                    resultProductsRef = Mapeos.mapProductSearch(json).getProductsRef();
                    resultProducts = Mapeos.mapProductSearch(json).getProducts();
                    //hacemos visible el menú del filtro una vez que se hayan descargado los fabricantes
                    menuBar.findItem(R.id.OpcFilter).setVisible(true);

                    // Cleared before refilling so spinner positions match only this response. The
                    // loop reads the jsonObject field, which is the object doInBackground returned
                    // as json. A missing "Manufacturers" array throws JSONException, jumping to
                    // the catch and skipping the rest, including hiding the loading bar.
                    resultListManufacturers.clear();

                    for (int i = 0; i < jsonObject.getJSONArray("Manufacturers").length(); i++) {
                        Manufacturers man = new Manufacturers();

                        man.setCode(jsonObject.getJSONArray("Manufacturers").getJSONObject(i).getString("ID"));
                        man.setName(jsonObject.getJSONArray("Manufacturers").getJSONObject(i).getString("NAME"));


                        resultListManufacturers.add(man);
                    }


                    // With no categories, the headers and grid stay hidden even when products
                    // exist.
                    if (resultCategories.size() > 0) {
                        //creamos el adapter
                        SubCategoryAdapter module = new SubCategoryAdapter(SearchActivity.this, resultCategories);
                        //añadimos el adapter
                        listView.setAdapter(module);
                        listView.setExpanded(true);
                        // Three columns are used for categories; the product modules below set
                        // their own column counts.
                        listView.setNumColumns(3);
                        listView.setVisibility(View.VISIBLE);
                        //añadimos el click
                        listView.setOnItemClickListener(SearchActivity.this);
                        //set titulos
                        listTitle.setText("Categorias relacionadas...");
                        listSubTitle.setText("Categorias relacionadas con la busqueda");

                        listTitle.setVisibility(View.VISIBLE);
                        listSubTitle.setVisibility(View.VISIBLE);
                    } else {
                        listTitle.setVisibility(View.GONE);
                        listSubTitle.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                    }

                    // mainLayout is emptied before new modules are added, so results never stack
                    // across searches. The same inflater is reused: reference matches are rendered
                    // first, then its setters are called again for the keyword matches.
                    ModuleSuggestInflater modules = new ModuleSuggestInflater(SearchActivity.this, mainLayout );
                    modules.setRemoveAllViews();
                    //si hay productos referencias los cargamos
                    if (resultProductsRef.size() > 0) {
                        // set titulos
                        modules.setTitle("Referencias encontradas..");
                        modules.setSubTitle("Artículos que contienen la referencia buscada.");
                        //Color de fondo
                        modules.setListProducts(resultProductsRef);
                        modules.setBackgroundColor(getResources().getColor(R.color.main_blue_green));
                        modules.setNumColum(3);
                        modules.setAnimation(true);


                        modules.setView();

                    }

                    // si hay productos los cargamos
                    if (resultProducts.size() > 0) {

                        // The toolbar subtitle shows the keyword-match count, for example "12
                        // artículos" for twelve products; it is cleared when there are none.
                        tb.setSubtitle(resultProducts.size()+" artículos");
                        // set titulos
                        modules.setTitle("Productos encontrados...");
                        modules.setSubTitle("Por similitud de palabra clave");
                        modules.setListProducts(resultProducts);
                        modules.setNumColum(4);
                        modules.setAnimation(true);

                        modules.setView();

                    } else {
                        tb.setSubtitle(null);
                    }

                    //si no hay resultados ocultamos el filtro y avisamos
                    if(resultProducts.size() == 0 && resultProductsRef.size() == 0){

                        // With neither references nor keyword matches, the filter is hidden again
                        // and the empty view and alert are shown, even if related categories were
                        // found.
                        menuBar.findItem(R.id.OpcFilter).setVisible(false);

                        emptyView.setVisibility(View.VISIBLE);
                        AlertDialog.Builder builders = new AlertDialog.Builder(SearchActivity.this);
                        builders.setTitle( "Aviso");
                        builders.setMessage(R.string.search_no_result);
                        builders.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).show();

                    }

                    // Posted so it runs after the new views are laid out; then the loading bar is
                    // hidden and the scroll view returns to the top.
                    scroll.post(new Runnable() {
                        public void run() {
                            loadingModule.setVisibility(View.GONE);
                            scroll.scrollTo(0, 0);
                        }
                    });

                } catch (JSONException e) {
                    // On a parse error only the stack trace is printed; views already updated keep
                    // their state.
                    e.printStackTrace();
                }
            }else{
                //ocultamos menu
                menuBar.findItem(R.id.OpcFilter).setVisible(false);

                // A null result shows the network error view, whose retry button reruns
                // startSearchTask.
                emptyNetwork.setVisibility(View.VISIBLE);
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
            }
        }

        /**
         * Handles cancellation the same way as a null result: closes the dialog, shows the network
         * error view and the error snackbar.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            pDialog.dismiss();

            emptyNetwork.setVisibility(View.VISIBLE);
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
        }
    }


}
