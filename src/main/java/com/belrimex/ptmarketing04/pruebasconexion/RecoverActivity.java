/*
 * Lets a user request password recovery by choosing an identification type in a spinner and typing
 * the matching value. botonEnviar checks the input, and codificacion stores the spinner position
 * and the value as parameters through URLDecode and builds URL_CONSULTA. TaskRecover then sends
 * that request off the UI thread and turns the returned "result" code into an alert. codificacion
 * must run before the task executes, because doInBackground reads URL_CONSULTA. Every outcome
 * reuses the one static alert builder, overwriting its title, message and button each time.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.URLDecode;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoverActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{
    private Toolbar toolbar;
    private TextView tvInfo;
    private EditText etDatos;
    private Spinner spinner;
    private String tipo_identificacion,URL_CONSULTA;
    /**
     * Zero-based spinner position; 1 triggers the email format check and 2 keeps the item's
     * original case in the info text.
     */
    private int selection;
    private ClaseConexion conexion;
    private JSONObject jsonObject;
    public static AlertDialog.Builder alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover);
        toolbar=(Toolbar) findViewById(R.id.toolbar);
        etDatos = (EditText) findViewById(R.id.etCorreo);
        tvInfo = (TextView) findViewById(R.id.tv_info);
        spinner = (Spinner) findViewById(R.id.sp_Recovery);
        conexion = new ClaseConexion();
        alert = new AlertDialog.Builder(this);
        toolbar.setBackgroundColor(getResources().getColor(R.color.GrisNegro));
        toolbar.setTitle(getString(R.string.title_recover));
        ArrayAdapter<CharSequence> spinner_adapter=ArrayAdapter.createFromResource(this,R.array.opciones,R.layout.spinner_performer);
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinner_adapter);
        // Not cancelable, so the user has to press the button to close each alert.
        alert.setCancelable(false);
        spinner.setOnItemSelectedListener(this);
        // Starts on position 1; the listener then fires and fills the hint and the info sentence
        // for that item.
        spinner.setSelection(1);

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selection=position;
        // Other positions are lowercased for the sentence, so an item "Email" would read
        // "Introduzca el email ...".
        if (selection==2) tipo_identificacion = spinner.getSelectedItem().toString();
        else tipo_identificacion = spinner.getSelectedItem().toString().toLowerCase();
        etDatos.setHint(spinner.getSelectedItem().toString());
        tvInfo.setText("Introduzca el "+tipo_identificacion+" con el que está dado de alta en Tiendared:");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    public void botonEnviar(View v){
        // A fresh task is built on every press because an AsyncTask instance can execute only
        // once.
        TaskRecover tr = new TaskRecover();
        if (!etDatos.getText().toString().isEmpty()){
            if ( selection == 1 ){
                if (etDatos.getText().toString().contains("@") && (etDatos.getText().toString().contains(".es") || etDatos.getText().toString().contains(".com") || etDatos.getText().toString().contains(".net"))){
                    codificacion(etDatos.getText().toString());
                    tr.execute();
                }
                else{
                    etDatos.setError(getString(R.string.error_invalid_email));
                }
            }
            else{
                codificacion(etDatos.getText().toString());
                tr.execute();
            }
        }else {
            etDatos.setError(getString(R.string.error_field_required));
        }
    }
    public void codificacion(String datos){
        // The spinner index, not its text, is what gets sent as tipo_identificacion.
        URLDecode.putParam("tipo_identificacion", selection);
        URLDecode.putParam("identificacion", datos);
        URLDecode.addParam(URLDecode.getObjectParam(true));
        URL_CONSULTA ="https://gestion.example/webservice/wsdl.server.mobile.php/recoveryPassword"+URLDecode.getDecodeUrl();

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the field after the default back handling.
        etDatos.setText(null);
    }

    class TaskRecover extends AsyncTask<String, String, JSONObject>{
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(RecoverActivity.this);
            pDialog.setMessage("Verificando "+tipo_identificacion+" ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try{
                // Any exception here is printed and null is returned, which onPostExecute reports
                // as a server error.
                jsonObject = conexion.sendRequest(URL_CONSULTA);
                if (jsonObject != null){
                    return jsonObject;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Dismissed before any alert so the progress dialog never stays on top of the result.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (json != null) {
                try{
                    // Result 1 shows the server's "msg" as success and clears the input, and 2
                    // shows that "msg" as an error. Result 0 or any other value shows the generic
                    // recovery error. If "result" or a needed "msg" is missing, the JSONException
                    // is printed and no alert appears.
                    switch (json.getInt("result")){
                        case 0:
                            alert.setTitle(R.string.err);
                            alert.setMessage (R.string.msg_error_recover);
                            alert.setNegativeButton(R.string.acept,null);
                            alert.show();
                            break;
                        case 1:
                            alert.setTitle(R.string.msg_title_recover);
                            alert.setMessage(json.getString("msg"));
                            alert.setNegativeButton(R.string.acept,null);
                            etDatos.setText(null);
                            alert.show();
                            break;
                        case 2:
                            alert.setTitle(R.string.err);
                            alert.setMessage(json.getString("msg"));
                            alert.setNegativeButton(R.string.acept,null);
                            alert.show();
                            break;
                        default:
                            alert.setTitle(R.string.err);
                            alert.setMessage(R.string.msg_error_recover);
                            alert.setNegativeButton(R.string.acept,null);
                            alert.show();
                            break;
                    }
                }catch (JSONException e) {e.printStackTrace();}
            } else {
                // A null response, from a failed or empty request, gets the server-error alert.
                alert.setTitle(R.string.server_in_chapista);
                alert.setMessage (R.string.error_server);
                alert.setNegativeButton(R.string.acept,null);
                alert.show();
            }
        }

    }
}
