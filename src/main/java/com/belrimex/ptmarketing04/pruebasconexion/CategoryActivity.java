/*
 * Shows product families as a three-column grid. On creation it builds the listFam query URL, then
 * an AsyncTask fetches JSON off the main thread while a non-cancelable progress dialog blocks
 * input. On success the JSON is mapped to Family objects, the toolbar subtitle shows the count and
 * a CategoryAdapter fills the grid. On a null response or a mapping error an empty-network view
 * and a Snackbar appear, and the ErrorNetwork retry listener reruns the same task. Tapping a cell
 * opens SubCategoryActivity with that family's code and name, and the toolbar colour follows the
 * isPrefMargin preference.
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

import com.belrimex.ptmarketing04.pruebasconexion.Adapters.CategoryAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Family;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ErrorNetwork;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GetUris;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.Mapeos;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends MenuActivity implements AdapterView.OnItemClickListener {

    protected Bundle datos;
    protected String url_consulta;
    protected JSONObject jsonObject;
    protected ClaseConexion claseConexion;
    /**
     * Filled only by a successful mapping in onPostExecute; onItemClick indexes it by grid
     * position, which lines up because the adapter is built from this same list.
     */
    protected List<Family> resultList;
    protected Toolbar tb;
    protected ActionBarDrawerToggle action;

    protected LinearLayout emptyView, emptyNetwork;
    protected GridView listView;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // Passes the layout to the superclass's two-argument onCreate instead of calling
        // setContentView here.
        super.onCreate(savedInstanceState, R.layout.list_layout);
        tb = (Toolbar) findViewById(R.id.toolbar);
        listView = (GridView) findViewById(R.id.list_view);
        emptyView = (LinearLayout) findViewById(R.id.empty_text);
        emptyNetwork = (LinearLayout) findViewById(R.id.empty_network);
        datos = getIntent().getExtras();
        claseConexion = new ClaseConexion();
        // getFamilias has to run before startTask, because the background request reads the
        // url_consulta that it sets.
        getFamilias();
        startTask();

        //Colores y efectos del Drawer Layout
        if (tb != null){
            tb.setTitle(getResources().getString(R.string.categories));
            setSupportActionBar(tb);
        }

        // The orange bar is used only when the stored isPrefMargin flag is true; a missing key
        // counts as false and gives the corporate blue.
        if (sp.getBoolean("isPrefMargin", false)){
            tb.setBackgroundColor(this.getResources().getColor(R.color.main_orange));
        }else{
            tb.setBackgroundColor(this.getResources().getColor(R.color.AzulCorporativo));
        }

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Retry handler for the network error view: it hides the error and starts a fresh
        // Conectar, reusing the URL already built.
        ErrorNetwork.init(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorNetwork.dismissError();
                startTask();
            }
        });

        listView.setOnItemClickListener(this);
        listView.setNumColumns(3);

        // Links the toolbar's navigation icon to the inherited drawer layout; onResume keeps its
        // indicator in step with the drawer.
        action = new ActionBarDrawerToggle(this, dl, tb, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        dl.addDrawerListener(action);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_general, menu);
        // The search item is forced visible and always shown in the bar; choosing it opens
        // SearchActivity in onOptionsItemSelected.
        MenuItem item = menu.findItem(R.id.OpcSearch).setVisible(true);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean resultado = false;
        switch (item.getItemId()) {
            case R.id.OpcSearch:
                Intent intent = new Intent(this, SearchActivity
                        .class);
                startActivity(intent);
                resultado = true;
                break;

            default:
                resultado = super.onOptionsItemSelected(item);
                break;
        }
        return resultado;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /*Pasar parametros*/
        String familyCode = resultList.get(position).getCode();
        // The family code and display name go to the next screen as the FamilyCode and FamilyName
        // extras.
        Intent intent = new Intent(this, SubCategoryActivity.class);
        intent.putExtra("FamilyCode", familyCode);
        intent.putExtra("FamilyName", resultList.get(position).getName());

        startActivity(intent);
    }

    protected void startTask() {
        Conectar task = new Conectar();
        task.execute();
    }

    public void getFamilias(){
        url_codificada = GetUris.getFamilias();
        url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/listFam/" + url_codificada;
    }

    /**
     * An AsyncTask instance can run only once, so startTask creates a new Conectar for every
     * attempt, including retries.
     */
    class Conectar extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;

        protected void onPreExecute() {
            //Inicio el cuadro de progreso de ejecucion
            pDialog = new ProgressDialog(CategoryActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected JSONObject doInBackground(String... args) {
            try {
                // Any exception or a null response ends in a null return, which onPostExecute
                // treats as a network failure.
                jsonObject = claseConexion.sendRequest(url_consulta);
                if (jsonObject != null) {
                    return jsonObject;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            // dismiss the dialog once loading finishes
            if(pDialog != null && pDialog.isShowing()){ pDialog.dismiss(); }

            /*SE VERIFICA SI SE HAN ENCONTRADO DATOS EN EL JSON*/
            if (json != null) {
                try{
                    resultList = Mapeos.mapFamilias(json);
                    // For example, 12 mapped families give a subtitle made of the total string, 12
                    // and the categories string, joined by spaces.
                    tb.setSubtitle(getResources().getString(R.string.total) + " " + resultList.size() + " " + getResources().getString(R.string.categorias));
                    CategoryAdapter adaptador = new CategoryAdapter(CategoryActivity.this, resultList);
                    listView.setAdapter(adaptador);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON that cannot be mapped shows the same network view and error Snackbar as
                    // a failed request.
                    emptyNetwork.setVisibility(View.VISIBLE);
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
                }
            } else {
                emptyNetwork.setVisibility(View.VISIBLE);
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes this screen and explicitly opens MainActivity instead of relying on the back
        // stack.
        finish();
        Intent intent = new Intent(CategoryActivity.this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Syncs the drawer toggle's icon with the drawer's current open state before the
        // superclass resumes.
        action.syncState();
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

}
