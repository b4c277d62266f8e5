/*
 * Runs a three-page flow for editing an order loaded from the mobile web service: page 1 chooses
 * local pickup with a warehouse or delivery to a place, page 2 lists carrier services cheapest
 * first, and page 3 sets payment, comments and confirmation. Every network call is a nested
 * AsyncTask that reads the shared url_consulta field, so each caller builds url_codificada and
 * url_consulta and only then starts the task. A save goes through UpdateOrderTask, which may chain
 * to ConfirmOrderTask and, when each step gets a response, ends in GetOrderTask. That reload
 * replaces order and redraws the page that PAG names, then the summary bar. PAG is the only page
 * state, and the Prev, Next and Finish menu items are shown or hidden to match it.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Adapters.DelegationListAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Adapters.OrderDeliveryPlaceGpAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Adapters.OrderPaymentAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Delegation;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Order;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Transport;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.AuthentificatorMasterKey;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ExpandableHeightGridView;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GetUris;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.Mapeos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses sp, dl and a two-argument onCreate that are not declared here, so they come from
 * MenuActivity.
 */
public class OrderEditDataActivity extends MenuActivity{
    protected Toolbar tb;
    protected Menu menuBar;

    /**
     * One connection object serves every task; each doInBackground sends url_consulta through it.
     */
    protected ClaseConexion devuelveJSON;
    /**
     * Each task's background thread writes the latest response here, but every onPostExecute works
     * on the value passed to it.
     */
    protected JSONObject jsonObject;

    /**
     * Integer result of the last add-delivery-place request, read by AddDelegationTask: 1 is
     * success, while 0, 2 and other values each show a different snackbar.
     */
    protected int resultadoDelegacion;

    protected GridView gv;

    //Declaramos todos los elementos necesarios para el pedido
    protected String pedido;
    /**
     * Holds what Mapeos.mapOrder returns for the requested order; only its first element is used,
     * as order.
     */
    protected List<Order> pedidos;
    /**
     * Working copy changed by the UI and sent field by field in every setUpdateOrder call. It is
     * null until the first load, so the menu handler and onClick ignore input until then. Each
     * successful reload replaces this object.
     */
    protected Order order;
    protected AuthentificatorMasterKey masterKey;

    //Declaramos todos los elementos que pertenecerán a PAG1.
    protected RadioButton order_radio_almacen_central, order_radio_almacen_granada;
    protected CheckBox order_chkBox_env_ccl, order_chkBox_local, order_chkBox_srv_parcial;
    protected TextView order_delegacion_denominacion, order_delegacion_direccion, order_delegacion_city, order_delegacion_phone, order_delegacion_email;
    protected LinearLayout btn_order_list_delegation, btn_order_new_delegation, order_module_almacen;

    //Declaramos las variables necesarias para la PAG 3
    protected TextView order_resumen_total, order_resumen_subtotal, order_resumen_portes, order_resumen_gastos_financieros, order_resumen_impuestos;
    /**
     * Grids for payment options and carrier services; setExpanded(true) is called again after each
     * new adapter.
     */
    protected ExpandableHeightGridView list_payment, list_transport_service;
    protected EditText order_edit_obs_comercial;

    protected CheckBox order_chkBox_confirm;

    //Declaramos las variables necesarias para el resto de vistas
    protected LinearLayout bloq_poblaciones;
    /**
     * These views live inside the new-place dialog and are kept in fields because CitiesTask fills
     * them after the postal-code lookup.
     */
    protected Spinner spinner_poblacion, spinner_provincia;
    /**
     * Only one page block is visible at a time, and PAG records which one.
     */
    protected LinearLayout bloq_pag_1, bloq_pag_2, bloq_pag_3;

    //Declaramos todos los elementos necesarios para la lista de delegaciones
    protected List<Delegation> delegaciones;
    /**
     * Kept in a field so AddDelegationTask can close the new-place form once the server accepts
     * it.
     */
    protected Dialog myDialog;

    //Declaramos todos los elementos necesarios para la lista de transportistas
    protected List<Transport> transportes;

    //Declaramos todos los elementos necesarios para la barra del Drawer
    protected ActionBarDrawerToggle action;

    //Parametros otros
    protected String url_codificada;
    /**
     * Endpoint of the next request. Each task reads it in doInBackground, so it must be set just
     * before execute; onCreate replaces this initial value before any task runs.
     */
    protected String url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/getDelegations";

    /**
     * Current step: 1 to 3 are the visible pages, 4 means the finishing save was made, and 5
     * leaves for the order list. GetOrderTask switches on it after each reload.
     */
    protected int PAG = 1;

