/*
 * Runs a barcode scanner screen: a scanner view embedded in the layout decodes codes, and
 * handleResult first checks connectivity with a ping on a background thread. QR codes are offered
 * as links to open, while any other format starts a SearchTask that fetches the product by its
 * code and fills the detail panel with name, manufacturer, price and image. From that panel the
 * user can open the product details or pick a quantity, which dialogAddCart turns into a URL that
 * AddCartTask sends. State passes between steps through fields: code, then resultProductScanner,
 * then url_consulta. After each result, newScan must resume the preview and clear the panel, or no
 * further codes are delivered.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.Product;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.ProductModule;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Result;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.AuthentificatorMasterKey;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.BarcodeFormat;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.URLDecode;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ZBarScannerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives decoded codes through the ZBarScannerView.ResultHandler callback handleResult, which
 * onResume registers on the scanner view.
 */
public class ScannerActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler{

    private ZBarScannerView mScannerView;
    private TextView denominacion;
    private TextView manufacturer;
    private TextView price;
    private ImageView image;
    private Menu menuBar;
    private Toolbar toolbar;
    private LinearLayout btn_products_details;
    private LinearLayout btn_products_add_cart;
    private LinearLayout scan_detail;
    private LinearLayout noData;
    private TextView scanText;
    /**
     * Contents of the last scanned code, set in handleResult and read by the QR dialog and
     * consultarProducto.
     */
    protected String code;
    protected SearchTask st;
    /**
     * Starts as "0" in onCreate and is overwritten with the searched code after each SearchTask
     * finishes.
     */
    protected String tempRefAnt;
    protected String ccl;
    protected String token;
    /**
     * Encoded query string built by setCartAddLine; url_consulta below is the full cart request
     * that AddCartTask reads from the field, so it must be set before the task is executed.
     */
    protected String url_codificada;
    protected String url_consulta;
    protected AuthentificatorMasterKey masterKey;
    protected AlertDialog.Builder alert;
    public ProgressDialog progressDialog;
    protected ClaseConexion conexion;
    protected JSONObject jsonObject;
    protected AddCartTask act;

