/*
 * Shows a promotion web page inside the app's drawer-menu screen. onCreate tints the toolbar from
 * the shared "isPrefMargin" preference and hooks a drawer toggle to the drawer held statically by
 * MenuActivity. It then reads the page address from the launching intent's "url" extra and loads
 * it in a JavaScript-enabled WebView, whose client recolours the body text red each time a page
 * finishes loading. onResume re-syncs the toggle icon with the drawer.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.Product;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.AuthentificatorMasterKey;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class PromoActivity extends MenuActivity{
    protected DrawerLayout dl;
    protected Toolbar tb;
    protected ActionBarDrawerToggle action;
    /**
     * Static, so every instance shares the same preferences handle and editor; each onCreate
     * reassigns both from the private "preferencias" file.
     */
    public static SharedPreferences sp;
    public static SharedPreferences.Editor editor;

    protected String code;
    protected ClaseConexion devuelveJSON;
    protected JSONObject jsonObject;
    protected String url_consulta = "https://gestion.example/webservice/wsdl.server.mobile.php/getConfigModule";
    protected Menu menu;
    protected ListView lv;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected Product product;
    protected AuthentificatorMasterKey masterKey;
    protected WebView wvPromo;
    String url;

    @Override
    @SuppressLint("MissingSuperCall")
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        // Passes the layout to MenuActivity's two-argument onCreate rather than calling
        // setContentView here, which is why the missing-super-call lint warning is suppressed.
        super.onCreate(savedInstanceState,R.layout.activity_promo);
        tb = (Toolbar) findViewById(R.id.toolbar);
        wvPromo=(WebView) findViewById(R.id.wvPromo);
        sp = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        editor = sp.edit();
        masterKey = new AuthentificatorMasterKey(this);
        devuelveJSON = new ClaseConexion();
        // The saved flag picks the toolbar colour: true gives orange, while false or an unset key
        // gives the corporate blue.
        if (sp.getBoolean("isPrefMargin", false)) tb.setBackgroundColor(getResources().getColor(R.color.main_orange));
        else tb.setBackgroundColor(getResources().getColor(R.color.AzulCorporativo));
        setSupportActionBar(tb);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toggle is bound to the drawer held statically in MenuActivity, not to this class's
        // own dl field.
        action = new ActionBarDrawerToggle(this,MenuActivity.dl,tb,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        MenuActivity.dl.addDrawerListener(action);
        Bundle bundle = getIntent().getExtras();
        // Without extras, url stays null when it reaches loadUrl below.
        if (bundle != null){
            url=bundle.getString("url");
        }
        wvPromo.getSettings().setJavaScriptEnabled(true);
        // The script runs only after onPageFinished, so it sees the loaded body element.
        wvPromo.setWebViewClient(new WebViewClient(){
            public void onPageFinished(WebView view, String url) {
                // Recolour the page text once it has loaded
                wvPromo.loadUrl("javascript:(function() { " +
                        "document.getElementsByTagName('body')[0].style.color = 'red'; })()");
            }
        });
        wvPromo.loadUrl(url);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume so the hamburger icon matches the drawer's open or closed state each
        // time the screen returns.
        action.syncState();
    }
}
