/*
 * Runs the app's home screen: a timed banner slider, three horizontal product rows (offers, news,
 * liquidation), a shortcut grid, a search box, and an options menu that opens passcode-gated
 * screens, switches a "store" mode and logs out. Loading is a chain of AsyncTasks: onCreate calls
 * startBannerTask, GetBanners fetches the banner list, and GetImageBanners downloads and scales
 * each image, sets up the slider and calls starTask, whose Conectar task fills the rows and then
 * calls checkCart. The url_consulta*, url_codificada* and jsonObject* fields are shared slots that
 * several methods overwrite, so each must be written just before the task that reads it starts.
 * The SharedPreferences flag isPrefMargin picks between normal and store mode, which changes the
 * toolbar, the menu label and the grid's second button. Banner taps go through readUrl, which
 * opens a promotion, a search or a product, or resolves a category through the GetIds lookup.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrimex.ptmarketing04.pruebasconexion.Adapters.MainModulesAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Adapters.MenuItemAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Banner;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.MenuItems;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Product;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.ProductModule;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.AuthentificatorMasterKey;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ExpandableHeightGridView;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GetUris;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.Mapeos;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.URLDecode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.onesignal.OneSignal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item clicks are handled for the shortcut grid gv only, and starTask registers the listener after
 * fillButtons has built the items, so a click's position indexes the current botones list.
 */
public class MainActivity extends MenuActivity implements AdapterView.OnItemClickListener {

    /**
     * These are static, so they are reachable as MainActivity.sp and MainActivity.editor; every
     * onCreate reassigns both to the private "preferencias" file, and all mode and passcode checks
     * in this class read through them.
     */
    public static SharedPreferences.Editor editor;
    public static SharedPreferences sp;

    protected Toolbar tb;
    protected ExpandableHeightGridView gv;
    protected EditText et;
    protected ImageButton button_buscar;
    protected EditText etSearch;
    protected ViewPager imgSlider;
    protected ListView lv;
    protected RecyclerView rvProductsNews;
    protected RecyclerView rvProductOffert;
    protected RecyclerView rvProductLiq;
    protected TextView tvNews;
    protected TextView tvOfferts;
    protected TextView tvLiq;
    /**
     * GetBanners, PreferencesTask and Conectar share this connection; RemoveAllCartTask creates
     * its own ClaseConexion instead.
     */
    protected ClaseConexion devuelveJSON;
    //String codificacion
    protected String url_codificada;
    /**
     * These slots are reused: in starTask slot 1 holds the news token and slot 2 the liquidation
     * token, while startSearchTask puts the tarifa, IVA and margin preference strings in slots 1
     * to 3.
     */
    protected String url_codificada1;
    protected String url_codificada2;
    protected String url_codificada3;
    //URLs de consulta
    protected String url_consulta = "https://gestion.store.example/webservice/wsdl.server.mobile.php/getConfigModule";
    /**
     * The full URLs are reused the same way: url_consulta1 and url_consulta2 are news and
     * liquidation for Conectar, or two of the three preference calls for PreferencesTask.
     * url_consulta, declared above, starts as a config URL, but startBannerTask replaces it in
     * onCreate before any task reads it, and starTask and codificacion later replace it for offers
     * and for cart clearing.
     */
    protected String url_consulta1;
    protected String url_consulta2;
    protected String url_consulta3;
    //Barra menu lateral
    protected DrawerLayout dl;
    /**
     * The drawer toggle is built in onCreate on the shared drawer; onResume and onRestart call
     * syncState so the toolbar icon matches the drawer's open state.
     */
    protected ActionBarDrawerToggle action;
    /**
     * This starts an Intent behind the passcode screen. It is used when PASSCODE_ACTIVE is set
     * with a non-empty PASSCODE, and unconditionally when leaving store mode.
     */
    protected AuthentificatorMasterKey masterKey;
    /**
     * Grid entries are kept in display order; onItemClick reads the tapped entry's id from here,
     * so positions and ids stay in step with what fillButtons last built.
     */
    protected ArrayList<MenuItems> botones = new ArrayList<>();
    //Lista de banners
    protected List<Banner> banners = new ArrayList<Banner>();
    /**
     * images holds one image URL per banner, in the same order as banners, and finalImg holds the
     * scaled drawables GetImageBanners makes from them; slider page i is looked up as
     * banners.get(i) in getUrl.
     */
    protected ArrayList<String> images = new ArrayList<String>();
    protected ArrayList<BitmapDrawable> finalImg = new ArrayList<>();
    //Dimensiones de las imagenes del slider
    protected double width;
    /**
     * Screen width and the derived banner height are in pixels; onCreate computes them and
     * GetImageBanners uses them as the target size for every scaled banner bitmap.
     */
    protected double height;
    //Menu y preferencias
    protected Menu menu;
    /**
     * These are the values startSearchTask sends: pref_pvp is "PVD" or "PVP", and pref_iva and
     * pref_margin are "0" or "1".
     */
    protected String pref_pvp;
    protected String pref_iva;
    protected String pref_margin;
    //JSON del main
    protected JSONObject jsonObject;
    /**
     * Both PreferencesTask and Conectar write jsonObject1 to jsonObject3. Conectar's onPostExecute
     * maps jsonObject1 as news and jsonObject2 as liquidation, and maps jsonObject (declared
     * above) as offers, after GetBanners has also used that field for the banner list.
     */
    protected JSONObject jsonObject1;
    protected JSONObject jsonObject2;
    protected JSONObject jsonObject3;
    /**
     * This holds the last Banner built by GetBanners' loop; each iteration makes a new one, so
     * entries already added to banners are not overwritten.
     */
    protected Banner banner;
    /**
     * These are the full lists Mapeos returns for each row; the sub* lists hold at most the first
     * ten of each, and the row adapters and click handlers index those.
     */
    protected ArrayList<ProductModule> novedades;
    protected ArrayList<ProductModule> ofertas;
    protected ArrayList<ProductModule> liquidacion;
    protected ArrayList<ProductModule> subnovedades;
    protected ArrayList<ProductModule> subofertas;
    protected ArrayList<ProductModule> subliquidacion;
    protected Product product;
    //Variables del slider
    private int totalImg; //Imagenes con banners activos
    /**
     * Each startSlider call creates a new Timer, since a cancelled Timer cannot schedule again;
     * onPause cancels it, and null means the slider has not started.
     */
    private Timer timer = null;
    /**
     * This is the period in milliseconds between slider page changes; the first change happens
     * with no delay.
     */
    private static final Integer DURATION = 5000;
    /**
     * This is the index of the next slider page to show; the timer task advances it and wraps it
     * to 0 at totalImg.
     */
    private int post; // pagina
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Filled from the default display in onCreate; only widthPixels is used.
     */
    protected DisplayMetrics metrics = new DisplayMetrics();
    /**
     * readUrl cuts these slugs out of a category banner link, and GetIds reads them once the map
     * files arrive; subfamilia and fabricante are "" when the link lacks that level.
     */
    protected String familia;
    protected String subfamilia;
    protected String fabricante;
    protected String code;
    /**
     * GetIds cuts these codes from the map files. They are fields and are not reset between
     * lookups, so a name that is not found keeps the previous value, or null on the first lookup.
     */
    protected String idFam;
    protected String idSubfam;
    protected String idFab;
    /**
     * The three "more" labels open the same screens as tvNews, tvOfferts and tvLiq; Conectar sets
     * their text once data arrives.
     */
    protected TextView tvMas;
    protected TextView tvMas2;
    protected TextView tvMas3;