    /**
     * Static, so every instance shares them; each onCreate reassigns them to the "preferencias"
     * file.
     */
    public static SharedPreferences sp;
    public static SharedPreferences.Editor editor;
    public ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
    /**
     * Written by SearchTask on its background thread and read on the UI thread afterwards; only
     * element 0 is ever used, and it is null when the request or the mapping failed.
     */
    protected List<ProductModule> resultProductScanner;
    /**
     * While loading, a stub is shown, with separate placeholders for an empty URI or a failed
     * load. resetViewBeforeLoading clears the previous product's picture before the new one
     * arrives.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.preview)          // Display Stub Image
            .showImageForEmptyUri(R.drawable.ic_empty)  // If Empty image found
            .showImageOnFail(R.drawable.ic_error)       // If something went wrong
            .cacheInMemory(true)
            .resetViewBeforeLoading(true)
            .cacheOnDisc(true)
            .build();

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bar_scanner);   // Set the scanner view as the content view
        // The scanner view is created in code and placed inside content_frame rather than declared
        // in the layout.
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        mScannerView = new ZBarScannerView(this);    // Programmatically initialize the scanner view
        contentFrame.addView(mScannerView);

        sp = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        editor = sp.edit();
        ccl = GlobalParams.COD_USER;
        token = GlobalParams.TOKEN_USER;
        tempRefAnt = "0";

        scanText = (TextView) findViewById(R.id.scanText);
        denominacion = (TextView) findViewById(R.id.scanDenoText);
        manufacturer = (TextView) findViewById(R.id.scanManufacturer);
        price = (TextView) findViewById(R.id.scanPrice);
        scanText.setVisibility(View.VISIBLE);
        image = (ImageView) findViewById(R.id.scanImg);
        btn_products_details = (LinearLayout) findViewById(R.id.btn_scanner_details);
        btn_products_add_cart = (LinearLayout) findViewById(R.id.btn_scanner_add_cart);
        scan_detail = (LinearLayout) findViewById(R.id.scan_detail);
        noData = (LinearLayout) findViewById(R.id.empty_network);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar!=null){
            toolbar.setTitle(getResources().getString(R.string.title_flash));
            setSupportActionBar(toolbar);

        }
        // The same isPrefMargin flag later diverts the add-to-cart button to a warning instead of
        // the quantity dialog.
        if (sp.getBoolean("isPrefMargin", false)){
            toolbar.setBackgroundColor(getResources().getColor(R.color.main_orange));
        }else{
            toolbar.setBackgroundColor(getResources().getColor(R.color.AzulCorporativo));
        }

        // One shared spinner reused by every SearchTask; not cancelable, so the user waits until
        // onPostExecute dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);

        conexion = new ClaseConexion();
        masterKey = new AuthentificatorMasterKey(this);
        // One builder shared by the QR dialog and dialogoOpciones, each of which sets its own
        // title, message and buttons before showing. Not cancelable, so the user must press a
        // button, and every button either resumes scanning or leaves the screen.
        alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        // The return value is ignored here; on API 23+ without the permission this starts a
        // request with code 1, answered in onRequestPermissionsResult.
        isCameraPermissionGranted();
        newScan();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_general, menu);
        // Camera and flash-off items are shown and search hidden; menuBar is kept so the flash
        // cases can swap the visible item later.
        menu.findItem(R.id.OpcCamera).setVisible(true);
        menu.findItem(R.id.OpcFlashOFF).setVisible(true);
        menu.findItem(R.id.OpcSearch).setVisible(false);
        menuBar = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.OpcCamera://nuevo escaneo
                newScan();
                break;
            // The two flash items act as a toggle pair: the visible item names the current state,
            // and selecting it switches the flash and shows the other item.
            case R.id.OpcFlashON://cambiar a flash off
                try {
                    menuBar.findItem(R.id.OpcFlashOFF).setEnabled(true);
                    menuBar.findItem(R.id.OpcFlashOFF).setVisible(true);
                    menuBar.findItem(R.id.OpcFlashON).setVisible(false);
                    mScannerView.setFlash(false);
                }catch(Exception e){
                    exceptionMessage(e);
                    Snackbar.make(findViewById(R.id.content_frame), getResources().getString(R.string.error_flash), Snackbar.LENGTH_LONG)
                                .show();
                }
                Snackbar.make(findViewById(R.id.content_frame), getResources().getString(R.string.flash_desactivado), Snackbar.LENGTH_SHORT)
                            .show();
                break;
            case R.id.OpcFlashOFF://cambiar a flash on
                try {
                    menuBar.findItem(R.id.OpcFlashON).setEnabled(true);
                    menuBar.findItem(R.id.OpcFlashON).setVisible(true);
                    menuBar.findItem(R.id.OpcFlashOFF).setVisible(false);
                    mScannerView.setFlash(true);
                }catch(Exception e){
                    exceptionMessage(e);
                    Snackbar.make(findViewById(R.id.content_frame), getResources().getString(R.string.error_flash), Snackbar.LENGTH_LONG)
                                .show();
                }
                Snackbar.make(findViewById(R.id.content_frame), getResources().getString(R.string.flash_activo), Snackbar.LENGTH_SHORT)
                            .show();
                break;
            default:
                // Items not handled here fall through to the default handling.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void handleResult(Result rawResult) {
        // Kept final so the anonymous task below can read it after this method returns.
        final BarcodeFormat format = rawResult.getBarcodeFormat();
        code = rawResult.getContents();

        // The ping blocks, so it runs in doInBackground; onPostExecute then reacts on the UI
        // thread.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return isOnlineNet();
            }

            @Override
            protected void onPostExecute(Boolean online) {
                // Skips any dialog if the activity is closing, since showing one on a finishing
                // window can fail.
                if (isFinishing()) return;
                if(online){
                    // QR contents are treated as a URL to open; every other format is treated as a
                    // product code to look up.
                    if(format == BarcodeFormat.QRCODE){
                        alert.setTitle(R.string.aviso);
                        alert.setMessage("Será redireccionado a la página "+code+" . Si desea continuar bajo su responsabilidad pulse Ir, en caso contrario pulse cancelar.");
                        alert.setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Opens the contents with ACTION_VIEW; text that no installed
                                    // app can handle raises ActivityNotFoundException, which shows
                                    // an error and resumes scanning.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(code)));
                                } catch (ActivityNotFoundException e) {
                                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG)
                                            .show();
                                    newScan();
                                }
                            }
                        });
                        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                newScan();
                            }
                        });
                        alert.show();
                    }else{
                        consultarProducto();
                    }
                }else{
                    // Offline: only a message is shown, and scanning resumes through the camera
                    // item, the back key or the lifecycle callbacks that call newScan.
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.err_connection), Snackbar.LENGTH_LONG)
                            .show();
                }
            }
        }.execute();
    }

    /**
     * Runs an external ping with a single packet and waits for it to exit; exit status 0 means a
     * reply came back, and any other status or any exception gives false. It blocks, so it is only
     * called from a background thread.
     */
    public Boolean isOnlineNet() {

        try {
            Process p = Runtime.getRuntime().exec("ping -c 1 www.google.es");

            int val           = p.waitFor();
            p.destroy();
            boolean reachable = (val == 0);
            return reachable;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * An AsyncTask can run only once, so each lookup creates a new SearchTask carrying the current
     * code.
     */
    public void consultarProducto() {
        st = new SearchTask(code);
        st.execute();
    }

    /**
     * Below API 23 the permission is granted at install time; from API 23 it must be granted at
     * runtime.
     */
    public boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array (request interrupted) counts as denied, which returns to
        // MainActivity and closes this screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, getResources().getString(R.string.permisos_aceptados), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.permisos_denegados), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Requires resultProductScanner to hold at least one product, whose reference becomes the code
     * parameter. For und = 3, the parameters are ccl, token, that reference and und = 3, and the
     * encoded string returned is appended to the cart endpoint.
     */
    public String setCartAddLine(int und){
        URLDecode.putParam("ccl", ccl);
        URLDecode.putParam("token", token);
        URLDecode.putParam("code", resultProductScanner.get(0).getRef());
        URLDecode.putParam("und", und);
        URLDecode.addParam(URLDecode.getObjectParam(true));
        return URLDecode.getDecodeUrl();
    }

    /**
     * Sends the add-to-cart request built earlier in url_consulta, ignoring its arguments, and
     * stores the response in the shared jsonObject field while showing its own progress dialog.
     */
    public class AddCartTask extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ScannerActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                jsonObject = conexion.sendRequest(url_consulta);
                if (jsonObject != null) {
                    return jsonObject;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            int codReturn;
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (json != null) {
                try {
                    // Codes 1 and 2 both count as success and open the options dialog, 0 reports a
                    // cart error, and any other value an unknown result; a response without
                    // "return" only logs the JSONException.
                    codReturn = json.getInt("return");
                    switch (codReturn) {
                        case 0:
                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.errorCart), Snackbar.LENGTH_LONG)
                                    .show();

                            break;
                        case 1:
                            dialogoOpciones();
                            break;
                        case 2:
                            dialogoOpciones();
                            break;
                        default:
                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unknownCart), Snackbar.LENGTH_LONG)
                                    .show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Quantity picker: the plus button caps at 100 and the minus button floors at 1, and either
     * button on an empty field sets 1. For example, "99" plus gives 100, "100" plus stays 100, and
     * "1" minus gives 0, which is raised back to 1.
     */
    public void dialogAddCart(){
        final Dialog addDialog = new Dialog(this);
        addDialog.setTitle(getResources().getString(R.string.addUnds));
        addDialog.setContentView(R.layout.item_product_add_cart);
        addDialog.setCanceledOnTouchOutside(true);
        addDialog.show();
        final EditText editTextUnid = (EditText) addDialog.findViewById(R.id.edit_product_unid);
        final LinearLayout editUnidAdd = (LinearLayout) addDialog.findViewById(R.id.btn_add);
        final LinearLayout editUnidDel = (LinearLayout) addDialog.findViewById(R.id.btn_del);
        Button btn_add_cart = (Button) addDialog.findViewById(R.id.btn_product_add_cart);
        // Places the cursor after the existing text; both buttons repeat this after rewriting the
        // value.
        editTextUnid.setSelection(editTextUnid.getText().length());

        /*Botón añadir un producto en diálogo para añadir al carrito*/
        editUnidAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int num = 1;
                if (editTextUnid.getText().length() > 0) {
                    num = Integer.parseInt(editTextUnid.getText().toString());
                    num = num + 1;
                    if (num >= 100) {
                        num = 100;
                    }
                }
                editTextUnid.setText(""+num);
                editTextUnid.setSelection(editTextUnid.getText().length());
            }
        });

