/*
 * Lists delegations as rows of name, full address, and phone with email. Each row is read by
 * position from the list passed at construction, and every getView call inflates a new row.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.Delegation;
import com.belrimex.ptmarketing04.pruebasconexion.R;

import java.util.List;

public class DelegationListAdapter extends android.widget.BaseAdapter {
    private LayoutInflater inflater=null;
    private Activity activity;
    private List<Delegation> data;
    private int layout;


    public DelegationListAdapter(Activity activity, List<Delegation> datos) {
        this.activity = activity;
        this.layout = R.layout.item_delegations;
        inflater =(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = datos;

    }

    public int getCount() {
        return data.size();
    }
    public Object getItem(int position) {
        // Returns the position, not the Delegation object.
        return position;
    }
    public long getItemId(int position) {
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {

        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layout, null);


        //Cargamos el LAYOUT correspondiente
        TextView denominacion = (TextView) view.findViewById(R.id.delegation_denominacion);
        TextView poblacion = (TextView) view.findViewById(R.id.delegation_poblacion);
        TextView telefono = (TextView) view.findViewById(R.id.delegation_telefono);

        denominacion.setText(data.get(position).getDenominacion());
        // The address is the domicilio, a newline, then poblacion, provincia and cp in
        // parentheses. For example, parts D, P, V and C give "D\nP V (C)". A null part prints as
        // "null".
        poblacion.setText(data.get(position).getDomicilio()+"\n"+data.get(position).getPoblacion()+ " " + data.get(position).getProvincia()+ " (" + data.get(position).getCp() +  ")" );
        // The phone number and email appear on two lines in one view.
        telefono.setText(data.get(position).getTelefono() + "\n" +data.get(position).getEmail());



        return view;
    }
}
