package com.belrimex.ptmarketing04.pruebasconexion;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

/**
 * Perfil del cliente en tres pestañas: 0 cuenta (PerfilTab1), 1 crédito (PerfilTab2) y
 * 2 preferencias (PerfilTab3). El extra "tab_activa" indica la pestaña inicial.
 */
public class PerfilFragmentActivity extends MenuActivity {

    protected Toolbar tb;
    protected TabLayout tabs;
    protected ViewPager pager;
    protected ActionBarDrawerToggle action;

    /** Títulos de las pestañas, en el orden de tab_activa */
    protected static final String[] TITULOS = {"Cuenta", "Crédito", "Preferencias"};

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_perfil);

        tb = (Toolbar) findViewById(R.id.toolbar);
        tabs = (TabLayout) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        if (tb != null) {
            tb.setTitle(getResources().getString(R.string.perfil));
            setSupportActionBar(tb);
        }

        if (sp.getBoolean("isPrefMargin", false))
            tb.setBackgroundColor(getResources().getColor(R.color.main_orange));
        else
            tb.setBackgroundColor(getResources().getColor(R.color.AzulCorporativo));

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pager.setAdapter(new PerfilPagerAdapter(getSupportFragmentManager()));
        tabs.setupWithViewPager(pager);

        // Without the extra the account tab opens; an index past the last tab (the store-mode
        // notice sends 3) opens the preferences, where the passcode is set: ViewPager keeps the
        // index within its pages.
        pager.setCurrentItem(getIntent().getIntExtra("tab_activa", 0));

        action = new ActionBarDrawerToggle(this, dl, tb, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        dl.addDrawerListener(action);
    }

    @Override
    protected void onResume() {
        action.syncState();
        super.onResume();
    }

    class PerfilPagerAdapter extends FragmentPagerAdapter {

        PerfilPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new PerfilTab1();
                case 1:
                    return new PerfilTab2();
                default:
                    return new PerfilTab3();
            }
        }

        @Override
        public int getCount() {
            return TITULOS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITULOS[position];
        }
    }
}
