/*
 * Loads price-display, passcode and store-name preferences from MainActivity's shared preferences
 * into a form, and sends the saved values to a web service. Click handlers keep margin, PVD and
 * IVA mutually exclusive, and allow margin only while passcode is checked. If no pricing option is
 * stored or left checked, IVA is the fallback. The save button commits every field to
 * MainActivity.editor, then startSearchTask reads them back from MainActivity.sp, builds four
 * set_preferences URLs and runs PreferencesTask, which sends them off the UI thread and reports
 * with a dialog or a snackbar.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrimex.ptmarketing04.pruebasconexion.Utils.AuthentificatorMasterKey;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GetUris;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;

import org.json.JSONObject;

public class PerfilTab3 extends Fragment {

    protected ClaseConexion devuelveJSON;
    /**
     * Checkboxes bound in onViewCreated; every listener reads their state after Android has
     * already toggled it for the click.
     */
    protected CheckBox margin, passcode, pvd, iva;
    /**
     * Request values, reset and recomputed from shared preferences on each startSearchTask call,
     * so these initial values are only placeholders.
     */
    protected String pref_pvp = "PVD";
    protected String pref_iva = "0";
    protected String pref_margin = "0";
    protected String passcode_number = "";
    /**
     * Each numbered pair holds one encoded query suffix and its full URL, matched to the
     * jsonObject field with the same number.
     */
    protected String url_codificada1, url_consulta1;
    protected String url_codificada2, url_consulta2;
    protected String url_codificada3, url_consulta3;
    protected String url_codificada4, url_consulta4;
    /**
     * Written by doInBackground on a worker thread and read only there.
     */
    protected JSONObject jsonObject1 = null;
    protected JSONObject jsonObject2 = null;
    protected JSONObject jsonObject3 = null;
    protected JSONObject jsonObject4 = null;
    protected LinearLayout save_pref;
    protected EditText etStore;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        passcode = (CheckBox) view.findViewById(R.id.pref_block_passcode);
        pvd = (CheckBox) view.findViewById(R.id.pref_tarifa_pvp);
        iva = (CheckBox) view.findViewById(R.id.pref_precios_iva);
        margin = (CheckBox) view.findViewById(R.id.pref_margen_propio);
        etStore = (EditText) view.findViewById(R.id.etNameStore);
        save_pref = (LinearLayout) view.findViewById(R.id.btn_pref_save);
        devuelveJSON = new ClaseConexion();

        // Prefills the store name, or an empty field if NAME_STORE was never saved.
        etStore.setText(MainActivity.sp.getString("NAME_STORE", ""));


        if (MainActivity.sp.getBoolean("isPrefPVD", false)) {
            pvd.setChecked(true);
        } else {

            pvd.setChecked(false);
        }

        if (MainActivity.sp.getBoolean("isPrefIva", false)) {
            iva.setChecked(true);
        } else {
            iva.setChecked(false);
        }

        if (MainActivity.sp.getBoolean("isPrefMargin", false)) {
            margin.setChecked(true);
        } else {
            margin.setChecked(false);
        }


        // Passcode counts as on only when the flag is true and PASSCODE is not empty; with the
        // flag true and no PASSCODE key, the "xxxx" default makes it count as set.
        if (MainActivity.sp.getBoolean("PASSCODE_ACTIVE", false) && !MainActivity.sp.getString("PASSCODE", "xxxx").equals("")) {
            passcode.setChecked(true);
        } else {
            passcode.setChecked(false);
        }


        // With no pricing option stored, such as a fresh install where all three keys are absent,
        // IVA is written and committed at once so the checkbox and stored preference agree.
        if (!margin.isChecked() && !iva.isChecked() && !pvd.isChecked()) {

            MainActivity.editor.putBoolean("isPrefIva", true);
            MainActivity.editor.putBoolean("isPrefPVD", false);
            MainActivity.editor.putBoolean("isPrefMargin", false);
            MainActivity.editor.commit();

            iva.setChecked(true);
        }

        passcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Turning passcode off while margin is on is refused: a dialog explains why, the
                // box is re-checked, and no preference changes.
                if (!passcode.isChecked() && margin.isChecked()) {

                    AlertDialog.Builder builders = new AlertDialog.Builder(getContext());
                    builders.setTitle(R.string.store);
                    builders.setMessage(R.string.store_need);
                    builders.setPositiveButton(getResources().getString(R.string.acept), null);
                    builders.create();
                    builders.show();
                    passcode.setChecked(true);

                } else if (passcode.isChecked()) {

                    // Turning passcode on calls saveMasterKey and stores the active flag at once,
                    // without waiting for the save button.
                    AuthentificatorMasterKey au = new AuthentificatorMasterKey(getActivity());
                    au.saveMasterKey();
                    MainActivity.editor.putBoolean("PASSCODE_ACTIVE", true);
                    MainActivity.editor.commit();
                } else if (!passcode.isChecked()) {
                    // Clearing PASSCODE as well makes the load check above fail next time and
                    // makes startSearchTask send an empty passcode.
                    MainActivity.editor.putBoolean("PASSCODE_ACTIVE", false);
                    MainActivity.editor.putString("PASSCODE", "");
                    MainActivity.editor.commit();
                }
            }
        });

        margin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Margin may be checked only while passcode is checked; otherwise the click is
                // reverted after the dialog.
                if (!passcode.isChecked()) {
                    AlertDialog.Builder builders = new AlertDialog.Builder(getContext());
                    builders.setTitle(R.string.store);
                    builders.setMessage(R.string.passcode_mode);
                    builders.setPositiveButton(getResources().getString(R.string.acept), null);
                    builders.create();
                    builders.show();
                    margin.setChecked(false);
                } else if (margin.isChecked()) {
                    if (pvd.isChecked()) {
                        pvd.setChecked(false);
                    }
                    if (iva.isChecked()) {
                        iva.setChecked(false);

                    }

                }

            }
        });
        // Checking PVD clears the other two pricing options; unchecking it changes nothing else.
        pvd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pvd.isChecked()) {
                    if (margin.isChecked()) {
                        margin.setChecked(false);
                    }
                    if (iva.isChecked()) {
                        iva.setChecked(false);

                    }
                }

            }
        });

        // Checking IVA clears the other two pricing options, matching the PVD and margin handlers.
        iva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iva.isChecked()) {
                    if (pvd.isChecked()) {
                        pvd.setChecked(false);
                    }
                    if (margin.isChecked()) {
                        margin.setChecked(false);

                    }

                }

            }
        });

        save_pref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each key is written and committed synchronously, so later reads of
                // MainActivity.sp already see the new values.
                if (passcode.isChecked()) {
                    MainActivity.editor.putBoolean("PASSCODE_ACTIVE", true);
                    MainActivity.editor.commit();
                } else {
                    MainActivity.editor.putBoolean("PASSCODE_ACTIVE", false);
                    MainActivity.editor.commit();
                }

                if (pvd.isChecked()) {
                    MainActivity.editor.putBoolean("isPrefPVD", true);
                    MainActivity.editor.commit();
                } else {
                    MainActivity.editor.putBoolean("isPrefPVD", false);
                    MainActivity.editor.commit();
                }

                if (iva.isChecked()) {
                    MainActivity.editor.putBoolean("isPrefIva", true);
                    MainActivity.editor.commit();
                } else {
                    MainActivity.editor.putBoolean("isPrefIva", false);
                    MainActivity.editor.commit();
                }
                // Clearing the IVA and PVD boxes here happens after their keys were already
                // written from the earlier box states.
                if (margin.isChecked()) {
                    iva.setChecked(false);
                    pvd.setChecked(false);
                    MainActivity.editor.putBoolean("isPrefMargin", true);
                    MainActivity.editor.commit();
                } else {
                    MainActivity.editor.putBoolean("isPrefMargin", false);
                    MainActivity.editor.commit();
                }

                // Same IVA fallback as on load, applied when the user saved with no pricing option
                // checked.
                if (!margin.isChecked() && !iva.isChecked() && !pvd.isChecked()) {

                    MainActivity.editor.putBoolean("isPrefIva", true);
                    MainActivity.editor.putBoolean("isPrefPVD", false);
                    MainActivity.editor.putBoolean("isPrefMargin", false);
                    MainActivity.editor.commit();

                    iva.setChecked(true);
                }

                String store = etStore.getText().toString();
                // An empty name or a single space falls back to GlobalParams.NAME_USER; other
                // blank text, such as two spaces, is stored as typed.
                if (store.equals("") || store.equals(null) || store.equals(" ")) {
                    MainActivity.editor.putString("NAME_STORE", GlobalParams.NAME_USER);
                    MainActivity.editor.commit();
                } else {
                    MainActivity.editor.putString("NAME_STORE", etStore.getText().toString());
                    MainActivity.editor.commit();


                }
                // Runs after all commits, because startSearchTask takes its values from shared
                // preferences rather than from the checkboxes.
                startSearchTask();

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_perfil3, container, false);

        return v;
    }

    /**
     * Resets the request fields and maps stored booleans to server values; for example, with only
     * isPrefIva true it sends "PVD", "1", "0" and an empty passcode.
     */
    public void startSearchTask() {

        pref_pvp = "PVD";
        pref_iva = "0";
        pref_margin = "0";
        passcode_number = "";
        if (MainActivity.sp.getBoolean("isPrefPVD", false)) {
            pref_pvp = "PVP";
        }
        if (MainActivity.sp.getBoolean("isPrefIva", false)) {
            pref_iva = "1";
        }
        if (MainActivity.sp.getBoolean("isPrefMargin", false)) {
            pref_margin = "1";
        }
        // The stored passcode is sent only while passcode is active; otherwise an empty string
        // goes to the server.
        if (MainActivity.sp.getBoolean("PASSCODE_ACTIVE", false)) {
            passcode_number = MainActivity.sp.getString("PASSCODE", "");
        }

        // GetUris turns each key and value into a suffix appended to the same set_preferences
        // endpoint.
        url_codificada1 = GetUris.set_preferences("mostrar_tarifa_android", pref_pvp);
        url_codificada2 = GetUris.set_preferences("mostrar_iva_android", pref_iva);
        url_codificada3 = GetUris.set_preferences("activar_margen_android", pref_margin);
        url_codificada4 = GetUris.set_preferences("passcode", passcode_number);

        url_consulta1 = "https://backend.example/webservice/wsdl.server.mobile.php/set_preferences" + url_codificada1;
        url_consulta2 = "https://backend.example/webservice/wsdl.server.mobile.php/set_preferences" + url_codificada2;
        url_consulta3 = "https://backend.example/webservice/wsdl.server.mobile.php/set_preferences" + url_codificada3;
        url_consulta4 = "https://backend.example/webservice/wsdl.server.mobile.php/set_preferences" + url_codificada4;
        // A new task instance is created for each save, since an AsyncTask instance can be
        // executed only once.
        new PreferencesTask().execute();
    }


    /**
     * An inner class, so it reads the fragment's URL fields and writes its jsonObject fields
     * directly.
     */
    class PreferencesTask extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;


        @Override
        protected void onPreExecute() {
            // The dialog is cancelable, but cancelling it only hides the dialog; the requests keep
            // running.
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {

                // Requests run one after another; an exception in any of them skips the rest and
                // the catch leads to a null result.
                jsonObject1 = devuelveJSON.sendRequest(url_consulta1);
                jsonObject2 = devuelveJSON.sendRequest(url_consulta2);
                jsonObject3 = devuelveJSON.sendRequest(url_consulta3);
                jsonObject4 = devuelveJSON.sendRequest(url_consulta4);


                // Success needs all four responses to be non-null; jsonObject1 is returned only as
                // a non-null success marker, and its content is not read.
                if (jsonObject1 != null && jsonObject2 != null && jsonObject3 != null && jsonObject4 != null) {

                    return jsonObject1;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The dialog is dismissed before the isAdded check, so it closes even if the fragment
            // has been detached.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Once the fragment is detached, getContext and getView are unavailable, so no result
            // is shown.
            if (!isAdded()) {
                return;
            }

            if (json != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.preferences);
                builder.setPositiveButton(getResources().getString(R.string.acept), null);
                builder.create();
                builder.show();

            } else {
                // A null result covers both a thrown exception and any null response, and both
                // show the same error snackbar.
                Snackbar.make(getView(), getResources().getString(R.string.error), Snackbar.LENGTH_LONG).show();
            }
        }

    }

}