    /**
     * The lint check for a missing super call is suppressed because the super call used is the
     * two-argument overload that also receives the layout.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState, R.layout.layout_order_finish);

        tb=(Toolbar) findViewById(R.id.toolbar);

        gv = (GridView) findViewById(R.id.gv);

        order_chkBox_env_ccl = (CheckBox) findViewById(R.id.order_chkBox_env_ccl);
        order_chkBox_local = (CheckBox) findViewById(R.id.order_chkBox_local);
        order_chkBox_srv_parcial = (CheckBox) findViewById(R.id.order_chkBox_srv_parcial);
        order_chkBox_confirm = (CheckBox) findViewById(R.id.order_chkBox_confirm);

        btn_order_list_delegation = (LinearLayout) findViewById(R.id.btn_order_list_delegation);
        btn_order_new_delegation = (LinearLayout) findViewById(R.id.btn_order_new_delegation);

        order_radio_almacen_central = (RadioButton) findViewById(R.id.order_radio_almacen_central);
        order_radio_almacen_granada = (RadioButton) findViewById(R.id.order_radio_almacen_granada);
        order_module_almacen = (LinearLayout) findViewById(R.id.order_module_almacen);

        order_delegacion_denominacion = (TextView) findViewById(R.id.order_delegacion_denominacion);
        order_delegacion_direccion = (TextView) findViewById(R.id.order_delegacion_direccion);
        order_delegacion_city = (TextView) findViewById(R.id.order_delegacion_city);
        order_delegacion_phone = (TextView) findViewById(R.id.order_delegacion_phone);
        order_delegacion_email = (TextView) findViewById(R.id.order_delegacion_email);

        order_resumen_total = (TextView) findViewById(R.id.order_resumen_total);
        order_resumen_subtotal = (TextView) findViewById(R.id.order_resumen_subtotal);
        order_resumen_portes = (TextView) findViewById(R.id.order_resumen_portes);
        order_resumen_gastos_financieros = (TextView) findViewById(R.id.order_resumen_gastos_financieros);
        order_resumen_impuestos = (TextView) findViewById(R.id.order_resumen_impuestos);

        list_payment = (ExpandableHeightGridView) findViewById(R.id.list_payment);
        order_edit_obs_comercial = (EditText) findViewById(R.id.order_edit_obs_comercial);

        bloq_pag_3 = (LinearLayout) findViewById(R.id.bloq_pag_3);
        bloq_pag_2 = (LinearLayout) findViewById(R.id.bloq_pag_2);
        bloq_pag_1 = (LinearLayout) findViewById(R.id.bloq_pag_1);
        list_transport_service = (ExpandableHeightGridView) findViewById(R.id.list_transport_service);

        masterKey = new AuthentificatorMasterKey(this);
        //Recogemos el pedido recibido en el intent.
        Bundle extras = getIntent().getExtras();
        // Without extras, pedido stays null and is used as null in the order URL and the title.
        if (extras != null) {
            pedido = extras.getString("order");
        }

        //Hacemos la llamada para recoger el pedido especificado.
        url_codificada = GetUris.getActualOrder(GlobalParams.COD_USER,GlobalParams.TOKEN_USER,pedido,GlobalParams.APP_VERSION_NUMBER);
        devuelveJSON = new ClaseConexion();
        url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/getOrderList" +url_codificada;
        // The pages are filled only when this load finishes. PAG is still 1 then, so page 1 is
        // drawn first.
        new GetOrderTask().execute();

        //Titulo de la barra superior.
        if(tb!=null){
            tb.setTitle(getResources().getString(R.string.order)+" "+pedido);
            setSupportActionBar(tb);
        }

        // The toolbar colour follows the isPrefMargin flag in the inherited preferences sp.
        if(sp.getBoolean("isPrefMargin",false)){
            tb.setBackgroundColor(getResources().getColor(R.color.main_orange));
        }
        else{
            tb.setBackgroundColor(getResources().getColor(R.color.AzulCorporativo));
        }

        //Cambiamos el tipo de display
        this.getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Connects the drawer dl to the toolbar; onResume later syncs its indicator.
        action = new ActionBarDrawerToggle(this, dl,tb,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        dl.addDrawerListener(action);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case android.R.id.home:
                // Leaving asks for confirmation, and only the positive button finishes. No save is
                // started here.
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderEditDataActivity.this);
                builder.setMessage(getResources().getString(R.string.exitOrder)+" "+pedido+"?")
                        .setPositiveButton(getResources().getString(R.string.acept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.create();
                builder.show();
                break;
            //Opciones de la barra
            case R.id.OpcPrev:
                // The page options do nothing until GetOrderTask has loaded an order.
                if(order!=null) check_prev_pag();
                break;
            case R.id.OpcNext:
                if(order!=null) check_next_pag();
                break;
            case R.id.OpcFinish:
                if(order!=null) update_finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    //Mostramos el menu de la barra superior
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.main_order_finish_next, menu);
        // Kept so the page methods can show and hide the Prev, Next and Finish items.
        menuBar= menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Writes the current order's totals into the summary bar, each followed by a euro sign. For
     * carriage, a non-local order (get_local() 0) shows cost, carrier name and service on three
     * lines, and a local one shows cost and the local-order text. GetOrderTask calls this after
     * every successful load.
     */
    public void setResumenBar(){
        order_resumen_total.setText(order.get_total()+"€");
        order_resumen_subtotal.setText(order.get_neto()+"€");

        if(order.get_local()==0){
            order_resumen_portes.setText(order.get_coste_trs()+"€\n"+order.get_trs_deno()+"\n("+order.get_nombre_servicio()+")");
        }else{
            order_resumen_portes.setText(order.get_coste_trs()+"€\n"+getResources().getString(R.string.localOrderText));
        }

        order_resumen_gastos_financieros.setText(order.get_gastos()+"€");
        order_resumen_impuestos.setText(order.get_impuestos()+"€");

    }