    /**
     * The lint check flags the missing one-argument super.onCreate; the call below goes to
     * MenuActivity's two-argument overload instead, which also takes the layout id.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_main);

        tb = (Toolbar) findViewById(R.id.toolbar);
        gv = (ExpandableHeightGridView) findViewById(R.id.gv);
        // et and etSearch are bound to the same view R.id.etSearch, so the hint set on et shows in
        // the box that searchKey reads through etSearch.
        et = (EditText) findViewById(R.id.etSearch);
        button_buscar = (ImageButton) findViewById(R.id.ibSearch);
        etSearch = (EditText) findViewById(R.id.etSearch);
        imgSlider = (ViewPager) findViewById(R.id.vpSlider);
        rvProductOffert = (RecyclerView) findViewById(R.id.rvProductsOfferts);
        rvProductsNews = (RecyclerView) findViewById(R.id.rvProductsNews);
        rvProductLiq = (RecyclerView) findViewById(R.id.rvProductsLiq);
        tvNews = (TextView) findViewById(R.id.tvNews);
        tvOfferts = (TextView) findViewById(R.id.tvOfferts);
        tvLiq = (TextView) findViewById(R.id.tvLiq);
        tvMas = (TextView) findViewById(R.id.tvMas);
        tvMas2 = (TextView) findViewById(R.id.tvMas2);
        tvMas3 = (TextView) findViewById(R.id.tvMas3);
        et.setHint(getResources().getString(R.string.buscar));

        sp = getSharedPreferences("preferencias", Context.MODE_PRIVATE); // Para guardar preferencias
        // One Editor is reused for every write in this class; each change block ends with
        // commit(), which writes synchronously before the tasks or screens started next read the
        // flags.
        editor = sp.edit();

        masterKey = new AuthentificatorMasterKey(this);
        devuelveJSON = new ClaseConexion();

        //Cambiamos color de la toolbar según el modo de la tienda
        if (sp.getBoolean("isPrefMargin", false) == true) {
            // In store mode the toolbar is orange and titled with the saved NAME_STORE ("" if
            // unset); otherwise it is the corporate blue with the app name.
            tb.setBackgroundColor(getResources().getColor(R.color.main_orange));
            tb.setTitle(sp.getString("NAME_STORE", ""));
        } else {
            tb.setBackgroundColor(getResources().getColor(R.color.AzulCorporativo));
            tb.setTitle(getResources().getString(R.string.app_name));
        }

        setSupportActionBar(tb);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Toggle del menu lateral
        action = new ActionBarDrawerToggle(this, MenuActivity.dl, tb, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // MenuActivity.dl is named explicitly because this class declares its own dl field, which
        // hides the inherited static one; the listener lets the toggle follow the drawer as it
        // opens and closes.
        MenuActivity.dl.addDrawerListener(action);

        //OneSignal, registra el aparato en su servicio
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).init();

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() { //Boton buscar del teclado
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent key) {
                // Only the keyboard's search action is consumed; returning false for any other
                // action leaves it to the default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey();
                    handled = true;
                }
                return handled;
            }
        });

        //calculo de anchura y altura de pantalla para mapeo de imagenes
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        // Above 1080 px the banner height scales with width at 450 per 1080 px, minus 60: a width
        // of 1440 gives 450*1440/1080 - 60 = 540. At 1080 or less it is a fixed 450, so the height
        // steps down at the threshold; a width of 1081 gives about 390.4. The double is truncated
        // to int when the bitmaps are scaled.
        if (width > 1080) {
            height = (450 * width / 1080) - 60; // Altura proporcional al ancho
        } else {
            height = 450;
        }

        // The slider starts at page 0 for each new instance.
        post = 0;

        // Each section title and its "more" label open the same activity: news and tvMas go to
        // ProductsNewsActivity, offers and tvMas2 to ProductOffersActivity, and liquidation and
        // tvMas3 to ProductLiquidation.
        tvNews.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Click action
                Intent intent = new Intent(MainActivity.this, ProductsNewsActivity.class);
                startActivity(intent);
            }
        });

        tvOfferts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Click action
                Intent intent = new Intent(MainActivity.this, ProductOffersActivity.class);
                startActivity(intent);
            }
        });

        tvLiq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Click action
                Intent intent = new Intent(MainActivity.this, ProductLiquidation.class);
                startActivity(intent);
            }
        });

        tvMas.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Click action
                Intent intent = new Intent(MainActivity.this, ProductsNewsActivity.class);
                startActivity(intent);
            }
        });

        tvMas2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Click action
                Intent intent = new Intent(MainActivity.this, ProductOffersActivity.class);
                startActivity(intent);
            }
        });

        tvMas3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Click action
                Intent intent = new Intent(MainActivity.this, ProductLiquidation.class);
                startActivity(intent);
            }
        });


        // This starts the loading chain. On this path the product rows are only requested from the
        // last banner step, so when the banner request fails the rows are not loaded.
        startBannerTask();

        // The keyboard stays hidden when the screen opens, even if the search box takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * OpcStore is labelled with the current mode: TIENDA ON when isPrefMargin is true and TIENDA
     * OFF otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The Menu is kept so the store-mode dialog can relabel OpcStore after the menu was built.
        this.menu = menu;

        if (sp.getBoolean("isPrefMargin", false) == false) {
            menu.findItem(R.id.OpcStore).setTitle("TIENDA OFF");
        } else {
            menu.findItem(R.id.OpcStore).setTitle("TIENDA ON");
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item returns true; only the default branch asks MenuActivity for the
        // answer.
        boolean devolver = true;

        switch (item.getItemId()) {
            // The home button is consumed here with no action of its own.
            case android.R.id.home:
                break;
            case R.id.OpcOrderList:

                // Blocked users get only an informative dialog; otherwise the orders list opens,
                // behind the passcode when one is active.
                if (!GlobalParams.BLOQ_USER) {
                    Intent ordersIntent = new Intent(MainActivity.this, OrderListActivity.class);
                    // A missing PASSCODE reads as "xxxx", which is not empty, so with
                    // PASSCODE_ACTIVE true the passcode screen is used unless an empty PASSCODE
                    // was stored. The same test guards the three profile entries below.
                    if (sp.getBoolean("PASSCODE_ACTIVE", false) == true && sp.getString("PASSCODE", "xxxx").equals("") == false) {
                        masterKey.startActivityMasterKey(ordersIntent);
                    } else {
                        startActivity(ordersIntent);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(R.string.bloq_client);
                    builder.setMessage(R.string.bloq_msg);
                    builder.setPositiveButton(getResources().getString(R.string.acept), null);
                    builder.create();
                    builder.show();
                }
                break;

            // This item is consumed with no action.
            case R.id.OpcEditOrder:

                break;

            case R.id.OpcPreferencePVP:
                // Each profile entry opens the same activity with a different tab_activa value: 2
                // here, 1 and 0 in the next two cases, and 3 from the store dialog.
                Intent orderSettings = new Intent(MainActivity.this, PerfilFragmentActivity.class);
                orderSettings.putExtra("tab_activa", 2);
                if (sp.getBoolean("PASSCODE_ACTIVE", false) == true && sp.getString("PASSCODE", "xxxx").equals("") == false) {
                    masterKey.startActivityMasterKey(orderSettings);
                } else {
                    startActivity(orderSettings);
                }
                break;

            case R.id.OpcAcountCredit:
                Intent passcodeScreen = new Intent(MainActivity.this, PerfilFragmentActivity.class);
                passcodeScreen.putExtra("tab_activa", 1);
                if (sp.getBoolean("PASSCODE_ACTIVE", false) == true && sp.getString("PASSCODE", "xxxx").equals("") == false) {
                    masterKey.startActivityMasterKey(passcodeScreen);
                } else {
                    startActivity(passcodeScreen);
                }
                break;

            case R.id.OpcAcountFrament:
                Intent account = new Intent(MainActivity.this, PerfilFragmentActivity.class);
                account.putExtra("tab_activa", 0);
                if (sp.getBoolean("PASSCODE_ACTIVE", false) == true && sp.getString("PASSCODE", "xxxx").equals("") == false) {
                    masterKey.startActivityMasterKey(account);
                } else {
                    startActivity(account);
                }
                break;

            // Menu superior derecha
            case R.id.OpcStore:
                // There are three outcomes: with store mode off and no passcode the user is sent
                // to set one up (tab 3); with store mode off and a passcode, store mode is turned
                // on; and with store mode on, the user is offered to turn it off.
                if (sp.getBoolean("isPrefMargin", false) == false) {
                    if (sp.getBoolean("PASSCODE_ACTIVE", false) == false) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                        alert.setTitle(R.string.store);
                        alert.setMessage(R.string.passcode_mode);
                        alert.setPositiveButton(getResources().getString(R.string.acept), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialo, int boton) {
                                Intent intent = new Intent(MainActivity.this, PerfilFragmentActivity.class);
                                intent.putExtra("tab_activa", 3);
                                startActivity(intent);
                            }
                        });
                        alert.setNegativeButton(getResources().getString(R.string.cancel), null);
                        alert.create();
                        alert.show();
                    } else {
                        // Turning store mode on updates the menu label and toolbar in place,
                        // without restarting the activity.
                        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                        alert.setTitle(R.string.store);
                        alert.setMessage(R.string.store_text);
                        alert.setPositiveButton(getResources().getString(R.string.acept), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialo, int boton) {
                                menu.findItem(R.id.OpcStore).setTitle("TIENDA ON");
                                tb.setBackgroundColor(getResources().getColor(R.color.main_orange));
                                tb.setTitle(sp.getString("NAME_STORE", ""));
                                // After this block the preference values become PVD, IVA 0 and
                                // margin 1, which startSearchTask then sends to the server.
                                editor.putBoolean("isPrefIva", false);
                                editor.putBoolean("isPrefPVD", false);
                                editor.putBoolean("isPrefMargin", true);
                                editor.commit();
                                // AsyncTask.execute uses the default serial executor, so
                                // PreferencesTask finishes its requests before the Conectar that
                                // starTask starts next; both write jsonObject1 and jsonObject2.
                                // starTask also rebuilds the grid, swapping the cart button for
                                // history.
                                startSearchTask();
                                starTask();
                            }
                        });
                        alert.setNegativeButton(getResources().getString(R.string.cancel), null);
                        alert.create();
                        alert.show();
                    }
                } else {
                    // Turning store mode off sends PVD, IVA 1 and margin 0, then relaunches
                    // MainActivity through the passcode screen; the new instance's onCreate resets
                    // the toolbar colour and title and the menu label.
                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                    alert.setTitle(R.string.store_no);
                    alert.setMessage(R.string.store_desc);
                    alert.setPositiveButton(getResources().getString(R.string.acept), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialo, int boton) {
                            editor.putBoolean("isPrefIva", true); // Guardamos preferencia
                            editor.putBoolean("isPrefPVD", false); // Guardamos preferencia
                            editor.putBoolean("isPrefMargin", false);
                            editor.commit();

                            Intent intent = new Intent(MainActivity.this, MainActivity.class);
                            startSearchTask();
                            starTask();
                            masterKey.startActivityMasterKey(intent);
                        }
                    });
                    alert.setNegativeButton(getResources().getString(R.string.cancel), null);
                    alert.create();
                    alert.show();

                }
                break;
            // Logging out clears the saved login flag, email and password, opens LoginActivity and
            // finishes this screen; Cancel leaves everything unchanged.
            case R.id.OpcDesconectar:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.desconectar);
                builder.setPositiveButton(getResources().getString(R.string.acept), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {

                        editor.putBoolean("is_login", false);
                        editor.putString("us_email", "");
                        editor.putString("us_pass", "");
                        editor.commit();
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        finish();

                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.create();
                builder.show();
                break;
            default:
                // Items not listed here go to MenuActivity's handler.
                devolver = super.onOptionsItemSelected(item);
        }
        return devolver;
    }

    //Lanzar busqueda linea superior
    public void mainBuscar(View view) {
        // Tapping the search box clears its text; tapping the search button runs the same search
        // as the keyboard's search action.
        switch (view.getId()) {
            case R.id.etSearch:
                etSearch.setText("");
                break;
            case R.id.ibSearch:
                searchKey();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Only the grid gv is handled; clicks from any other AdapterView are ignored.
        switch (adapter.getId()) {
            case R.id.gv:
                Intent intent;
                // Dispatch is by the item's id, not its position. In normal mode the grid holds
                // ids 0, 1 and 2, and in store mode 0, 3 and 2, so position 1 is the cart or the
                // history screen depending on the mode. An id with no case does nothing.
                switch (botones.get(position).getId()) {
                    case 0:
                        intent = new Intent(this, CategoryActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(this, CarritoActivity.class);
                        // If a CarritoActivity is already in the task, CLEAR_TOP closes the
                        // activities above it before this intent is delivered.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(this, FavoriteActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(this, ProductViewActivity.class);
                        startActivity(intent);
                        break;
                    // Id 5 opens the side drawer instead of another screen.
                    case 5:
                        MenuActivity.dl.openDrawer(Gravity.LEFT);
                        break;
                }
                break;
        }
    }

    /**
     * The three product rows and the grid are rebuilt for the current mode: the offers URL goes
     * into url_consulta and the news and liquidation URLs into slots 1 and 2, then Conectar starts
     * and reads all three.
     */
    public void starTask() {
        // Old row views are removed first, so stale items are gone while the new request runs.
        rvProductOffert.removeAllViews();
        // Each token comes from GetUris with four empty string arguments and
        // URLDecode.getObjectParam(true), and is appended after "?token=".
        url_codificada = GetUris.getProductOffert("", "", "", "", URLDecode.getObjectParam(true));
        url_consulta = "https://gestion.store.example/webservice/wsdl.server.mobile.php/getProductsOffert?token=" + url_codificada;

        rvProductsNews.removeAllViews();
        url_codificada1 = GetUris.getProductNews("", "", "", "", URLDecode.getObjectParam(true));
        url_consulta1 = "https://gestion.store.example/webservice/wsdl.server.mobile.php/getProductsNews?token=" + url_codificada1;

        rvProductLiq.removeAllViews();
        url_codificada2 = GetUris.getProductLiquidation("", "", "", "", URLDecode.getObjectParam(true));
        url_consulta2 = "https://gestion.store.example/webservice/wsdl.server.mobile.php/getProductsLiquidation?token=" + url_codificada2;

        //Tareas Asincronas llamadas
        new Conectar().execute();
        // The grid is rebuilt on every call because its second button depends on isPrefMargin,
        // which the store dialogs change just before calling starTask.
        fillButtons();
        // The listener is registered here rather than in onCreate, so grid taps have no effect
        // until the first starTask.
        gv.setOnItemClickListener(this);
    }

