/*
 * Fills the account tab with the client's data and their sales representative's data, all read
 * from GlobalParams static fields.
 */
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
 * Pestaña de la cuenta: datos del cliente y de su comercial.
 */
public class PerfilTab1 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_perfil1, container, false);
    }

    /**
     * The fields are read once, when the view is created. A later change in GlobalParams appears
     * only when the fragment's view is created again.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A null value in GlobalParams leaves its TextView empty, because TextView shows null text
        // as an empty string.
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.perfil_nombre)).setText(GlobalParams.NAME_USER);
        ((TextView) view.findViewById(R.id.perfil_codigo)).setText(GlobalParams.COD_USER);
        ((TextView) view.findViewById(R.id.perfil_email)).setText(GlobalParams.EMAIL_USER);
        ((TextView) view.findViewById(R.id.perfil_telefono)).setText(GlobalParams.TLF_USER);
        ((TextView) view.findViewById(R.id.perfil_movil)).setText(GlobalParams.MVL_USER);
        ((TextView) view.findViewById(R.id.perfil_direccion)).setText(GlobalParams.DIR_USER);
        ((TextView) view.findViewById(R.id.perfil_poblacion)).setText(GlobalParams.POBLACION_USER);
        ((TextView) view.findViewById(R.id.perfil_provincia)).setText(GlobalParams.PROVINCIA_USER);

        ((TextView) view.findViewById(R.id.perfil_comercial_nombre)).setText(GlobalParams.NAME_COM);
        ((TextView) view.findViewById(R.id.perfil_comercial_codigo)).setText(GlobalParams.ID_COM);
        ((TextView) view.findViewById(R.id.perfil_comercial_email)).setText(GlobalParams.EMAIL_COM);
        ((TextView) view.findViewById(R.id.perfil_comercial_ext)).setText(GlobalParams.EXT_COM);
    }
}