    /**
     * Stores the chosen carrier and service and saves the order at once. A carrier code of "0"
     * clears both to empty strings, whatever service was passed. The save ends in a reload, which
     * redraws the current page and the summary with the new carriage cost.
     */
    public void setTransServ(String transportista, String servicio){
        if(transportista.equals("0")){
            order.set_cod_trs("");
            order.set_servicio("");
        }else{
            order.set_cod_trs(transportista);
            order.set_servicio(servicio);
        }

        url_codificada = GetUris.setUpdateOrder(order.getOrder(),order.get_delegacion(),order.get_fp(),order.get_cod_trs(),order.get_servicio(), order.get_fecha_s(), order.get_servir_p(),order.get_nota_cliente(), order.get_env_ccl(), order.get_obs_trs(), order.get_cod_ped_o(), order.get_local(), order.get_cod_alm());
        // The update endpoint takes the encoded parameters after token=, while the get requests
        // append url_codificada directly.
        url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/setUpdateOrder?token=" +url_codificada;
        new UpdateOrderTask().execute();
    }

    /**
     * Stores the payment code and its title, then saves. Like every save, it ends in a reload that
     * rebuilds the summary bar.
     */
    public void setFormaPago(String fp, String titulo){
        order.set_fp(fp);
        order.set_fpago(titulo);
        url_codificada = GetUris.setUpdateOrder(order.getOrder(),order.get_delegacion(),order.get_fp(),order.get_cod_trs(),order.get_servicio(), order.get_fecha_s(), order.get_servir_p(),order.get_nota_cliente(), order.get_env_ccl(), order.get_obs_trs(), order.get_cod_ped_o(), order.get_local(), order.get_cod_alm());
        url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/setUpdateOrder?token=" +url_codificada;
        new UpdateOrderTask().execute();

    }

    /**
     * Steps back one page without saving. Page 2 returns to page 1 through update_pag1, which also
     * resets PAG and the menu. From page 3 a ticked local box leads to page 1, because local
     * orders skip the carrier page, and otherwise to page 2. Page 1 has no case, so nothing
     * happens there.
     */
    public void check_prev_pag(){
        switch(PAG){
            case 2:
                //Cambiamos de PAG2 -> PAG1
                bloq_pag_2.setVisibility(View.GONE);
                bloq_pag_1.setVisibility(View.VISIBLE);
                update_pag1();
            break;

            case 3:
                //Cambiamos de PAG3 -> PAG1 o PAG2
                if(order_chkBox_local.isChecked()){
                    PAG=1;
                    bloq_pag_1.setVisibility(View.VISIBLE);
                }else{
                    PAG=2;
                    bloq_pag_2.setVisibility(View.VISIBLE);
                }
                bloq_pag_3.setVisibility(View.GONE);

                //Modificamos la pag de las opciones del actionbar
                menuBar.findItem(R.id.OpcNext).setEnabled(true);
                menuBar.findItem(R.id.OpcNext).setVisible(true);
                menuBar.findItem(R.id.OpcFinish).setVisible(false);
            break;
        }
    }

    /**
     * Steps forward. From page 1 a local order jumps straight to page 3 after a save, while a
     * delivered order goes to page 2 and requests carrier options. From page 2 the order is saved
     * and page 3 is shown. Other pages have no case.
     */
    public void check_next_pag(){
        switch(PAG){
            case 1:
                if(order_chkBox_local.isChecked()){
                    // A local order is not also sent to a delivery place, so a ticked env_ccl is
                    // cleared together with the place before the save.
                    if(order_chkBox_env_ccl.isChecked()){
                        order_chkBox_env_ccl.setChecked(false);
                        order.set_env_ccl(0);
                        order.set_delegacion("");
                    }
                    //Cambiamos de PAG1 -> PAG3
                    PAG=3;

                    // PAG is already 3, so the reload that follows this save redraws page 3
                    // through update_pag3.
                    url_codificada = GetUris.setUpdateOrder(order.getOrder(),order.get_delegacion(),order.get_fp(),order.get_cod_trs(),order.get_servicio(), order.get_fecha_s(), order.get_servir_p(),order.get_nota_cliente(), order.get_env_ccl(), order.get_obs_trs(), order.get_cod_ped_o(), order.get_local(), order.get_cod_alm());
                    url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/setUpdateOrder?token=" +url_codificada;
                    new UpdateOrderTask().execute();

                    // Draws page 3 at once from the order in memory; the reload draws it again
                    // with the server's values.
                    update_pag3();
                    bloq_pag_1.setVisibility(View.GONE);
                    bloq_pag_3.setVisibility(View.VISIBLE);
                }else{
                    // A ticked box sets env_ccl to 1, while an unticked one leaves the stored
                    // value as it was.
                    if(order_chkBox_env_ccl.isChecked()){
                        order.set_env_ccl(1);
                    }

                    // These values are not saved here; they reach the server with the next save,
                    // such as the one made when leaving page 2.
                    order.set_local(0);
                    //Cambiamos de PAG1 -> PAG2
                    PAG=2;
                    bloq_pag_1.setVisibility(View.GONE);
                    bloq_pag_2.setVisibility(View.VISIBLE);

                    //Consultamos las opciones de transporte y servicio
                    url_codificada = GetUris.getDeliveryCostGp(order.getOrder());
                    url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/getOrderDeliveryCostGp" +url_codificada;
                    new TransportServicesTask().execute();
                }
                //Mostramos la opcion de la barra
                menuBar.findItem(R.id.OpcPrev).setEnabled(true);
                menuBar.findItem(R.id.OpcPrev).setVisible(true);
                menuBar.findItem(R.id.OpcFinish).setVisible(false);
                break;

            case 2:
                //Cambiamos de PAG2 -> PAG3
                url_codificada = GetUris.setUpdateOrder(order.getOrder(),order.get_delegacion(),order.get_fp(),order.get_cod_trs(),order.get_servicio(), order.get_fecha_s(), order.get_servir_p(),order.get_nota_cliente(), order.get_env_ccl(), order.get_obs_trs(), order.get_cod_ped_o(), order.get_local(), order.get_cod_alm());
                url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/setUpdateOrder?token=" +url_codificada;
                new UpdateOrderTask().execute();
                bloq_pag_2.setVisibility(View.GONE);
                bloq_pag_3.setVisibility(View.VISIBLE);
                PAG=3;
                break;
        }
    }

