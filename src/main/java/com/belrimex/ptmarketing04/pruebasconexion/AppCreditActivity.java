/*
 * Shows the app credits screen, where the version name and the toolbar setup come from the
 * launching intent's extras, and buttons open store and testing pages in other apps. The boolean
 * extras "toolbarAzul" and "toolbarNegra" choose which of the two toolbars is shown. "toolbarAzul"
 * also decides, in onBackPressed, whether leaving goes to MainActivity or uses normal back
 * navigation.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class AppCreditActivity extends MenuActivity {

    protected Toolbar tb;
    protected Toolbar tbn;
    protected Bundle extras;
    protected TextView version;
    protected ActionBarDrawerToggle action;

    /**
     * The layout is passed to the parent's two-argument onCreate instead of the standard one,
     * which is why the lint check for the plain super call is suppressed.
     */
    @SuppressLint ( "MissingSuperCall" )
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_app_credit);

        // With the empty Bundle fallback, a launch without extras reads false from every
        // getBoolean and null from getString, so neither toolbar is shown.
        extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        version = (TextView) findViewById(R.id.app_credit_version);
        tb = (Toolbar)findViewById(R.id.toolbar);
        tbn = (Toolbar)findViewById(R.id.toolbar_dark);
        if (extras != null) {
            version.setText(extras.getString("nombreVersion"));
        }

        if (tb != null && extras.getBoolean("toolbarAzul")) {

            // Toolbar Style
            tb.setVisibility(View.VISIBLE);
            tb.setTitle(getResources().getString(R.string.credits_title));
            tb.setSubtitle(getResources().getString(R.string.credits_subtitle));
            setSupportActionBar(tb);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The toggle is created only in this branch, so onResume's null check skips syncState
            // whenever the blue toolbar is not in use.
            action = new ActionBarDrawerToggle(this, dl, tb, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            dl.addDrawerListener(action);

        } else if (!extras.getBoolean("toolbarAzul")) {
            tb.setVisibility(View.GONE);
        }

        if (tbn != null && extras.getBoolean("toolbarNegra")) {

            // Toolbar Dark Style
            setSupportActionBar(tbn);
            getSupportActionBar().setTitle(null);
            tbn.setBackgroundColor(getResources().getColor(R.color.GrisNegro));
            tbn.setVisibility(View.VISIBLE);

        } else if (!extras.getBoolean("toolbarNegra")) {
            tbn.setVisibility(View.GONE);
        }
    }

    public void googlePlay(View v){

        // The market: URI is tried first; when no installed app handles it,
        // ActivityNotFoundException falls back to the same listing over http in a browser.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.belrimex")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.belrimex")));
        }
    }

    public void betaTesting(View v){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/apps/testing/com.belrimex"));
        startActivity(intent);
    }

    public void groupBetaTesting(View v){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://groups.google.com/d/forum/belrimex-app-android-testing"));
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        if (action != null) {
            action.syncState();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // The same flag that chose the blue toolbar makes back start MainActivity after finishing
        // this screen; otherwise the default back stack behavior applies.
        if (extras.getBoolean("toolbarAzul")) {
            finish();
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
        } else {
            super.onBackPressed();
        }
    }
}