    /**
     * The banner lists and slider views are cleared, url_consulta is pointed at getBanners with
     * the user's code and token, and GetBanners starts as the first task of the loading chain.
     */
    public void startBannerTask() {
        banners.clear();
        images.clear();
        imgSlider.removeAllViews();
        //Tarea de los primeros banners
        url_codificada = GetUris.getBanners(GlobalParams.COD_USER, GlobalParams.TOKEN_USER);
        url_consulta = "https://gestion.store.example/webservice/wsdl.server.mobile.php/getBanners?token=" + url_codificada;

        new GetBanners().execute();
    }

    /**
     * The three mode flags become server preference values, which default to PVD, 0 and 0. After
     * store mode is turned on (PVD false, IVA false, margin true) it sends PVD, 0 and 1; after it
     * is turned off (IVA true, margin false) it sends PVD, 1 and 0.
     */
    public void startSearchTask() {
        pref_pvp = "PVD";
        pref_iva = "0";
        pref_margin = "0";
        if (sp.getBoolean("isPrefPVD", false) == true) {
            pref_pvp = "PVP";
        }
        if (sp.getBoolean("isPrefIva", false) == true) {
            pref_iva = "1";
        }
        if (sp.getBoolean("isPrefMargin", false) == true) {
            pref_margin = "1";
        }

        url_codificada1 = GetUris.set_preferences("mostrar_tarifa_android", pref_pvp);
        url_codificada2 = GetUris.set_preferences("mostrar_iva_android", pref_iva);
        url_codificada3 = GetUris.set_preferences("activar_margen_android", pref_margin);

        // The encoded strings are appended straight after the set_preferences path, with no
        // "?token=" as in starTask.
        url_consulta1 = "https://gestion.store.example/webservice/wsdl.server.mobile.php/set_preferences" + url_codificada1;
        url_consulta2 = "https://gestion.store.example/webservice/wsdl.server.mobile.php/set_preferences" + url_codificada2;
        url_consulta3 = "https://gestion.store.example/webservice/wsdl.server.mobile.php/set_preferences" + url_codificada3;

        // PreferencesTask copies these three URLs when it is constructed on this line.
        new PreferencesTask().execute();
    }