    /**
     * Redraws page 1 from order and resets PAG to 1. The local widgets are changed only when
     * get_local() is 1; otherwise they keep their current state.
     */
    public void update_pag1(){
        PAG=1;

        //Mostramos los datos guardados en memoria de la orden.
        if(order.get_local()==1){
            order_chkBox_local.setChecked(true);
            order_chkBox_env_ccl.setChecked(false);
            findViewById(R.id.order_linear_env_ccl).setVisibility(View.GONE);
            order_module_almacen.setVisibility(View.VISIBLE);
        }

        // Warehouse code "01" selects the central radio, and any other code, including "04",
        // selects the other one.
        if (order.get_cod_alm().equals("01")) {
            order_radio_almacen_central.setChecked(true);
            order_radio_almacen_granada.setChecked(false);
        }else{
            order_radio_almacen_central.setChecked(false);
            order_radio_almacen_granada.setChecked(true);
        }

        if(order.get_env_ccl()==1) {
            order_chkBox_env_ccl.setChecked(true);
        }

        //Mostramos la información de la delegacion seleccionada.
        order_delegacion_denominacion.setText(order.getDLDenominacion());
        order_delegacion_direccion.setText(order.getDLDomicilio());
        order_delegacion_city.setText(order.getDLPoblacion()+" "+order.getDLProvincia()+" ("+order.getDLCp()+")");
        order_delegacion_phone.setText(order.getDLTelefono());
        order_delegacion_email.setText(order.getDLEmail());

        //Anulamos las opciones correspondientes de la barra.
        menuBar.findItem(R.id.OpcPrev).setVisible(false);
        menuBar.findItem(R.id.OpcFinish).setVisible(false);
    }

    /**
     * Page 2 has no order fields to redraw, since its carrier list comes from
     * TransportServicesTask, so only Finish is hidden.
     */
    public void update_pag2(){
        //Anulamos la opcion de la barra correspondiente.
        menuBar.findItem(R.id.OpcFinish).setVisible(false);
    }

    /**
     * Redraws page 3 from order: the payment grid, the comment text, and the confirm and
     * partial-service boxes. It then shows Finish in place of Next. A new payment adapter is built
     * on each call, so it gets the order object from the latest reload.
     */
    public void update_pag3(){
        PAG=3;
        OrderPaymentAdapter adapter = new OrderPaymentAdapter(this, order.get_list_fpagos(),order);
        list_payment.setAdapter(adapter);
        list_payment.setExpanded(true);


        //Mostramos las obs comerciales.
        order_edit_obs_comercial.setText(""+order.get_nota_cliente());

        // A local order is not confirmed from here: the box is disabled and unticked, and
        // UpdateOrderTask only confirms when get_local() is 0.
        if(order.get_local()==1){
            order_chkBox_confirm.setEnabled(false);
            order_chkBox_confirm.setChecked(false);
        }else{
            if(!order_chkBox_confirm.isEnabled()){
                order_chkBox_confirm.setEnabled(true);
            }
        }

        // aut_c "SP" is how onClick stores a ticked confirm box. Any other value leaves the box as
        // it is.
        if("SP".equals(order.get_aut_c())){
            if(!order_chkBox_confirm.isChecked()){
                order_chkBox_confirm.setChecked(true);
            }
        }

        // servir_p 1 ticks the partial-service box, and other values leave it as it is.
        if(order.get_servir_p()==1){
            if(!order_chkBox_srv_parcial.isChecked()){
                order_chkBox_srv_parcial.setChecked(true);
            }
        }

        //Activamos la opcion de la barra correspondiente.
        menuBar.findItem(R.id.OpcFinish).setEnabled(true);
        menuBar.findItem(R.id.OpcFinish).setVisible(true);
        menuBar.findItem(R.id.OpcNext).setVisible(false);


    }

    /**
     * Final save. PAG becomes 4 so that the reload after the save calls view_finish. The comment
     * text and the partial-service and local boxes are copied into order first, so the saved
     * values match the screen. With confirm ticked on a non-local order, the save first goes
     * through ConfirmOrderTask.
     */
    public void update_finish(){
        PAG=4;
        order.set_nota_cliente(order_edit_obs_comercial.getText().toString());

        if(order_chkBox_srv_parcial.isChecked()){
            order.set_servir_p(1);
        }else{
            order.set_servir_p(0);
        }

        if(order_chkBox_local.isChecked()){
            order.set_local(1);
        }else{
            order.set_local(0);
        }

        url_codificada = GetUris.setUpdateOrder(order.getOrder(),order.get_delegacion(),order.get_fp(),order.get_cod_trs(),order.get_servicio(), order.get_fecha_s(), order.get_servir_p(),order.get_nota_cliente(), order.get_env_ccl(), order.get_obs_trs(), order.get_cod_ped_o(), order.get_local(), order.get_cod_alm());
        url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/setUpdateOrder?token=" +url_codificada;
        new UpdateOrderTask().execute();

    }

