/*
 * Shows the signed-in customer's cart and lets them change quantities, remove lines and place the
 * order. Each load runs ProductosDelCarrito in the background: it fetches the cart, then fetches
 * details for every line, and fills the list, totals and toolbar subtitle. Quantity changes and
 * line removals run their own background tasks, then always start a fresh cart load. Checkout
 * sends the finish request, reports the purchase to Google Analytics from the last loaded cart,
 * and opens the order data screen. Every request puts its parameters into URLDecode first and only
 * then builds the URL with getDecodeUrl.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.belrimex.ptmarketing04.pruebasconexion.Adapters.CarritoAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Cart;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.CartItem;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.CualidadValor;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Cualidades;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Escandallo;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Product;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.AnalyticsApplication;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ErrorNetwork;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.URLDecode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gestiona los productos del carrito correspondientes al cliente con sesión iniciada
 *
 * Atributos:
 * ccl: código de cliente
 * token: token generado al inicio de sesión
 *
 * Métodos:
 * onCreate(Bundle savedInstanceState)
 * startSearchTask(): inicializa el carrito para que se muestren los productos presentes
 * recibe todos los productos con toda la información y muestra unicamente
 * nombre de producto, imagen, precio unitario, precio total, cantidad en el carrito (mediante la funcion getProductDetails()),
 * la información del objeto carrito --> getCart()
 * getCart(): conecta con la url correspondiente y recibe los items de los productos en cuestión
 * getProductDetails(): conecta con la url correspondiente y recibe toda la información del producto
 * botonTramitar(): pregunta si se desea finalizar el pedido o muestra un alert si el cliente está bloqueado
 *
 * JSON Objects:
 * Cart mapCartFromResponse(JSONObject myCart) throws JSONException
 * Product mapProductDetails(JSONObject myProducto) throws JSONException
 *
 */

public class CarritoActivity extends MenuActivity {
    /**
     * Latest cart loading task; each startSearchTask call creates and runs a new one without
     * touching the previous.
     */
    protected ProductosDelCarrito pdc;
    /**
     * Customer code and session token, copied once from GlobalParams in onCreate and sent with
     * every request this screen makes.
     */
    protected String ccl;
    protected String token;
    /**
     * Order code taken from "gsbase" after a successful finish; used as the Analytics transaction
     * id, in the success message and as the "order" extra.
     */
    protected String codOrder;
    protected TextView listTitle;
    protected TextView listSubTitle;
    protected TextView precioTotal;
    protected TextView precioSubTotal;
    protected TextView subtotal;
    /**
     * Spinner dialog shared by the quantity, removal and finish tasks; the cart load uses its own
     * pDialog instead.
     */
    protected ProgressDialog progressDialog;
    /**
     * Single builder reused by botonTramitar and showAlertErrorCartFinish, so each call overwrites
     * the title, message and buttons set by the previous one.
     */
    protected AlertDialog.Builder alert;
    /**
     * emptyView is shown when the cart has no lines, noData when loading failed.
     */
    protected LinearLayout emptyView, noData;
    protected ListView listView;
    protected ClaseConexion conexion;
    protected Toolbar toolbar;
    protected Tracker mTracker;
    protected AnalyticsApplication application;
    protected ActionBarDrawerToggle action;
    /**
     * Cart from the last successful load, written on the background thread in ProductosDelCarrito
     * and read by onPurchaseCompleted.
     */
    protected Cart cart;

