/*
 * Shows a product's qualities, one row each, reading only the first value of every quality. A "SI"
 * value is drawn as a yes/no flag: the name in a larger text with a tick icon and no value text.
 * Any other value shows the name, the value text and a different icon.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.Cualidades;
import com.belrimex.ptmarketing04.pruebasconexion.R;

import java.util.List;

/**
 * Rows are not recycled, and getItem returns the position rather than the quality.
 */
public class ProductCualidadesAdapter extends BaseAdapter{
    private Activity activity;
    private List<Cualidades> data;
    private LayoutInflater inflater = null;
    private int layout;

    public ProductCualidadesAdapter(Activity a, List<Cualidades> datos) {
        activity = a;
        layout = R.layout.item_product_cualidades_row;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = datos;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = LayoutInflater.from (parent.getContext());
        View vi=inflater.inflate(layout, null);
        ImageView cualidad_img = (ImageView) vi.findViewById(R.id.product_cualidad_img);
        TextView cualidad_name = (TextView) vi.findViewById(R.id.product_cualidad_name);
        TextView cualidad_valor_name = (TextView) vi.findViewById(R.id.product_cualidad_valor_name);

        // Compares the first value's name with exactly "SI", so other spellings or cases take the
        // else branch.
        if(data.get(position).getValores().get(0).getNameValor().equals("SI")){
            cualidad_name.setText(data.get(position).getNameCualidad());
            // Size in scaled pixels, set only for the yes/no case; other rows keep the layout's
            // size.
            cualidad_name.setTextSize(15);
            cualidad_valor_name.setVisibility(View.GONE);
            cualidad_img.setImageResource(R.drawable.ic_action_accept);
        }else{
            cualidad_name.setText(data.get(position).getNameCualidad());
            cualidad_valor_name.setText(data.get(position).getValores().get(0).getNameValor());
            cualidad_img.setImageResource(R.drawable.ic_action_next_item);
        }

        return vi;
    }
}
