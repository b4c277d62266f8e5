package com.belrimex.ptmarketing04.pruebasconexion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;

/**
 * Pestaña del crédito: estado de la cuenta del cliente (bloqueada o no, BLOQ_USER).
 */
public class PerfilTab2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_perfil2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView estado = (TextView) view.findViewById(R.id.perfil_credito_estado);
        TextView mensaje = (TextView) view.findViewById(R.id.perfil_credito_mensaje);

        // A blocked client sees the same notice as in the rest of the app; prices stay hidden.
        if (GlobalParams.BLOQ_USER) {
            estado.setText(R.string.bloq_client);
            mensaje.setText(R.string.bloq_msg);
        } else {
            estado.setText("Cuenta activa");
            mensaje.setText("Su cuenta no tiene restricciones de crédito.");
        }
    }
}