    /**
     * The user is offered to empty the cart when GlobalParams.CART_USER is set and store mode is
     * off. The flag is cleared on every call, whether or not the dialog was shown, so the dialog
     * appears at most once each time the flag is raised; Conectar calls this after filling the
     * rows.
     */
    public void checkCart() {
        if (GlobalParams.CART_USER && !sp.getBoolean("isPrefMargin", false)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this); // propio: el de MenuActivity lo usan otros avisos
            alert.setTitle(R.string.activeCart);
            alert.setMessage(R.string.activeCartMsg);
            alert.setPositiveButton(R.string.clearCart, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    vaciarCarrito();
                }
            });

            // Keeping the cart just closes the dialog.
            alert.setNegativeButton("Mantener", null);

            alert.show();
        }
        GlobalParams.CART_USER = false;
    }

    //Metodo para buscar
    private void searchKey() {
        String text = etSearch.getText().toString();
        // Searches need at least three characters, spaces included: "ab" is refused and "abc" goes
        // ahead. Text built by readUrl has two spaces added, so even a one-letter banner term
        // passes.
        if (text.length() <= 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Aviso Importante");
            builder.setMessage(R.string.search_palabra_demasiado_corta);
            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface arg0, int arg1) {
                }
            }).show();
        } else {
            // The raw, untrimmed text goes to SearchActivity under the key "key".
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("key", text); //Pasar parameto
            startActivity(intent);
        }

    }


    /**
     * The grid items are rebuilt from scratch: catalogue (id 0), then cart (1) in normal mode or
     * history (3) in store mode, then favorites (2), shown in three columns.
     */
    private void fillButtons() {
        botones.clear();

        botones.add(new MenuItems(0, getResources().getDrawable(R.mipmap.ic_computer_white), getResources().getString(R.string.catalogue)));
        if (!sp.getBoolean("isPrefMargin", false)) {
            botones.add(new MenuItems(1, getResources().getDrawable(R.mipmap.ic_carrito_white), getResources().getString(R.string.cart)));

        } else {
            botones.add(new MenuItems(3, getResources().getDrawable(R.mipmap.ic_history_white), getResources().getString(R.string.historico)));
        }
        botones.add(new MenuItems(2, getResources().getDrawable(R.mipmap.ic_fav_white), getResources().getString(R.string.favorites)));

        MenuItemAdapter adaptador = new MenuItemAdapter(this, R.layout.button_main, botones);
        gv.setAdapter(adaptador);
        gv.setNumColumns(3);
        gv.setExpanded(true);
    }

    //############################  CARRITO METHODS ##########################
    public void codificacion() {
        //Codificacion de la url
        url_codificada = GetUris.removeCart();
        // This writes the shared url_consulta, which RemoveAllCartTask reads only when its
        // background step runs, so nothing else may rewrite that field in between.
        url_consulta = "https://gestion.store.example/webservice/wsdl.server.mobile.php/setCartTrashLine" + url_codificada;
    }


    /**
     * The whole cart is emptied on the server: codificacion prepares the URL, then
     * RemoveAllCartTask sends it and reports the result in a Snackbar.
     */
    public void vaciarCarrito() {
        codificacion();
        new RemoveAllCartTask().execute();
    }

    /**
     * The banner pages cycle every DURATION ms on a new Timer. In this class only GetImageBanners
     * calls this, so after onPause cancels the timer the slider stays still until the banners are
     * loaded again.
     */
    public void startSlider() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // The Timer fires on its own background thread, and the ViewPager may only be
                // changed on the UI thread, hence runOnUiThread.
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // The page at post is shown, then post is incremented and wrapped to 0
                        // when it reaches totalImg: with totalImg 3 the pages go 0, 1, 2, 0, 1 and
                        // so on. With no banners, post stays 0.
                        imgSlider.setCurrentItem(post);
                        post++;
                        if (post >= totalImg) {
                            post = 0;
                        }
                    }
                });
            }
        }, 0, DURATION);
    }

    /**
     * i is the slider page index, which must match the banner's position in banners.
     */
    public void getUrl(int i) {
        String url = banners.get(i).getUrl();
        readUrl(url);
    }

    /**
     * A banner link is routed by its text, checked in this order: "promociones" opens
     * PromoActivity with the path prefixed by the site address, "tienda" with "search" runs a
     * search, "tienda" alone resolves a category through GetIds, and "__" opens a product. A link
     * matching none of these does nothing.
     */
    public void readUrl(String url) {

        if (url.contains("promociones")) {
            Intent i = new Intent(this, PromoActivity.class);
            i.putExtra("url", "http://www.store.example" + url);
            startActivity(i);
        } else {
            if (url.contains("tienda") && url.contains("search")) {
                String aux3 = "";
                String aux2 = "";
                String aux;

                // Encoded spaces become "+", so the words are split on "+" below.
                if (url.contains("%20")) {
                    url = url.replace("%20", "+");
                }
                // A trailing "&" gives every branch below an end marker when the search term is
                // the last parameter.
                if (!url.contains("&")) {
                    url = url + "&"; // sin más parámetros tras la búsqueda
                }
                // Up to three words are taken from the query between the first "=" and the first
                // "&", split at the first two "+". For example, "...search?q=disco%20duro%20ssd"
                // becomes "q=disco+duro+ssd&", giving aux "disco", aux2 "duro" and aux3 "ssd". A
                // fourth word stays inside aux3 with its "+", as in "ssd+nvme".
                if (url.contains("+")) {
                    aux = url.substring(url.indexOf("=") + 1, url.indexOf("+"));

                    if (url.substring(url.indexOf("+") + 1).contains("+")) {

                        String substring = url.substring(url.indexOf("+") + 1);
                        aux2 = substring.substring(0, substring.indexOf("+"));
                        aux3 = substring.substring(substring.indexOf("+") + 1, substring.indexOf("&"));

                    } else {
                        aux2 = url.substring(url.indexOf("+") + 1, url.indexOf("&"));
                    }
                } else {
                    // With a single word, the term is everything between the first "=" and the
                    // first "&".
                    aux = url.substring(url.indexOf("=") + 1, url.indexOf("&"));

                }

                // The words are joined with single spaces, so missing words leave trailing spaces;
                // the result goes through the normal searchKey checks.
                etSearch.setText(aux + " " + aux2 + " " + aux3);
                searchKey();
            } else if (url.contains("tienda")) {
                // All cuts below are anchored just after "tienda/".
                String aux = "tienda/";

                // A slash after "tienda/" means two or three levels. For
                // "/tienda/informatica/portatiles/marca.html", familia is "informatica", fin finds
                // the slash after "portatiles", subfamilia is "portatiles" and fabricante is
                // "marca". For "/tienda/informatica/portatiles.html", fin is -1, subfamilia ends
                // at the first "." and fabricante is "". That "." is the first one in the whole
                // string, so the link is read as a path whose only dot is the extension.
                if (url.substring(url.indexOf(aux) + aux.length()).contains("/")) {
                    // tienda/familia/subfamilia/fabricante o tienda/familia/subfamilia
                    familia = url.substring(url.indexOf(aux) + aux.length(), url.indexOf("/", url.indexOf(aux) + aux.length()));
                    int fin = url.indexOf("/", url.indexOf(familia) + familia.length() + 1);
                    subfamilia = url.substring(url.indexOf(familia) + familia.length() + 1, fin != -1 ? fin : url.indexOf("."));
                    fabricante = fin != -1 ? url.substring(url.indexOf(subfamilia) + subfamilia.length() + 1, url.indexOf(".")) : "";


                } else {
                    // tienda/familia
                    familia = url.substring(url.indexOf(aux) + aux.length(), url.indexOf(".html"));
                    // With one level, as in "/tienda/informatica.html", familia is the text up to
                    // ".html" and the lower levels are cleared, so GetIds opens the subcategory
                    // screen.
                    subfamilia = "";
                    fabricante = "";

                }

                // The names are turned into codes asynchronously, and GetIds starts the next
                // screen when the map files arrive.
                new GetIds().execute();

            } else if (url.contains("__")) {
                // The product code is the text between "__" and ".html", for example "ABC123" in
                // "/item__ABC123.html".
                String aux = url.substring(url.indexOf("__") + 2, url.indexOf(".html"));
                Intent intent = new Intent(this, ProductDetailsActivity.class);
                intent.putExtra("Code", aux);
                startActivity(intent);
            }
        }
    }

    /**
     * The whole stream is read byte by byte into memory and decoded with the platform's default
     * charset. If an IOException occurs, the bytes read so far are dropped and "" is returned,
     * which GetIds then searches like any other content.
     */
    private String readStream(InputStream is) {
        String res = "";
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
            // Decoding happens once at the end, so multi-byte characters are never split across
            // reads.
            res = bo.toString();
        } catch (IOException e) {
            e.getMessage();
        }
        return res;
    }

    //Envio de imagenes al adaptador de Android (slider)
    class ViewSliderAdapter extends PagerAdapter {

        /**
         * The adapter keeps the list it is given, so its page count is that list's current size.
         */
        Context mContext;
        ArrayList<BitmapDrawable> sliderImagesId;

        public ViewSliderAdapter(Context context, ArrayList<BitmapDrawable> bitmapDrawables) {
            this.mContext = context;
            this.sliderImagesId = bitmapDrawables;
        }

        @Override
        public int getCount() {
            return sliderImagesId.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The pages are the ImageSwitcher objects returned by instantiateItem, so the view and
            // its key object are the same instance.
            return view == ((ImageSwitcher) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int i) {

            // The factory must be set before setImageDrawable, which asks it for the ImageView
            // that shows the drawable.
            ImageSwitcher mImageSwitcher = new ImageSwitcher(mContext);
            //Animación fade_in para el banner
            mImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    return new ImageView(mContext);
                }
            });

            Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
            Animation fadeOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
            mImageSwitcher.setInAnimation(fadeIn);
            mImageSwitcher.setOutAnimation(fadeOut);
            mImageSwitcher.setImageDrawable(sliderImagesId.get(i));

            container.addView(mImageSwitcher, 0);

            //Segun la pulsación del slider lanza la actividad que corresponde a la url del banner
            mImageSwitcher.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Click action
                    getUrl(i);
                }
            });

            // The click listener captures the final i, so each page opens the link of the banner
            // at its own position; the returned switcher is the key that isViewFromObject and
            // destroyItem receive.
            return mImageSwitcher;
        }

        @Override
        public void destroyItem(ViewGroup container, int i, Object object) {
            // This removes the same ImageSwitcher that instantiateItem added.
            container.removeView((ImageSwitcher) object);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only when the drawer is closed does it ask before
        // exiting.
        if (MenuActivity.dl.isDrawerOpen(Gravity.START)) {
            MenuActivity.dl.closeDrawer(Gravity.START);
        } else {

            AlertDialog.Builder builderc = new AlertDialog.Builder(this);
            builderc.setMessage(R.string.cerrar);
            builderc.setPositiveButton(getResources().getString(R.string.acept), new DialogInterface.OnClickListener() {

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public void onClick(DialogInterface dialog, int which) {
                    // finishAffinity finishes this activity and every activity below it in the
                    // task with the same affinity, closing the app's screens rather than only this
                    // one.
                    finishAffinity();
                }
            });
            builderc.setNegativeButton(getResources().getString(R.string.cancel), null);
            builderc.create();
            builderc.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page changes stop while the screen is not visible; timer is still null if the banners
        // never finished loading.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This keeps the drawer toggle icon in step with the drawer state the activity restored.
        action.syncState();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        action.syncState();
    }

    /**
     * The prepared cart-clearing request is sent and reported: a "result" of 1 shows the success
     * Snackbar and any other value the error Snackbar. A null response only closes the dialog, and
     * a response without "result" is logged with no message.
     */
    class RemoveAllCartTask extends AsyncTask<Void, Void, JSONObject> {

        private ProgressDialog pDialog;
        private JSONObject jsonObject = new JSONObject();
        private ClaseConexion conexion = new ClaseConexion();

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loadClearCart));
            pDialog.setIndeterminate(false);
            // The user cannot dismiss the dialog, so it stays until onPostExecute.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {

            try {

                // This uses the url_consulta value at the moment the background step runs, as set
                // by codificacion.
                jsonObject = conexion.sendRequest(url_consulta);

                if (jsonObject != null) {
                    return jsonObject;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            if (json != null) {
                try {

                    if (json.getInt("result") == 1) {
                        Snackbar.make(findViewById(R.id.activity_main), R.string.finishclearCart, Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(findViewById(R.id.activity_main), R.string.errorFinishclearCart, Snackbar.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Category names cut from a banner link are resolved into codes by downloading three map files
     * (families, subfamilies and manufacturers), then the product list or the subcategory screen
     * opens.
     */
    class GetIds extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        /**
         * These start as "", so a failed download leaves empty content, in which no name is found.
         */
        private String contents = "", contents2 = "", contents3 = "";

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);

        }

        @Override
        protected String doInBackground(String... arg0) {
            URL url;
            try {
                // The three downloads run in sequence; an IOException on one skips the later ones,
                // which stay "".
                url = new URL("http://www.store.example/datos/mapFamilia.txt");
                URLConnection con = url.openConnection();
                InputStream in = con.getInputStream();
                contents = readStream(in);

                url = new URL("http://www.store.example/datos/mapSubfamilia.txt");
                con = url.openConnection();
                in = con.getInputStream();
                contents2 = readStream(in);

                url = new URL("http://www.store.example/datos/mapFabricante.txt");
                con = url.openConnection();
                in = con.getInputStream();
                contents3 = readStream(in);

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only the family map is returned; onPostExecute reads the other two from the fields,
            // on the UI thread after this step.
            return contents;
        }

        @Override
        protected void onPostExecute(String datos) {
            if (!familia.isEmpty()) {
                // Each code is cut from the text right after the name's first occurrence, skipping
                // one separator character: two characters for a family, and five for a subfamily
                // or manufacturer.
                if (datos.contains(familia))
                    idFam = datos.substring(datos.indexOf(familia) + familia.length() + 1, datos.indexOf(familia) + familia.length() + 3);
            }
            if (!subfamilia.isEmpty()) {
                if (contents2.contains(subfamilia))
                    idSubfam = contents2.substring(contents2.indexOf(subfamilia) + subfamilia.length() + 1, contents2.indexOf(subfamilia) + subfamilia.length() + 6);
            }
            if (!fabricante.isEmpty()) {
                if (contents3.contains(fabricante))
                    idFab = contents3.substring(contents3.indexOf(fabricante) + fabricante.length() + 1, contents3.indexOf(fabricante) + fabricante.length() + 6);
            }
            // A full three-level link goes to ProductsListActivity with the family, subfamily and
            // manufacturer codes, passing the subfamily code under two keys; a one- or two-level
            // link opens SubCategoryActivity with only the family code and name.
            if (!familia.isEmpty() && !subfamilia.isEmpty() && !fabricante.isEmpty()) {
                Intent i = new Intent(MainActivity.this, ProductsListActivity.class);
                i.putExtra("FamilyCode", idFam);
                i.putExtra("subfamilia", idSubfam);
                i.putExtra("fabricante", idFab);
                i.putExtra("SubfamilyCode", idSubfam);
                i.putExtra("SubfamilyName", subfamilia);
                startActivity(i);
            } else {
                Intent i = new Intent(MainActivity.this, SubCategoryActivity.class);
                i.putExtra("FamilyCode", idFam);
                i.putExtra("FamilyName", familia);
                startActivity(i);
            }
        }

    }

    /**
     * Every banner image listed in images is downloaded, scaled to the width and height computed
     * in onCreate and appended to finalImg; then the slider is set up and the product rows start
     * through starTask.
     */
    class GetImageBanners extends AsyncTask<String, String, ArrayList<BitmapDrawable>> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected ArrayList<BitmapDrawable> doInBackground(String... arg0) {
            try {
                Drawable drawable;
                Bitmap b;
                BitmapDrawable d;
                for (int i = 0; i < images.size(); i++) {
                    // Each URL is fetched synchronously on the background thread and decoded as a
                    // Drawable.
                    drawable = Drawable.createFromStream((InputStream) new URL(images.get(i)).getContent(), "image1");
                    // An image that cannot be decoded is replaced by the ic_error drawable, so it
                    // still gets a slider page.
                    if (drawable == null) {
                        drawable = getResources().getDrawable(R.drawable.ic_error); // no decodificable: la de error, como en las tarjetas
                    }
                    b = ((BitmapDrawable) drawable).getBitmap();
                    // Each image is scaled to exactly that size without filtering, so the source
                    // aspect ratio is not kept.
                    Bitmap bitmapResized = Bitmap.createScaledBitmap(b, (int) width, (int) height, false);
                    d = new BitmapDrawable(getResources(), bitmapResized); //creamos el drawable redimensionado
                    finalImg.add(d);
                }
                // The field finalImg is returned, and onPostExecute also uses the field directly.
                return finalImg;
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException stops the loop; images already added stay in finalImg, and the
                // slider is still set up from them.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<BitmapDrawable> images) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // The adapter is built from finalImg, so the slider's page count is the number of
            // entries added to it.
            ViewSliderAdapter adapter = new ViewSliderAdapter(MainActivity.this, finalImg);
            imgSlider.setAdapter(adapter);
            startSlider(); // Movimiento entre los banners
            // The product rows are requested only after the slider is ready, so the two loads run
            // one after the other.
            starTask();
        }
    }

    /**
     * The banner list is fetched from the URL set by startBannerTask, banners and images are
     * filled in step, and GetImageBanners takes over.
     */
    class GetBanners extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {

                // The response is stored in the shared jsonObject field as well as returned; any
                // exception gives null.
                jsonObject = devuelveJSON.sendRequest(url_consulta);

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
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (json != null) {
                try {
                    // Each entry needs "img" and "url"; a missing key throws JSONException, which
                    // stops the loop but keeps the banners already added.
                    JSONArray jsonBanners = json.getJSONArray("Banners");
                    //Obtenemos los banners
                    for (int i = 0; i < jsonBanners.length(); i++) {
                        banner = new Banner();
                        banner.setImg(jsonBanners.getJSONObject(i).getString("img"));
                        banner.setUrl(jsonBanners.getJSONObject(i).getString("url"));
                        // The image value is replaced by what getFinalImg returns, and that final
                        // value is what GetImageBanners downloads.
                        banner.setImg(banner.getFinalImg());
                        banners.add(banner);
                        images.add(banner.getImg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // totalImg is the number of banners parsed and is the wrap point for startSlider.
                totalImg = images.size();
                new GetImageBanners().execute();

            } else {
                // On a failed request only an error Snackbar appears: no slider is built and
                // starTask is not called from here.
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
            }

        }

    }

    /**
     * The three display preferences built in startSearchTask are sent; the responses go into
     * jsonObject1 to jsonObject3, and onPostExecute only closes the progress dialog.
     */
    class PreferencesTask extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;
        // URLs de startSearchTask(), tomadas al crear la tarea: starTask() reutiliza los mismos campos
        private String consulta1 = url_consulta1, consulta2 = url_consulta2, consulta3 = url_consulta3;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {

                // The three calls run in order; an exception in one skips the rest, and the task
                // returns null.
                jsonObject1 = devuelveJSON.sendRequest(consulta1);
                jsonObject2 = devuelveJSON.sendRequest(consulta2);
                jsonObject3 = devuelveJSON.sendRequest(consulta3);

                // Only the first response decides the return value.
                if (jsonObject1 != null) {
                    return jsonObject1;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }


        @Override
        protected void onPostExecute(JSONObject json) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }


        }

    }

    /**
     * Offers, news and liquidation are fetched with the URLs starTask just set, then the three
     * horizontal rows are filled with up to ten products each and checkCart is called.
     */
    class Conectar extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {

                // The order is url_consulta (offers), then news, then liquidation; an exception in
                // any of them makes the task return null.
                jsonObject = devuelveJSON.sendRequest(url_consulta);
                jsonObject1 = devuelveJSON.sendRequest(url_consulta1);
                jsonObject2 = devuelveJSON.sendRequest(url_consulta2);

                // Only the offers response decides success; onPostExecute reads news and
                // liquidation from the fields.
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
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (json != null) {
                try {
                    //Zona de solicitud de datos de novedades
                    novedades = (ArrayList<ProductModule>) Mapeos.mapProductModule(jsonObject1);
                    subnovedades = new ArrayList<>();

                    // At most the first ten are kept: 25 news give 10 cards, 4 give 4, and an
                    // empty list gives an empty row.
                    for (int i = 0; i < 10 && i < novedades.size(); i++) {
                        subnovedades.add(novedades.get(i));  // Rellenamos el main activity con hasta 10 novedades
                    }

                    tvNews.setText(getResources().getString(R.string.news));
                    MainModulesAdapter adaptadorn = new MainModulesAdapter(subnovedades);
                    adaptadorn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MainActivity.this, ProductDetailsActivity.class);
                            // getChildPosition gives the tapped card's adapter position, which
                            // indexes subnovedades, the list this adapter was built from.
                            intent.putExtra("Code", subnovedades.get(rvProductsNews.getChildPosition(v)).getRef());
                            startActivity(intent);
                        }
                    });

                    rvProductsNews.setAdapter(adaptadorn);
                    rvProductsNews.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));

                    // Offers come from jsonObject, the response to url_consulta; a JSONException
                    // while mapping any row leaves the later rows and checkCart undone.
                    ofertas = (ArrayList<ProductModule>) Mapeos.mapProductModule(jsonObject);
                    subofertas = new ArrayList<>();

                    for (int i = 0; i < 10 && i < ofertas.size(); i++) {
                        subofertas.add(ofertas.get(i));
                    }

                    tvOfferts.setText(getResources().getString(R.string.offerts));
                    MainModulesAdapter adaptador = new MainModulesAdapter(subofertas);
                    adaptador.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MainActivity.this, ProductDetailsActivity.class);
                            intent.putExtra("Code", subofertas.get(rvProductOffert.getChildPosition(v)).getRef());
                            startActivity(intent);
                        }
                    });
                    rvProductOffert.setAdapter(adaptador);
                    rvProductOffert.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));

                    liquidacion = (ArrayList<ProductModule>) Mapeos.mapProductModule(jsonObject2);
                    subliquidacion = new ArrayList<>();

                    for (int i = 0; i < 10 && i < liquidacion.size(); i++) {
                        subliquidacion.add(liquidacion.get(i));
                    }
                    tvLiq.setText(getResources().getString(R.string.liq));
                    tvMas.setText(getResources().getString(R.string.mas));
                    tvMas2.setText(getResources().getString(R.string.mas));
                    tvMas3.setText(getResources().getString(R.string.mas));
                    MainModulesAdapter adaptadorl = new MainModulesAdapter(subliquidacion);
                    adaptadorl.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MainActivity.this, ProductDetailsActivity.class);
                            intent.putExtra("Code", subliquidacion.get(rvProductLiq.getChildPosition(v)).getRef());
                            startActivity(intent);
                        }
                    });
                    rvProductLiq.setAdapter(adaptadorl);
                    rvProductLiq.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));


                    // This runs only after all three rows mapped without a JSONException.
                    checkCart();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {

                // A null result, from a failed offers request or any exception, closes this screen
                // and opens LoginActivity.
                MainActivity.this.finish();
                Intent i = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(i);
            }

        }

    }
}