        /*Botón quitar un producto en diálogo para añadir al carrito*/
        editUnidDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int num = 1;
                if (editTextUnid.getText().length() > 0) {
                    num = Integer.parseInt(editTextUnid.getText().toString());
                    num = num - 1;
                    if (num <= 0) {
                        num = 1;
                    }
                }
                editTextUnid.setText(""+num);
                editTextUnid.setSelection(editTextUnid.getText().length());
            }
        });

        /* Botón añadir al carrito*/
        btn_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows an error and keeps the dialog open, so no request is sent.
                if (editTextUnid.getText().length() == 0) {
                    editTextUnid.setError(getResources().getString(R.string.error_field_required));
                    return;
                }
                // The URL is stored in fields before the task starts because AddCartTask reads
                // url_consulta rather than its arguments.
                url_codificada = setCartAddLine(Integer.parseInt(editTextUnid.getText().toString()));
                String url = "https://gestion.store.example/webservice/wsdl.server.mobile.php/setCartAdd";
                url_consulta = url + url_codificada;
                addDialog.dismiss();
                act = new AddCartTask();
                act.execute();
            }
        });
    }

    /**
     * String.valueOf turns a null message into "null" instead of failing inside the log call.
     */
    public void exceptionMessage(Exception e){
        Log.e("Exception", String.valueOf(e.getMessage()));
    }

    /**
     * Called from SearchTask.doInBackground, so the network request runs off the UI thread. Any
     * failure, network or JSON, is logged and yields null, which SearchTask treats the same as no
     * match.
     */
    public List<ProductModule> getProductScanner(String key){
        List<ProductModule> productModuleList = null;
        try {
            URLDecode.putParam("key", key);
            URLDecode.putParam("ccl", ccl);
            URLDecode.putParam("token", token);
            URLDecode.addParam(URLDecode.getObjectParam(true));
            String cadena = URLDecode.getDecodeUrl();
            String URI = "https://gestion.store.example/webservice/wsdl.server.mobile.php/getProductScanner";
            URI += cadena;
            productModuleList = mapProductModule(conexion.sendRequest(URI));
        }catch (Exception e){
            exceptionMessage(e);
        }
        return productModuleList;
    }

    /**
     * Shown after a successful cart add: one button opens the cart and closes this screen, the
     * other resumes scanning.
     */
    public void dialogoOpciones(){
        alert.setTitle(getResources().getString(R.string.produc_added))
                .setMessage(getResources().getString(R.string.elegir_opcion))
                .setPositiveButton(getResources().getString(R.string.carrito), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Abrir carrito
                        startActivity(new Intent(ScannerActivity.this, CarritoActivity.class));
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.scan), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        newScan();
                    }
                });
        alert.show();
    }

    /**
     * Re-arms the scanner with this activity as handler, since after a result the preview stays
     * paused, and clears the panel; exceptions are only logged.
     */
    public void newScan(){
        try {
            mScannerView.resumeCameraPreview(this);
            limpiarDetalles();
        } catch (Exception e){
            exceptionMessage(e);
        }
    }

    /**
     * Resets the panel to the "not found" text and placeholder image, then hides it; scan_detail's
     * visibility is what onBackPressed checks.
     */
    public void limpiarDetalles(){
        denominacion.setText("Referencia no encontrada");
        manufacturer.setText("");
        price.setText("");
        imageLoader.displayImage("http://img.store.example/234/nofoto.jpg", image, options);
        btn_products_details.setVisibility(View.GONE);
        btn_products_add_cart.setVisibility(View.GONE);
        scanText.setVisibility(View.GONE);
        scan_detail.setVisibility(View.GONE);
    }

    /**
     * A missing "Items" key throws out to getProductScanner, while a missing or mistyped field in
     * any item returns null for the whole list; an empty array gives an empty list.
     */
    private List<ProductModule> mapProductModule(JSONObject response) throws JSONException {
        ArrayList<ProductModule> productList = new ArrayList<ProductModule>();
        JSONArray items = response.getJSONArray("Items");
        ProductModule product; // item individual
        try {
            if (items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    product = new ProductModule();
                    product.setRef(items.getJSONObject(i).getString("REF"));
                    product.setName(items.getJSONObject(i).getString("NAME"));
                    product.setFamilia(items.getJSONObject(i).getString("FAMILIA"));
                    product.setSubfamilia(items.getJSONObject(i).getString("SUBFAMILIA"));
                    product.setUrlImagen(items.getJSONObject(i).getString("IMG"));
                    product.setManufacturerName(items.getJSONObject(i).getString("FABRICANTE"));
                    product.setPrice(items.getJSONObject(i).getDouble("PVD"));
                    product.setPriceOffert(items.getJSONObject(i).getDouble("PRICE_OFFERT"));
                    product.setOffert(items.getJSONObject(i).getBoolean("OFFERT"));
                    product.setOffertDiscount(items.getJSONObject(i).getString("OFFERT_DISCOUNT"));
                    product.setAvailability(items.getJSONObject(i).getInt("STOCK"));
                    productList.add(product);
                }
            }

        } catch (Exception e) {
            exceptionMessage(e);
            return null;
        }
        return productList;
    }

    /**
     * The code field shadows the activity's code and is fixed at construction, so a later scan
     * cannot change the code this task searches.
     */
    public class SearchTask extends AsyncTask<Void,Void,Void> {
        public String code;

        protected SearchTask(String code){
            this.code = code;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.buscando));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            resultProductScanner = getProductScanner(code);
            return null;
        }

        @Override
        protected void onPostExecute(Void a) {
            super.onPostExecute(a);
            tempRefAnt = code;
            // Only the first match is shown. The price is hidden when GlobalParams.BLOQ_USER is
            // set, and otherwise it is formatted by Product.formatPrice with a euro sign appended.
            if(resultProductScanner != null && resultProductScanner.size() > 0) {
                denominacion.setText(resultProductScanner.get(0).getName());
                manufacturer.setText(resultProductScanner.get(0).getManufacturerName());
                if (GlobalParams.BLOQ_USER == false) {
                    price.setText(Product.formatPrice(resultProductScanner.get(0).getTotalPrice()) + "€");
                    price.setVisibility(View.VISIBLE);
                } else {
                    price.setVisibility(View.GONE);
                }
                imageLoader.displayImage(resultProductScanner.get(0).getUrlImagen(), image, options);
                btn_products_details.setVisibility(View.VISIBLE);
                btn_products_add_cart.setVisibility(View.VISIBLE);
                scan_detail.setVisibility(View.VISIBLE);
                scanText.setVisibility(View.GONE);
                // The listeners are replaced on each successful search and read
                // resultProductScanner when clicked, so they act on the latest result.
                btn_products_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ScannerActivity.this, ProductDetailsActivity.class);
                        intent.putExtra("Code", resultProductScanner.get(0).getRef());
                        startActivity(intent);
                    }
                });
                btn_products_add_cart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With isPrefMargin on, adding is blocked by a warning whose accept button
                        // opens the profile screen on tab 2, through the master key screen when
                        // the passcode block is active.
                        if (sp.getBoolean("isPrefMargin", false)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ScannerActivity.this);
                            builder.setTitle(getResources().getString(R.string.warning));
                            builder.setMessage(getResources().getString(R.string.notice));
                            builder.setPositiveButton(getResources().getString(R.string.acept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(ScannerActivity.this, PerfilFragmentActivity.class);
                                    intent.putExtra("tab_activa", 2);
                                    if (masterKey.is_block_passcode()) {
                                        masterKey.startActivityMasterKey(intent);
                                    } else {
                                        startActivity(intent);
                                    }
                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                            builder.create();
                            builder.show();
                        } else {
                            dialogAddCart();
                        }
                    }
                });
            }else{
                // No match or a failed request shows a message and resumes scanning right away.
                Toast.makeText(ScannerActivity.this, getResources().getString(R.string.errorseacher), Toast.LENGTH_LONG).show();
                newScan();
            }
            // Reached in both branches, so the shared spinner is always dismissed.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a shown product and resumes scanning; only with the panel hidden does
        // it leave for MainActivity.
        if (scan_detail.getVisibility() == View.VISIBLE) {
            newScan();
        }else {
            super.onBackPressed();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A restart is followed by onStart and onResume, which call newScan again.
        newScan();
    }


    @Override
    protected void onStart() {
        super.onStart();
        newScan();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler must be registered and the camera started before newScan resumes the
        // preview.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
        newScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the screen is not visible; onResume starts it again.
        mScannerView.stopCamera();           // Stop camera on pause
    }
}