    /**
     * Closing screen reached through the reload after update_finish: all three menu options and
     * page 3 are hidden, and only the close button remains, which leads to redirect_finish.
     */
    public void view_finish(){
         //Modificamos la vistas
        menuBar.findItem(R.id.OpcPrev).setVisible(false);
        menuBar.findItem(R.id.OpcNext).setVisible(false);
        menuBar.findItem(R.id.OpcFinish).setVisible(false);

        bloq_pag_3.setVisibility(View.GONE);
        findViewById(R.id.btn_order_close).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_order_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirect_finish();
            }
        });
    }

    public void redirect_finish(){
        Intent i = new Intent(this, OrderListActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an OrderListActivity already in the task is brought
        // forward and the activities above it are closed. This activity is then finished as well.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.finishOrder), Snackbar.LENGTH_LONG).show();
        finish();
    }

    /**
     * Click handler for the page widgets, switching on the view id. The checkbox and radio cases
     * only copy the new state into order and save nothing until a page change, a picker or the
     * finish step does. The two delivery-place buttons start server requests.
     */
    public void onClick(View v){
        if(order==null) return; //Sin pedido cargado no hay nada que modificar.
        switch(v.getId()){
            case R.id.order_chkBox_local:

                // Local pickup and delivery to a place exclude each other on screen: ticking local
                // unticks and hides env_ccl and shows the warehouse choice, and unticking reverses
                // that.
                if(order_chkBox_local.isChecked()){
                    //Marcamos el pedido como local.
                    order.set_local(1);
                    findViewById(R.id.order_linear_env_ccl).setVisibility(View.GONE);
                    order_chkBox_env_ccl.setChecked(false);
                    order_module_almacen.setVisibility(View.VISIBLE);
                }else{
                    order.set_local(0);
                    findViewById(R.id.order_linear_env_ccl).setVisibility(View.VISIBLE);
                    order_module_almacen.setVisibility(View.GONE);
                }
                break;

            case R.id.order_radio_almacen_central:
                // Each radio unticks the other by hand and stores its own warehouse code.
                order.set_cod_alm("01");
                order_radio_almacen_granada.setChecked(false);
                break;

            case R.id.order_radio_almacen_granada:
                order.set_cod_alm("04");
                order_radio_almacen_central.setChecked(false);
                break;

            case R.id.order_chkBox_env_ccl:
                //Comprobamos el estado del chkBox
                if(order_chkBox_env_ccl.isChecked()){
                    //Comprobamos que hay una delegacion seteada.
                    if(order.get_delegacion().equals("")){
                        order_chkBox_env_ccl.setChecked(false);
                        order.set_env_ccl(0);

                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderEditDataActivity.this);
                        builder.setMessage(R.string.sendClient)
                                .setPositiveButton(getResources().getString(R.string.acept), null);
                        builder.create();
                        builder.show();

                        break;
                    }
                    order.set_env_ccl(1);
                }else{
                    order.set_env_ccl(0);
                }
                break;

            case R.id.btn_order_list_delegation:
                //Consultamos en el servidor el listado de delegaciones.
                url_codificada = GetUris.getDelegations(GlobalParams.COD_USER,GlobalParams.TOKEN_USER);
                url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/getDelegations" +url_codificada;
                new DelegationTask().execute();
                break;

            case R.id.btn_order_new_delegation:

                // Form for a new delivery place. Its text fields are final locals used by the
                // listeners below, while the spinners and the population block are stored in
                // fields for CitiesTask.
                myDialog = new Dialog(this);
                myDialog.setTitle(getResources().getString(R.string.addAddress));

                myDialog.setContentView(R.layout.item_order_add_delegation);
                myDialog.show();

                final LinearLayout btn_order_search_cp = (LinearLayout) myDialog.findViewById(R.id.btn_order_search_cp);
                final EditText edit_cp = (EditText) myDialog.findViewById(R.id.delegacion_cp);
                final EditText edit_nombre = (EditText) myDialog.findViewById(R.id.delegacion_nombre);
                final EditText edit_direccion = (EditText) myDialog.findViewById(R.id.delegacion_direccion);
                final EditText edit_email = (EditText) myDialog.findViewById(R.id.delegacion_email);
                final EditText edit_telefono = (EditText) myDialog.findViewById(R.id.delegacion_telefono);
                final Button btn_order_add_delegation = (Button) myDialog.findViewById(R.id.btn_order_add_delegation);
                spinner_poblacion = (Spinner) myDialog.findViewById(R.id.spinner_poblaciones);
                spinner_provincia = (Spinner) myDialog.findViewById(R.id.spinner_provincia);
                bloq_poblaciones = (LinearLayout) myDialog.findViewById(R.id.bloq_poblaciones);


                spinner_poblacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });


                //Pulsamos sobre el boton para buscar c.postal
                btn_order_search_cp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Comprobamos que el campo no esta vacio.
                        if(!edit_cp.getText().toString().equals("")){
                            //Hacemos la peticion al servidor.
                            url_codificada = GetUris.getCitiesWithCp(GlobalParams.COD_USER,GlobalParams.TOKEN_USER, edit_cp.getText().toString());
                            url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/get_cities_with_cp"+ url_codificada;
                            new CitiesTask().execute();
                        }
                    }
                });
                //Pulsamos sobre el boton para guardar la nueva delegacion
                btn_order_add_delegation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All five text fields must be non-empty and a population must be
                        // selected. Only CitiesTask fills that spinner, so a postal-code lookup
                        // has to come first; otherwise emptyFields is shown.
                        if(!edit_cp.getText().toString().equals("") && !edit_nombre.getText().toString().equals("") && !edit_telefono.getText().toString().equals("") && !edit_direccion.getText().toString().equals("") && !edit_email.getText().toString().equals("") && spinner_poblacion.getSelectedItem() != null){
                            //Hacemos la peticion y el envio de datos al servidor.
                            url_codificada = GetUris.setAddCustomerDeliveryPlace(GlobalParams.COD_USER,GlobalParams.TOKEN_USER ,edit_nombre.getText().toString(),edit_direccion.getText().toString(),edit_telefono.getText().toString(),edit_email.getText().toString(), edit_cp.getText().toString(), spinner_poblacion.getSelectedItem().toString());
                            url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/set_add_customer_delivery_place?token="+ url_codificada;
                            new AddDelegationTask().execute();
                        }
                        else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(OrderEditDataActivity.this);
                            builder.setMessage(R.string.emptyFields)
                                    .setPositiveButton(getResources().getString(R.string.acept), null);
                            builder.create();
                            builder.show();
                        }
                    }
                });

                break;
            case R.id.order_chkBox_confirm:
                if(order_chkBox_confirm.isChecked()){
                    // aut_c becomes "SP" for a ticked box and an empty string otherwise.
                    // UpdateOrderTask decides on confirmation from the box itself, not from aut_c.
                    order.set_aut_c("SP");
                }else{
                    order.set_aut_c("");
                }
            break;

            case R.id.order_chkBox_srv_parcial:
                //Comprobamos el estado actual del chkBox
                if(order_chkBox_srv_parcial.isChecked()){
                    order.set_servir_p(1);
                }else{
                    order.set_servir_p(0);
                }
                break;
            default: //Salimos del switch si la vista pulsada no requiere acciones.
                break;
        }
    }

    @Override
    protected void onResume(){
        // Syncs the drawer toggle's indicator with the drawer state before the superclass resumes.
        action.syncState();
        super.onResume();
    }

    //Controlamos que ha terminado de cargar el pedido, ese caso desaparecemos el diagolo de espera.
    class GetOrderTask extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;
        /**
         * Each task blocks input with a non-cancellable progress dialog until its onPostExecute
         * dismisses it.
         */
        protected void onPreExecute() {
            pDialog = new ProgressDialog(OrderEditDataActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loadingOrder)+"...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * Any exception in the request is logged and returns null, which onPostExecute treats as a
         * failed request.
         */
        protected JSONObject doInBackground(String... args) {
            try {
                //Consumimos el servicio de de la API obteniendo los datos en JSON.
                jsonObject = devuelveJSON.sendRequest(url_consulta);
                if (jsonObject != null)
                    return jsonObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * On success, order becomes the first mapped order, the page named by PAG is redrawn, and
         * then the summary bar. A null response or a mapping error only shows a snackbar, and the
         * previous order stays in place.
         */
        protected void onPostExecute(JSONObject json) {
            if (pDialog!= null && pDialog.isShowing())
                pDialog.dismiss();
            if(json!=null){
                try{
                    pedidos = Mapeos.mapOrder(json);
                    order = pedidos.get(0);
                }catch (JSONException e){
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
                    return;
                }

                // Case 4 is reached after update_finish, and case 5 leaves the activity.
                switch(PAG){
                    case 1:
                        update_pag1();
                        break;
                    case 2:
                        update_pag2();
                        break;
                    case 3:
                        update_pag3();
                        break;
                    case 4:
                        view_finish();
                        break;
                    case 5:
                        redirect_finish();
                        break;
                }
                setResumenBar();
            }else{
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    //Controlamos que ha terminado de cargar el listado de transportistas.
    class TransportServicesTask extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;
        protected void onPreExecute() {
            pDialog = new ProgressDialog(OrderEditDataActivity.this);
            // Reads order before the request, so this task is only started after an order has
            // loaded.
            pDialog.setMessage(getResources().getString(R.string.loadingTrans)+" "+order.getOrder()+", "+getResources().getString(R.string.wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected JSONObject doInBackground(String... args) {
            try {
                //Consumimos el servicio de de la API obteniendo los datos en JSON.
                jsonObject = devuelveJSON.sendRequest(url_consulta);
                if (jsonObject != null)
                    return jsonObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            if (pDialog!= null && pDialog.isShowing())
                pDialog.dismiss();
            if(json!=null){
                try{
                    transportes = Mapeos.mapDeliveryCostGp(json);
                }catch (JSONException e){
                    e.printStackTrace();
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
                    return;
                }

                //Ordenamos el listado de transportes: primero las opciones mas baratas.
                Collections.sort(transportes, new Comparator<Transport>() {
                    @Override
                    public int compare(Transport o1, Transport o2) {
                        return Double.compare(o1.getPrecio(), o2.getPrecio());
                    }
                });

                OrderDeliveryPlaceGpAdapter adapter;
                // The adapter receives the order object current at this moment.
                adapter = new OrderDeliveryPlaceGpAdapter(OrderEditDataActivity.this, transportes, order);
                list_transport_service.setAdapter(adapter);
                list_transport_service.setExpanded(true);
                list_transport_service.setVisibility(View.VISIBLE);
            }else{
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    //Controlamos que ha terminado de cargar el listado de delegaciones.
    class DelegationTask extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;
        protected void onPreExecute() {
            pDialog = new ProgressDialog(OrderEditDataActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loadingDel));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected JSONObject doInBackground(String... args) {
            try {
                //Consumimos el servicio de de la API obteniendo los datos en JSON.
                jsonObject = devuelveJSON.sendRequest(url_consulta);
                if (jsonObject != null)
                    return jsonObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            if (pDialog!= null && pDialog.isShowing())
                pDialog.dismiss();
            if(json!=null){
                try{
                    delegaciones = Mapeos.mapDelegations(json);

                    // An empty list and a null response both end in the noDelegation message.
                    if(delegaciones.size()>0){
                        final ListView modeList = new ListView(OrderEditDataActivity.this);

                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderEditDataActivity.this);
                        builder.setTitle(getResources().getString(R.string.listDel));
                        builder.setIcon(R.drawable.book);
                        builder.setInverseBackgroundForced(true);
                        builder.setNegativeButton(getResources().getString(R.string.cancel), null);

                        //Rellenamos la lista a mostrar.
                        DelegationListAdapter adapter = new DelegationListAdapter(OrderEditDataActivity.this,delegaciones);
                        modeList.setAdapter(adapter);
                        builder.setView(modeList);
                        final Dialog dialogDelegation = builder.create();
                        dialogDelegation.show();

                        //Permitimos la seleccion de una de las delegaciones
                        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                                // Tapping a place shows its code, but order changes only if the
                                // follow-up dialog is accepted. Accepting closes the list and
                                // saves the order, whose reload redraws the current page.
                                Snackbar.make(findViewById(android.R.id.content), delegaciones.get(position).getCodigo(), Snackbar.LENGTH_LONG).show();
                                final String delegacion= delegaciones.get(position).getCodigo();

                                AlertDialog.Builder builder1 = new AlertDialog.Builder(OrderEditDataActivity.this);
                                builder1.setMessage(R.string.addDelegation)
                                        .setPositiveButton(getResources().getString(R.string.acept), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                order.set_delegacion(delegacion);
                                                dialogDelegation.cancel();

                                                url_codificada = GetUris.setUpdateOrder(order.getOrder(),order.get_delegacion(),order.get_fp(),order.get_cod_trs(),order.get_servicio(), order.get_fecha_s(), order.get_servir_p(),order.get_nota_cliente(), order.get_env_ccl(), order.get_obs_trs(), order.get_cod_ped_o(), order.get_local(), order.get_cod_alm());
                                                url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/setUpdateOrder?token=" +url_codificada;
                                                new UpdateOrderTask().execute();
                                            }
                                        })
                                        .setNegativeButton(getResources().getString(R.string.cancel), null);
                                builder1.create();
                                builder1.show();
                            }
                        });
                    }else{
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(OrderEditDataActivity.this);
                        builder1.setMessage(R.string.noDelegation);
                        builder1.setPositiveButton(getResources().getString(R.string.acept), null);
                        builder1.create();
                        builder1.show();
                    }
                }catch (JSONException e){}


            }else{
                AlertDialog.Builder builder1 = new AlertDialog.Builder(OrderEditDataActivity.this);
                builder1.setMessage(R.string.noDelegation);
                builder1.setPositiveButton(getResources().getString(R.string.acept), null);
                builder1.create();
                builder1.show();
            }
        }
    }

    /**
     * Fills the new-place form after a postal-code lookup. The province spinner gets the single
     * provincia value and the population spinner gets one entry per poblacion. The population
     * block is shown only when at least one population came back; otherwise noCities is shown, as
     * it is for a null response.
     */
    class CitiesTask extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;
        protected void onPreExecute() {
            pDialog = new ProgressDialog(OrderEditDataActivity.this);
            pDialog.setMessage(getResources().getString(R.string.codPos));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected JSONObject doInBackground(String... args) {
            try {
                //Consumimos el servicio de de la API obteniendo los datos en JSON.
                jsonObject = devuelveJSON.sendRequest(url_consulta);
                if (jsonObject != null)
                    return jsonObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            if (pDialog!= null && pDialog.isShowing())
                pDialog.dismiss();
            if(json!=null){
                //Asignamos la provincia correspondiente al c.postal consultado.
                List<String> listProvincia = new ArrayList<String>();

                try{
                    listProvincia.add(json.getString("provincia"));
                    ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(OrderEditDataActivity.this,R.layout.spinner_color, listProvincia);
                    dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_provincia.setAdapter(dataAdapter1);
                }catch (JSONException e){
                    e.printStackTrace();
                }

                //Obtenemos las poblaciones que tiene para ese c.postal.
                List<String> list = new ArrayList<String>();
                JSONArray poblacionesJson = null;
                try{
                    poblacionesJson = json.getJSONArray("poblaciones");
                    // If an element lacks poblacion, the exception ends the loop there, and the
                    // names read so far are kept.
                    for(int k=0; k<poblacionesJson.length(); k++){
                        list.add(poblacionesJson.getJSONObject(k).getString("poblacion"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

                ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(OrderEditDataActivity.this,R.layout.spinner_color, list);
                dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_poblacion.setAdapter(dataAdapter2);

                if(poblacionesJson != null && poblacionesJson.length()>0){
                    bloq_poblaciones.setVisibility(View.VISIBLE);
                }else{
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(OrderEditDataActivity.this);
                    builder1.setMessage(R.string.noCities);
                    builder1.setPositiveButton(getResources().getString(R.string.acept), null);
                    builder1.create();
                    builder1.show();
                }

            }else{
                AlertDialog.Builder builder1 = new AlertDialog.Builder(OrderEditDataActivity.this);
                builder1.setMessage(R.string.noCities);
                builder1.setPositiveButton(getResources().getString(R.string.acept), null);
                builder1.create();
                builder1.show();
            }
        }
    }

    /**
     * Sends the new delivery place and acts on the integer result. Result 1 closes the form and
     * offers to make the new place, returned under data, the order's delivery place. Other results
     * only show a snackbar, and a null response shows nothing.
     */
    class AddDelegationTask extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;
        protected void onPreExecute() {
            pDialog = new ProgressDialog(OrderEditDataActivity.this);
            pDialog.setMessage(getResources().getString(R.string.addDel));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected JSONObject doInBackground(String... args) {
            try {
                //Consumimos el servicio de de la API obteniendo los datos en JSON.
                jsonObject = devuelveJSON.sendRequest(url_consulta);
                if (jsonObject != null)
                    return jsonObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(final JSONObject json) {
            if (pDialog!= null && pDialog.isShowing())
                pDialog.dismiss();
            if(json!=null){

                try{
                    resultadoDelegacion = json.getInt("result");
                }catch (JSONException e){
                    e.printStackTrace();
                }

                switch(resultadoDelegacion){
                    case 0: //Error al introducir la delegacion.
                        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.addDelError), Snackbar.LENGTH_LONG).show();
                        break;

                    case 1: //Delegacion introducida correctamente.
                        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.addDelOk), Snackbar.LENGTH_LONG).show();
                        myDialog.cancel();
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(OrderEditDataActivity.this);
                        builder1.setMessage(getResources().getString(R.string.okDelegation)+" "+pedido+"?")
                                .setPositiveButton(getResources().getString(R.string.acept), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        try{
                                            // If data is missing, the order keeps its previous
                                            // place, but the save below still runs.
                                            order.set_delegacion(json.getString("data"));
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                        }

                                        //Seteamos la delegacion seleccionada como la delegacion del pedido.
                                        url_codificada = GetUris.setUpdateOrder(order.getOrder(),order.get_delegacion(),order.get_fp(),order.get_cod_trs(),order.get_servicio(), order.get_fecha_s(), order.get_servir_p(),order.get_nota_cliente(), order.get_env_ccl(), order.get_obs_trs(), order.get_cod_ped_o(), order.get_local(), order.get_cod_alm());
                                        url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/setUpdateOrder?token=" +url_codificada;
                                        new UpdateOrderTask().execute();

                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.noAddDel), null);
                        builder1.create();
                        builder1.show();
                        break;

                    case 2: //No se han rellenado todos los campos correctamente.
                        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.fillAllFields), Snackbar.LENGTH_LONG).show();
                        break;
                    default: //Error, no se pudo introducir la delegacion.
                        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
                        break;
                }
            }
        }
    }

    //Controlamos que ha terminado de guardar el pedido, ese caso desaparecemos el diagolo de espera.
    class UpdateOrderTask extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;
        protected void onPreExecute() {
            pDialog = new ProgressDialog(OrderEditDataActivity.this);
            pDialog.setMessage(getResources().getString(R.string.saveOrder));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected JSONObject doInBackground(String... args) {
            try {
                //Consumimos el servicio de de la API obteniendo los datos en JSON.
                jsonObject = devuelveJSON.sendRequest(url_consulta);
                if (jsonObject != null)
                    return jsonObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            if (pDialog!= null && pDialog.isShowing())
                pDialog.dismiss();
            if(json==null){
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
            }else if(order_chkBox_confirm.isChecked() && order.get_local()==0){
                url_codificada = GetUris.getconfirmOrder(order.getOrder());
                url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/setConfirmOrder" +url_codificada;
                new ConfirmOrderTask().execute();
            }else{
                // The reload uses the order id received in the intent, not a value taken from the
                // save response.
                url_codificada = GetUris.getActualOrder(GlobalParams.COD_USER,GlobalParams.TOKEN_USER,pedido,GlobalParams.APP_VERSION_NUMBER);
                url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/getOrderList" +url_codificada;
                new GetOrderTask().execute();
            }
        }
    }

    //Controlamos que ha terminado de confirmar el pedido, ese caso desaparecemos el diagolo de espera.
    public class ConfirmOrderTask extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;
        protected void onPreExecute() {
            pDialog = new ProgressDialog(OrderEditDataActivity.this);
            pDialog.setMessage(getResources().getString(R.string.confirmOrder)+" "+order.getOrder()+", "+getResources().getString(R.string.wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected JSONObject doInBackground(String... args) {
            try {
                //Consumimos el servicio de de la API obteniendo los datos en JSON.
                jsonObject = devuelveJSON.sendRequest(url_consulta);
                if (jsonObject != null)
                    return jsonObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            if (pDialog!= null && pDialog.isShowing())
                pDialog.dismiss();
            if(json!=null){
                url_codificada = GetUris.getActualOrder(GlobalParams.COD_USER,GlobalParams.TOKEN_USER,pedido,GlobalParams.APP_VERSION_NUMBER);
                url_consulta = "https://backend.example/webservice/wsdl.server.mobile.php/getOrderList" +url_codificada;
                new GetOrderTask().execute();
            }else{
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
