/*
 * Lets the user send a complaint or suggestion. The form is prefilled from the GlobalParams user
 * fields, and the subject comes from a spinner over the sugerencias array. enviarErrorSugerencia
 * takes a View, so it serves as a click handler: it reads the fields, builds an encoded request
 * URL and runs TaskErrorAndSuggestion. That AsyncTask shows a blocking progress dialog, performs
 * the request in the background and reads the integer result field of the response. A result of 1
 * clears the message box and shows a confirmation dialog, while 0, a null response or an
 * unreadable response each show an error Snackbar.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GetUris;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;

import org.json.JSONObject;

public class ErrorSugerenciaActivity extends MenuActivity {

    private Toolbar tb;
    private EditText etsqNombre, etsqTelefono, etsqCorreo, etsqMotivo;
    private Spinner spinner;
    /**
     * URL_CODIFICADA and URL_CONSULTA are written by codificacion and read by the background task,
     * so codificacion must run before each execute.
     */
    private String nombre, telefono, correo, URL_CODIFICADA, URL_CONSULTA,motivo;
    private int asunto;
    private ClaseConexion conexion;
    private ActionBarDrawerToggle action;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_error_sugerencia);


        /*ASIGNACION*/
        etsqNombre = (EditText) findViewById(R.id.etsqNombre);
        etsqTelefono = (EditText) findViewById(R.id.etsqTelefono);
        etsqCorreo = (EditText) findViewById(R.id.etsqCorreo);
        etsqMotivo = (EditText) findViewById(R.id.etMotivo);

        /*METODOS PARA PRERELLENAR DATOS PROPORCIONADOS POR EL USUARIO PARA INICIAR SESION*/
        etsqNombre.setText(GlobalParams.NAME_USER);
        etsqCorreo.setText(GlobalParams.EMAIL_USER);

        // Picks one phone number: the mobile wins whenever it is non-empty, the landline is used
        // only when the mobile is empty, and the field is cleared when both are empty. For
        // example, a landline with an empty mobile gives the landline. isEmpty is called on both
        // fields, so both must be non-null here.
        if (GlobalParams.TLF_USER.isEmpty() && GlobalParams.MVL_USER.isEmpty())
        {
            etsqTelefono.setText(null);
        }
        else if (!GlobalParams.TLF_USER.isEmpty() && !GlobalParams.MVL_USER.isEmpty())
        {
            etsqTelefono.setText(GlobalParams.MVL_USER);
        }
        else if (GlobalParams.TLF_USER.isEmpty() && !GlobalParams.MVL_USER.isEmpty())
        {
            etsqTelefono.setText(GlobalParams.MVL_USER);
        }
        else if (!GlobalParams.TLF_USER.isEmpty() && GlobalParams.MVL_USER.isEmpty())
        {
            etsqTelefono.setText(GlobalParams.TLF_USER);
        }

        //Colores y efectos del Drawer Layout
        tb = (Toolbar) findViewById(R.id.toolbar);
        if (tb != null){
            tb.setTitle(getResources().getString(R.string.sugerencias));
            setSupportActionBar(tb);
        }

        if (sp.getBoolean("isPrefMargin", false)){
            tb.setBackgroundColor(this.getResources().getColor(R.color.main_orange));
        }else{
            tb.setBackgroundColor(this.getResources().getColor(R.color.AzulCorporativo));
        }

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        action = new ActionBarDrawerToggle(this, dl, tb, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        dl.addDrawerListener(action);

        spinner = (Spinner) findViewById(R.id.sp_sugerencia_queja);
        // The spinner lists the sugerencias string array; its selected index, not the text, is
        // what gets sent as the subject.
        ArrayAdapter<CharSequence> spinner_adapter = ArrayAdapter.createFromResource(this, R.array.sugerencias, R.layout.spinner_performer);
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinner_adapter);

        conexion = new ClaseConexion();
    }

    public void enviarErrorSugerencia(View v)
    {
        // Values are read at tap time, so whatever the user typed over the prefilled fields is
        // what gets sent.
        nombre = etsqNombre.getText().toString();
        telefono = etsqTelefono.getText().toString();
        correo = etsqCorreo.getText().toString();
        asunto = spinner.getSelectedItemPosition();
        motivo = etsqMotivo.getText().toString();

        // Builds the URL before starting the task, because doInBackground reads URL_CONSULTA from
        // this activity rather than from its parameters.
        codificacion(nombre, telefono, correo, asunto, motivo);

        new TaskErrorAndSuggestion().execute();
    }

    public void codificacion(String nombre, String telefono, String correo, int asunto, String motivo)
    {
        // GetUris.reportError encodes all five values into one string, which is appended as the
        // token query parameter.
        URL_CODIFICADA = GetUris.reportError(nombre, telefono, correo, asunto, motivo);

        URL_CONSULTA = "https://backend.example/webservice/wsdl.server.mobile.php/reportErrorAndSuggestion?token=" + URL_CODIFICADA;
    }

    class TaskErrorAndSuggestion extends AsyncTask<Void, Void, JSONObject>
    {
        private ProgressDialog pDialog;
        /**
         * Holds the latest response; onPostExecute gets the returned value as its own parameter of
         * the same name, which shadows this field.
         */
        private JSONObject jsonObject;

        protected void onPreExecute()
        {
            super.onPreExecute();

            //Inicio el cuadro de progreso de ejecucion
            pDialog = new ProgressDialog(ErrorSugerenciaActivity.this);
            pDialog.setMessage("Cargando...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params)
        {
            try
            {
                // Any exception, or a null response, leads to the null return below.
                jsonObject = conexion.sendRequest(URL_CONSULTA);
                if (jsonObject != null)
                {
                    return jsonObject;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            if(pDialog != null && pDialog.isShowing()){ pDialog.dismiss(); }

            if (jsonObject != null)
            {
                try
                {
                    // Only 1 and 0 are handled; any other integer leaves the screen unchanged, and
                    // a missing or non-integer result throws into the catch below.
                    if (jsonObject.getInt("result") == 1)
                    {
                        // Only the message is cleared after success; name, phone and email stay in
                        // place for another report.
                        etsqMotivo.setText(null);
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(ErrorSugerenciaActivity.this);
                        builder.setTitle(getResources().getString(R.string.send_correct));
                        builder.setMessage(getResources().getString(R.string.correct_msn));
                        builder.setNegativeButton(getResources().getString(R.string.acept), null);
                        // Non-cancelable, so the dialog closes only through its single button.
                        builder.setCancelable(false);
                        builder.create();
                        builder.show();

                    }
                    else if (jsonObject.getInt("result") == 0)
                    {
                        Snackbar.make(findViewById(R.id.layout_es), getResources().getString(R.string.error_send), Snackbar.LENGTH_LONG).show();
                    }
                }
                catch (Exception ex)
                {
                    Snackbar.make(findViewById(R.id.layout_es), getResources().getString(R.string.error_procces), Snackbar.LENGTH_LONG).show();
                    ex.getMessage();
                }
            }
            else
            {
                // A null result from the background step shows the send error, the same message as
                // a result of 0.
                Snackbar.make(findViewById(R.id.layout_es), getResources().getString(R.string.error_send), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        // Guarded so that syncState runs only after onCreate has created the toggle.
        if (action != null) {
            action.syncState();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise it opens MainActivity without calling finish
        // on this activity.
        if (dl.isDrawerOpen(Gravity.START)) {
            dl.closeDrawer(Gravity.START);
        } else {
            startActivity(new Intent(ErrorSugerenciaActivity.this, MainActivity.class));
        }
    }
}
