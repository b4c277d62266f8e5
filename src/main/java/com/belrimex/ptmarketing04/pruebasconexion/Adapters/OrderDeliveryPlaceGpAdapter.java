package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.Order;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Product;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Transport;
import com.belrimex.ptmarketing04.pruebasconexion.OrderEditDataActivity;
import com.belrimex.ptmarketing04.pruebasconexion.R;

import java.util.List;

/**
 * Transport options list with one radio button per row. The adapter keeps the checked position
 * and renders every row from it, so that only one row stays checked.
 */
public class OrderDeliveryPlaceGpAdapter extends BaseAdapter{
    private Activity activity;
    private List<Transport> data;
    private LayoutInflater inflater = null;
    private int layout;
    private Order order;
    private int mSelectedPosition = -1;//Para saber que posicion se selecciona

    /**
     * a must be an OrderEditDataActivity, because the click handler casts to it to report the
     * chosen carrier and service.
     */
    public OrderDeliveryPlaceGpAdapter(Activity a, List<Transport> d, Order _order) {
        activity = a;
        layout = R.layout.item_cart_transporte;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = d;
        order = _order;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Transport, so callers must index data themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored. Each row's checked state
        // comes from the selected position, taken from the order until a row is tapped.
        inflater = LayoutInflater.from(parent.getContext());
        View vi=inflater.inflate(layout, null);

        TextView price = (TextView) vi.findViewById(R.id.order_price);
        TextView servicio = (TextView) vi.findViewById(R.id.order_servicio);
        TextView transportista = (TextView) vi.findViewById(R.id.order_transportista);

        RadioButton radio = (RadioButton) vi.findViewById(R.id.order_radioButton);

        price.setText(Product.formatPrice(data.get(position).getPrecio()) + " €");
        servicio.setText(data.get(position).getServicio());
        transportista.setText(data.get(position).getTransportista());
        
        //vemos si hay guardado un trasnporte
        if(mSelectedPosition == -1 && data.get(position).getCodTransportista().equals(order.get_cod_trs()) && data.get(position).getCodServicio().equals(order.get_servicio())){
            // A row that matches both the saved carrier code and the saved service code starts
            // checked and becomes the current selection.
            mSelectedPosition = position;
        }

        //Si no existe trasnporte seleccionamos el local
        if(mSelectedPosition == -1 && order.get_cod_trs().equals("") && data.get(position).getCodTransportista().equals("0")){
            // With an empty carrier code on the order, the row with carrier code "0" is checked by
            // default.
            mSelectedPosition = position;
        }
        radio.setChecked(position == mSelectedPosition);

        radio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Record the new selection and render the rows on screen again, so that the one
                // checked before is unchecked, before the activity is notified.
                mSelectedPosition = position;
                notifyDataSetChanged();

                ((OrderEditDataActivity)activity).setTransServ(data.get(position).getCodTransportista(), data.get(position).getCodServicio());
            }
        });

        return vi;
    }
}