    /**
     * Calls the two-argument onCreate of MenuActivity with the cart layout instead of the plain
     * super method, so the lint check is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_carrito);

        listTitle = (TextView) findViewById(R.id.title);
        listSubTitle = (TextView) findViewById(R.id.subtitle);

        precioTotal = (TextView) findViewById(R.id.cart_product_price_total);
        precioSubTotal = (TextView) findViewById(R.id.cart_product_price_subtotal);
        subtotal = (TextView) findViewById(R.id.text_subtotal);

        emptyView = (LinearLayout) findViewById(R.id.home_cart);
        noData = (LinearLayout) findViewById(R.id.empty_network);
        listView = (ListView) findViewById(R.id.list_view);

        // Not cancelable, so the user cannot dismiss it while a request is running; each task
        // dismisses it in onPostExecute.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);

        alert = new AlertDialog.Builder(this);

        // Read once; a later change to GlobalParams is not seen by this activity until it is
        // created again.
        ccl = GlobalParams.COD_USER;
        token = GlobalParams.TOKEN_USER;
        conexion = new ClaseConexion();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Carrito");
            setSupportActionBar(toolbar);
        }

        // sp comes from MenuActivity; the isPrefMargin preference picks the orange toolbar,
        // otherwise the corporate blue one.
        if (sp.getBoolean("isPrefMargin", false)) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.main_orange));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.AzulCorporativo));
        }

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //NavigationDrawer Toogle
        action = new ActionBarDrawerToggle(this, dl, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        dl.addDrawerListener(action);

        // Retry handler for the network error view: it hides the error and the noData layout, then
        // loads the cart again.
        ErrorNetwork.init(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorNetwork.dismissError();
                noData.setVisibility(View.GONE);
                startSearchTask();
            }
        });

        // onResume also calls startSearchTask, so the first time the screen is shown two cart
        // loads are started.
        startSearchTask();

        //Google Analytics
        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_general, menu);
        // Refresh is shown in the action bar when there is room; search is hidden on this screen.
        menu.findItem(R.id.OpcRefresh).setVisible(true);
        menu.findItem(R.id.OpcRefresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.findItem(R.id.OpcSearch).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.OpcRefresh:
                // Shows the "calculating" text in the price fields before reloading, so stale
                // totals are not visible while the request runs.
                refreshPrice();
                startSearchTask();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /*
         Método que al pulsar al botón del Layout tramita el pedido por parte
         del cliente, en el caso de ser un cliente bloqueado mostraremos un
         Dialog con el mensaje correspondiente
         */
    public void botonTramitar(View v) {
        // Called from the layout button. A blocked customer only gets an information dialog with
        // an accept button. Anyone else gets a confirmation whose finalize button starts
        // CartFinishTask.
        if (GlobalParams.BLOQ_USER) {
            alert.setTitle(R.string.bloq_client);
            alert.setMessage(R.string.bloq_msg);
            alert.setPositiveButton(R.string.acept, null);
            alert.show();
        } else {
            // Preguntamos si se desea tramitar el pedido
            alert.setTitle(R.string.generate);
            alert.setMessage(R.string.finish);
            alert.setPositiveButton(R.string.finalize, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    new CartFinishTask().execute();
                }
            });
            alert.setNegativeButton(R.string.cancel, null);
            alert.show();
        }
    }

    /**
     * Sends the finish request in the background and interprets the "return" code of the response
     * on the UI thread.
     */
    private class CartFinishTask extends AsyncTask<Void, Void, Void> {

        JSONObject result;

        @Override
        protected void onPreExecute() {
            showDialogCartFinish();
        }

        @Override
        protected Void doInBackground(Void... params) {
            result = setCartFinish();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            int codReturn;

            //comprobamos si hay datos
            if (result != null && result.length() > 0) {
                try {
                    codReturn = result.getInt("return");

                    // Only 0 and 1 are handled: 0 shows the error dialog, 1 shows success. Any
                    // other code, like a JSONException, shows nothing, and only the progress
                    // dialog is closed below.
                    switch (codReturn) {
                        case 0:
                            showAlertErrorCartFinish();
                            break;
                        case 1:
                            // codOrder must be set before the Analytics call, which uses it as the
                            // transaction id, and before showAlertCartFinish, which prints it.
                            codOrder = result.getString("gsbase");
                            // total, impuestos and gastos must be present in the response; a
                            // missing key throws and skips the success dialog.
                            onPurchaseCompleted(result.getDouble("total"), result.getDouble("impuestos"), result.getDouble("gastos"));
                            refreshPrice();
                            showAlertCartFinish();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showAlertErrorCartFinish();
            }
            // Runs on every path, including the JSONException path, so the spinner never stays
            // open.
            dismissDialogCartFinish();
        }
    }

    /**
     * Resets the screen to list mode before loading, hiding an empty-cart view left from a
     * previous load; onPostExecute then chooses the final layout.
     */
    protected void startSearchTask() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        findViewById(R.id.action_bar_cart).setVisibility(View.VISIBLE);

        pdc = new ProductosDelCarrito();
        pdc.execute();
    }

    /*
    Método que muestra el texto de cálculo en los precios mientras se recargan
     */
    private void refreshPrice() {
        // Blocked customers never see prices, so the fields are hidden instead of showing the
        // placeholder.
        if (GlobalParams.BLOQ_USER) {
            precioTotal.setVisibility(View.GONE);
            precioSubTotal.setVisibility(View.GONE);
        } else {
            precioTotal.setText(R.string.calculate);
            precioSubTotal.setText(R.string.calculate);
            precioTotal.setVisibility(View.VISIBLE);
            precioSubTotal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Método para obtener el objeto Cart del cliente
     * devuelve los datos del carrito según la respuesta
     */
    public Cart getCart() {
        // Builds the getCart request from ccl and token and maps the JSON to a Cart. A null
        // response, or a JSONException from a missing key, returns null, which the caller treats
        // as a failed load.
        URLDecode.putParam("ccl", ccl);
        URLDecode.putParam("token", token);
        URLDecode.addParam(URLDecode.getObjectParam(true));

        String URI = "https://api.tienda.example/webservice/wsdl.server.mobile.php/getCart" + URLDecode.getDecodeUrl();
        Cart myCart = null;

        try {
            // Obtenemos la respuesta del servidor Web
            JSONObject respuestaJSON = conexion.sendRequest(URI);
            myCart = mapCartFromResponse(respuestaJSON);

        } catch (JSONException e) {
        }

        // Si la respuesta fue correcta, construimos el objeto y lo devolvemos
        return myCart;
    }

    /**
     * Método para obtener el detalle de un producto del carrito
     */
    public Product getProductDetails(String ref, boolean view) {

        // Fetches one product by code; view is sent as 1 or 0. Any exception returns null, so a
        // failed lookup becomes a null entry in the caller's product list instead of aborting the
        // load.
        Product myProducto = null;

        try {
            URLDecode.putParam("code", ref);
            URLDecode.putParam("ccl", ccl);
            URLDecode.putParam("token", token);

            if (view) {
                URLDecode.putParam("view", 1);
            } else {
                URLDecode.putParam("view", 0);
            }
            URLDecode.addParam(URLDecode.getObjectParam(true));

            String URI = "https://api.tienda.example/webservice/wsdl.server.mobile.php/ProductsDetails" + URLDecode.getDecodeUrl();
            // Obtenemos la respuesta del servidor Web
            JSONObject respuestaJSON = conexion.sendRequest(URI);
            myProducto = mapProductDetails(respuestaJSON);
        } catch (Exception e) {
        }

        // Si la respuesta fue correcta, construimos el objeto y lo devolvemos
        return myProducto;
    }

    /**
     * Método para cambiar la cantidad de un item del carrito
     * devuelve la respuesta del servidor
     */
    public String setCartProductQuantity(String ref, int unidades) {
        // Sets the units of one cart line and returns the raw response as text. A null response
        // also ends as null, because toString throws inside the try and the catch swallows it.
        String numProductos = null;

        try {
            URLDecode.putParam("ccl", ccl);
            URLDecode.putParam("token", token);
            URLDecode.putParam("code", ref);
            URLDecode.putParam("und", unidades);
            URLDecode.addParam(URLDecode.getObjectParam(true));

            String URI = "https://api.tienda.example/webservice/wsdl.server.mobile.php/setCartProductQuantity" + URLDecode.getDecodeUrl();
            // Obtenemos la respuesta del servidor Web
            numProductos = conexion.sendRequest(URI).toString();

        } catch (Exception e) {
        }

        return numProductos;
    }

    /**
     * Método para eliminar una línea del carrito (referencia)
     * devuelve la respuesta del servidor
     */
    public String setCartTrashLine(String ref) {
        // Removes the line with the given code and returns the raw response text, or null on any
        // failure, including a null response.
        String numProductos = null;
        try {
            URLDecode.putParam("ccl", ccl);
            URLDecode.putParam("token", token);
            URLDecode.putParam("code", ref);
            URLDecode.addParam(URLDecode.getObjectParam(true));
            String URI = "https://api.tienda.example/webservice/wsdl.server.mobile.php/setCartTrashLine" + URLDecode.getDecodeUrl();

            //Consumir el servicio web
            numProductos = conexion.sendRequest(URI).toString();
        } catch (Exception e) {
        }
        return numProductos;
    }

    /**
     * Returns the raw finish response, or null on any exception; CartFinishTask reads "return",
     * "gsbase", "total", "impuestos" and "gastos" from it.
     */
    public JSONObject setCartFinish() {
        JSONObject myCartFinish = null;
        try {
            URLDecode.putParam("ccl", ccl);
            URLDecode.putParam("token", token);
            URLDecode.addParam(URLDecode.getObjectParam(true));
            String URI = "https://api.tienda.example/webservice/wsdl.server.mobile.php/setCartFinish" + URLDecode.getDecodeUrl();
            //Consumir el servicio web
            myCartFinish = conexion.sendRequest(URI);
        } catch (Exception e) {
        }
        return myCartFinish;
    }

    /*
            Método que envía los datos del pedido a Google Analytics
            @param total - Total del pedido
            @param impuestos - Totales impuestos aplicados al pedido
            @param gastos - Gastos de transporte
         */
    public void onPurchaseCompleted(Double total, Double impuestos, Double gastos) {

        // Needs cart from an earlier successful load, since its id and items fill the transaction.
        // Sends one hit with the purchase action, then one hit per cart line. A cart with three
        // lines sends four hits.
        mTracker = application.getDefaultTracker();
        // Every amount is reported in euros.
        mTracker.set("&cu", "EUR");

        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(codOrder)
                .setTransactionAffiliation(cart.getId())
                .setTransactionRevenue(total)
                .setTransactionTax(impuestos)
                .setTransactionShipping(gastos)
                .setTransactionCouponCode("");

        HitBuilders.ScreenViewBuilder builderPedido = new HitBuilders.ScreenViewBuilder().setProductAction(productAction);
        mTracker.send(builderPedido.build());

        Iterator<CartItem> cartItems = cart.getItems().iterator();
        while (cartItems.hasNext()) {
            CartItem cartItem = cartItems.next();
            com.google.android.gms.analytics.ecommerce.Product analyticsProduct = new com.google.android.gms.analytics.ecommerce.Product()
                    .setId(cartItem.getCode())
                    .setName(cartItem.getName())
                    .setCategory("")
                    .setBrand("")
                    .setVariant("")
                    .setPrice(cartItem.getPrice())
                    .setCouponCode("")
                    .setQuantity((int) cartItem.getUnds());

            HitBuilders.ScreenViewBuilder builderProduct = new HitBuilders.ScreenViewBuilder().addProduct(analyticsProduct);
            mTracker.send(builderProduct.build());
        }
    }

    /**
     * Loads the cart and the details of each of its lines, then switches the screen between list,
     * empty cart and network error.
     */
    public class ProductosDelCarrito extends AsyncTask<String, String, Cart> {

        private ProgressDialog pDialog;
        /**
         * Raw list of Product filled in the same order as the cart items, so index i matches item
         * i, including null entries for failed lookups.
         */
        private ArrayList products = new ArrayList();
        List<CartItem> returnItems;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Separate dialog from the shared progressDialog, so a load started from a quantity or
            // removal task does not reuse the dialog that task dismisses right after.
            pDialog = new ProgressDialog(CarritoActivity.this);
            pDialog.setMessage("Cargando los productos del carrito...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Cart doInBackground(String... params) {

            // getCart runs once for the null check and again for the value, so two requests are
            // sent and the second response is the one kept.
            if(getCart()!=null) {
                cart = getCart();
                returnItems = cart.getItems();
                for(CartItem cartItem:cart.getItems()){
                    try {
                        // One detail request per line, sent in sequence; a cart with five lines
                        // makes five requests after the cart request.
                        products.add(getProductDetails(cartItem.getCode(), false));
                    }catch (Exception e){
                        return null;
                    }
                }
                // The detail list goes into the cart and into the cart field, which checkout later
                // uses for Analytics.
                cart.setProducts(products);
                return cart;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Cart carro) {
            super.onPostExecute(carro);
            if ((pDialog != null) && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (carro != null) {
                // Hiding and then showing the toolbar leaves it visible in the end.
                if (carro.getItems().size() > 0) {
                    toolbar.setVisibility(View.GONE);
                    if (toolbar.getVisibility() == View.GONE) {
                        toolbar.setVisibility(View.VISIBLE);
                    }
                    //Nº de productos dentro del carrito
                    if(carro.getProducts().size()>1) {
                        toolbar.setSubtitle(carro.getProducts().size() + " artículos");
                    } else {
                        toolbar.setSubtitle("1 artículo");
                    }

                    // The adapter gets both lists and relies on them having matching order and
                    // length.
                    listView.setAdapter(new CarritoAdapter(CarritoActivity.this, returnItems, products));

                    if (GlobalParams.BLOQ_USER) {
                        precioTotal.setVisibility(View.GONE);
                        precioSubTotal.setVisibility(View.GONE);
                        subtotal.setVisibility(View.GONE);
                    } else {
                        // Totals come from the cart response, not from summing lines; formatPrice
                        // output is followed by the euro sign.
                        precioTotal.setText((Product.formatPrice(carro.getTotalPrice())) + Product.euro);
                        precioSubTotal.setText((Product.formatPrice(carro.getSubTotalPrice())) + Product.euro);
                        precioTotal.setVisibility(View.VISIBLE);
                        precioSubTotal.setVisibility(View.VISIBLE);
                        subtotal.setVisibility(View.VISIBLE);
                    }
                    findViewById(R.id.action_bar_cart).setVisibility(View.VISIBLE);

                } else {
                    // With no lines the products list is also empty, so the subtitle reads "0
                    // artículos".
                    emptyView.setVisibility(View.VISIBLE);
                    if (listTitle != null) {
                        listTitle.setVisibility(View.GONE);
                        listSubTitle.setVisibility(View.GONE);
                    }
                    toolbar.setSubtitle(carro.getProducts().size() + " artículos");
                    listView.setVisibility(View.GONE);
                }

            } else {
                // A null cart means the request or mapping failed: the network error layout and a
                // snackbar are shown.
                noData.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Método que realiza la tarea de cambiar la cantidad de una línea del carrito
     */
    //tarea de la cantidad del carrito
    public void productLineQuantity(final String cod, final int quantity) {

        // Shows the price placeholder and the shared spinner, changes the units in the background,
        // then always reloads the cart, so the list shows the server's state even after a failure,
        // which also gets an error snackbar.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
                refreshPrice();
                progressDialog.setMessage("Procesando línea, espere...");
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                return setCartProductQuantity(cod, quantity);
            }

            @Override
            protected void onPostExecute(String numProductos) {
                super.onPostExecute(numProductos);
                if (numProductos == null) {
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
                }
                startSearchTask();
                progressDialog.dismiss();
            }
        }.execute();
    }

    //tarea del carrito de la trashline: eliminar una fila de la cesta

    /**
     * Método que realiza la tarea de la trashline
     */
    public void trashLineTask(final String cod) {

        // Same flow as the quantity task: placeholder prices and spinner, the removal request in
        // the background, then a reload whether it worked or not.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {

                refreshPrice();

                progressDialog.setMessage("Eliminando referencia, espere...");
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                return setCartTrashLine(cod);
            }

            @Override
            protected void onPostExecute(String numProductos) {
                super.onPostExecute(numProductos);
                // A null response shows the generic error; anything else counts as removed,
                // without the response content being checked.
                Snackbar.make(findViewById(R.id.list_layout), numProductos != null ? "Producto eliminado del carrito." : getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
                startSearchTask();
                progressDialog.dismiss();
            }
        }.execute();
    }


    /**
     * Método que muestra el diálogo durante el trámite del pedido
     */
    public void showDialogCartFinish() {
        // Shown by CartFinishTask before the request and closed through dismissDialogCartFinish in
        // its onPostExecute.
        progressDialog.setMessage("Finalizando y tramitando el pedido en nuestro sistema... Espere un momento");
        progressDialog.show();
    }

    /**
     * Método que crea un alert Dialog en el caso de error
     */
    public void showAlertErrorCartFinish() {

        // Reuses the shared builder, whose accept button shows the list again and reloads the cart
        // so it can be retried.
        alert.setTitle(R.string.err);
        alert.setMessage(R.string.showAlertErrorCartFinish);
        alert.setPositiveButton(R.string.acept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listView.setVisibility(View.VISIBLE);
                startSearchTask();
            }
        });
        alert.show();
    }

    /**
     * Método que crea un alert Dialog en el caso de que todo vaya correctamente
     */
    //alert de alerta de finalizacion
    public void showAlertCartFinish() {
        // A new builder is made so no buttons from the confirmation dialog are carried over. Next
        // opens the order data screen with codOrder and finishes this screen.
        alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.showAlertCartFinish);
        alert.setMessage(getResources().getString(R.string.pedido) + "Nº Pedido: " + codOrder + "\n");
        alert.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(CarritoActivity.this, OrderEditDataActivity.class);
                intent.putExtra("order", codOrder);
                startActivity(intent);
                finish();
            }
        });
        alert.show();
    }

    /**
     * Método que cierra el diálogo de progreso
     */
    public void dismissDialogCartFinish() {
        // Called at the end of CartFinishTask on every path.
        progressDialog.dismiss();
    }

    /**
     * Syncs the drawer icon and reloads the cart each time the screen returns to the foreground,
     * for example when coming back from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        action.syncState();
        startSearchTask();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onStart() {
        super.onStart();
        application.getDefaultTracker();
    }


    @Override
    protected void onStop() {
        super.onStop();
        application.getDefaultTracker();
    }


    /**
     * With the drawer open, Back only closes it; otherwise it starts MainActivity without calling
     * finish, so this screen stays in the back stack.
     */
    @Override
    public void onBackPressed() {
        if (dl.isDrawerOpen(Gravity.START|Gravity.LEFT)) {
            dl.closeDrawer(Gravity.START|Gravity.LEFT);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // Metodos para el mapeo del JSON de Objetos
    //////////////////////////////////////////////////////////////////////////

    /**
     * Método para el mapeo de la información del carrito y sus líneas
     */
    private Cart mapCartFromResponse(JSONObject myCart) throws JSONException {
        // Construimos el objeto Carrito

        Cart cart = new Cart();
        // Maps ID, TOTAL, SUBTOTAL and each ITEMS entry, and returns null for a null response. A
        // missing key throws JSONException, which getCart turns into null. An ITEMS array with two
        // entries gives a cart with two CartItem objects.
        ArrayList<CartItem> items = new ArrayList<CartItem>();

        if (myCart != null) {
            cart.setId(myCart.getString("ID"));
            cart.setTotalPrice(myCart.getDouble("TOTAL"));
            cart.setSubTotalPrice(myCart.getDouble("SUBTOTAL"));
            JSONArray itemsJson = myCart.getJSONArray("ITEMS");
            for(int i=0;i<itemsJson.length();i++){
                JSONObject itemJson = itemsJson.getJSONObject(i);
                CartItem item = new CartItem();
                item.setName(itemJson.getString("DENOMINACION"));
                item.setCode(itemJson.getString("CODE"));
                // UND is read twice, once as int and once as long, because both setters are
                // filled.
                item.setUnd(itemJson.getInt("UND"));
                item.setUnds(itemJson.getLong("UND"));
                item.setPrice(itemJson.getDouble("PRECIO"));
                items.add(item);
            }
            cart.setItems(items);
            return cart;
        } else {
            cart = null;
        }
        return cart;
    }

    /**
     * Método para el mapeo de la información del producto resultante del carrito
     */
    //Muestra la información del producto del carrito
    private Product mapProductDetails(JSONObject myProducto) throws JSONException {
        // Construimos el objeto Producto
        Product producto = new Product();

        // Every key read here is required; a missing one throws, and getProductDetails turns that
        // into a null product.
        if (myProducto != null) {
            // Añadimos propiedades a nuestro objeto
            producto.setCode(myProducto.getString("REF"));
            producto.setEan(myProducto.getString("EAN"));
            producto.setName(myProducto.getString("NAME"));
            producto.setDenominacion(myProducto.getString("DENOMINACION"));
            producto.setPictureUrl(myProducto.getString("IMG"));
            producto.setDescripcion(myProducto.getString("DESCRIPCION"));
            producto.setManufacturerName(myProducto.getString("FABRICANTE"));
            producto.setPVD(myProducto.getDouble("PVD"));
            producto.setPVDC(myProducto.getDouble("PVDC"));
            producto.setPVDS(myProducto.getDouble("PVDS"));
            producto.setPVP(myProducto.getDouble("PVP"));
            producto.setPVPS(myProducto.getDouble("PVPS"));
            producto.setMargin(myProducto.getInt("MARGIN"));
            producto.setMarginDif(myProducto.getDouble("MARGIN_DIF"));
            producto.setMarginPVP(myProducto.getDouble("MARGIN_PVP"));
            producto.setPVPM(myProducto.getDouble("PVPM"));
            producto.setOffert(myProducto.getBoolean("OFFERT"));
            producto.setOffertPrice(myProducto.getDouble("PRICE_OFFERT"));
            producto.setCanon(myProducto.getDouble("CANON"));
            producto.setOffertPriceBase(myProducto.getDouble("PRICE_OFFERT_BASE"));
            producto.setOffertDiscount(myProducto.getString("OFFERT_DISCOUNT"));
            producto.setAvailability(myProducto.getInt("STOCK"));

            // GALERIA DE IMAGENES
            producto.setPictureGallery(myProducto.getString("URL_IMGS_THUMBPIC")); //imagenes miniatura
            producto.setPictureGalleryPic(myProducto.getString("URL_IMGS_PIC")); //imagenes grandes

            producto.setFamilyCode(myProducto.getString("FAMILIA"));
            producto.setSubFamilyCode(myProducto.getString("SUBFAMILIA"));

            producto.setFavorite(myProducto.getBoolean("FAVORITE"));
            producto.setDemand(myProducto.getBoolean("DEMAND"));

            producto.setEscandallo(myProducto.getBoolean("ESCANDALLO"));

            // If ESCANDALLO_DATA has entries, only those are mapped and CUALIDADES is never read.
            // If it is empty, CUALIDADES becomes required and is mapped instead. Two entries give
            // two Escandallo objects and no qualities.
            JSONArray escandalloJson = myProducto.getJSONArray("ESCANDALLO_DATA");
            ArrayList<Escandallo> escandallos = new ArrayList<Escandallo>();
            if (escandalloJson.length() > 0) {
                for(int i=0;i<escandalloJson.length();i++){
                    JSONObject itemJson = escandalloJson.getJSONObject(i);
                    Escandallo escandallo = new Escandallo();
                    escandallo.setCode(itemJson.getString("ESC_COD"));
                    escandallo.setUnd(itemJson.getInt("ESC_UND"));
                    escandallo.setName(itemJson.getString("ESC_NAME"));
                    escandallo.setStock(itemJson.getInt("ESC_STOCK"));
                    escandallo.setImg(itemJson.getString("ESC_IMG"));
                    escandallos.add(escandallo);
                }
                producto.setEscandalloData(escandallos);
            } else {
                JSONArray cualidadesJson = myProducto.getJSONArray("CUALIDADES");
                ArrayList<Cualidades> cualidades = mapCualidades(cualidadesJson);
                producto.setCualidades(cualidades);
            }

        } else {
            producto = null;
        }
        return producto;
    }

    /**
     * Turns each CUALIDADES entry into a Cualidades with its VALORES list. Two entries with three
     * and one values give a list of two, holding three and one CualidadValor. An empty array gives
     * an empty list.
     */
    private ArrayList<Cualidades> mapCualidades(JSONArray cualidadesJson) throws JSONException {
        ArrayList<Cualidades> cualidadesList = new ArrayList<Cualidades>();

        // Propiedades relativas a las cualidades del producto. Las guardamos en un ArrayList
        for (int i = 0; i < cualidadesJson.length(); i++) {
            // Obtenemos el numero de cualidades+valores que tiene el producto.
            Cualidades cualidad = new Cualidades();
            cualidad.setNameCualidad(cualidadesJson.getJSONObject(i).getString("CUALIDAD_NAME"));
            cualidad.setCualidad(cualidadesJson.getJSONObject(i).getString("CUALIDAD"));

            JSONArray valoresJson = cualidadesJson.getJSONObject(i).getJSONArray("VALORES");
            ArrayList<CualidadValor> valores = new ArrayList<CualidadValor>();
            for(int v=0; v < valoresJson.length(); v++) {
                CualidadValor valor = new CualidadValor();
                valor.setNameValor(valoresJson.getJSONObject(v).getString("NAME_VALOR"));
                valor.setValor(valoresJson.getJSONObject(v).getString("VALOR"));
                valores.add(valor);
            }

            cualidad.setValores(valores);

            cualidadesList.add(cualidad);
        }
        return cualidadesList;
    }
}
