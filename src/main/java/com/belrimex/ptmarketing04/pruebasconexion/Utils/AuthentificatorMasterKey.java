package com.belrimex.ptmarketing04.pruebasconexion.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrimex.ptmarketing04.pruebasconexion.R;

/**
 * Código PASSCODE del cliente: lo guarda en las preferencias ("preferencias", claves PASSCODE y
 * PASSCODE_ACTIVE) y lo pide antes de abrir las pantallas protegidas.
 */
public class AuthentificatorMasterKey {

    /**
     * Longitud del código.
     */
    private static final int PASSCODE_LENGTH = 4;

    private Activity activity;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public AuthentificatorMasterKey(Activity activity) {
        this.activity = activity;
        sp = activity.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * Indica si las pantallas protegidas piden el código: el PASSCODE está activo y guardado.
     * @return boolean
     */
    public boolean is_block_passcode() {
        return sp.getBoolean("PASSCODE_ACTIVE", false) && !sp.getString("PASSCODE", "").equals("");
    }

    /**
     * Pide el nuevo código dos veces y lo guarda como PASSCODE. Si no coinciden o no tiene 4
     * cifras avisa y lo vuelve a pedir; si se cancela, el PASSCODE queda desactivado.
     */
    public void saveMasterKey() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, 0, padding, 0);
        final EditText code = newCodeField("Nuevo código");
        final EditText repeat = newCodeField("Repita el código");
        layout.addView(code);
        layout.addView(repeat);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("PASSCODE");
        builder.setMessage("Introduzca un código de " + PASSCODE_LENGTH + " cifras para proteger los pedidos, el perfil y las preferencias.");
        builder.setView(layout);
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getResources().getString(R.string.acept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newCode = code.getText().toString();
                if (newCode.length() != PASSCODE_LENGTH) {
                    showMessage("El código debe tener " + PASSCODE_LENGTH + " cifras.", true);
                } else if (!newCode.equals(repeat.getText().toString())) {
                    showMessage("Los códigos no coinciden.", true);
                } else {
                    editor.putString("PASSCODE", newCode);
                    editor.putBoolean("PASSCODE_ACTIVE", true);
                    editor.commit();
                    showMessage("PASSCODE guardado.", false);
                }
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a code there is nothing to ask for, so the passcode stays off.
                editor.putString("PASSCODE", "");
                editor.putBoolean("PASSCODE_ACTIVE", false);
                editor.commit();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Pide el código y, si es correcto, abre la pantalla. Con un código incorrecto avisa y no abre
     * nada. Sin código guardado abre la pantalla directamente.
     * @param intent pantalla protegida
     */
    public void startActivityMasterKey(final Intent intent) {
        final String passcode = sp.getString("PASSCODE", "");
        if (passcode.equals("")) {
            activity.startActivity(intent);
            return;
        }
        final EditText code = newCodeField("Código");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("PASSCODE");
        builder.setMessage("Introduzca su código PASSCODE");
        builder.setView(code);
        builder.setPositiveButton(activity.getResources().getString(R.string.acept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (code.getText().toString().equals(passcode)) {
                    activity.startActivity(intent);
                } else {
                    showMessage("PASSCODE incorrecto.", false);
                }
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), null);
        builder.create();
        builder.show();
    }

    /**
     * Campo numérico oculto para el código.
     */
    private EditText newCodeField(String hint) {
        EditText field = new EditText(activity);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSCODE_LENGTH)});
        return field;
    }

    /**
     * Muestra un aviso; con askAgain, al aceptarlo se vuelve a pedir el nuevo código.
     */
    private void showMessage(String message, boolean askAgain) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("PASSCODE");
        builder.setMessage(message);
        builder.setCancelable(false);
        if (askAgain) {
            builder.setPositiveButton(activity.getResources().getString(R.string.acept), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveMasterKey();
                }
            });
        } else {
            builder.setPositiveButton(activity.getResources().getString(R.string.acept), null);
        }
        builder.create();
        builder.show();
    }
}
