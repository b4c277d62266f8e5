/*
 * Lists payment methods with one radio button per row for the order edit screen. The checked row
 * starts as the method whose code matches the order's current one, and a tap moves it there,
 * redraws the rows and reports the method's code and title to OrderEditDataActivity, which the
 * adapter casts its activity to.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.Fpago;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Order;
import com.belrimex.ptmarketing04.pruebasconexion.OrderEditDataActivity;
import com.belrimex.ptmarketing04.pruebasconexion.R;

import java.util.List;

/**
 * Payment method list with one radio per row. Single selection across rows is kept by position.
 */
public class OrderPaymentAdapter extends BaseAdapter {
    private Activity activity;
    private List<Fpago> data;
    private LayoutInflater inflater = null;
    private int layout;
    /**
     * Stays -1 until a row matches the order or is tapped; once set, the order's value is no
     * longer consulted.
     */
    private int mSelectedPosition = -1;//Para saber que posicion se selecciona
    private Order order;
    
    public OrderPaymentAdapter(Activity a, List<Fpago> d, Order _order) {
        activity = a;
        layout = R.layout.item_cart_payment;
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
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; the radio state comes only from
        // mSelectedPosition.
        inflater = LayoutInflater.from(parent.getContext());
        View vi=inflater.inflate(layout, null);

        TextView forma_pago = (TextView) vi.findViewById(R.id.order_fpago);
        RadioButton radio = (RadioButton) vi.findViewById(R.id.order_radioButton);

        forma_pago.setText(data.get(position).getTitulo());
        
        // The first matching row found while drawing becomes the selection. If no code matches,
        // nothing is checked until the user taps.
        if(mSelectedPosition==-1 && data.get(position).getFp().equals(order.get_fp())){
            mSelectedPosition=position;
        }
        // Every row is checked or cleared from the same stored position, which keeps a single
        // selection.
        radio.setChecked(position==mSelectedPosition);

        radio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Store the selection and render the rows on screen again, so only one row stays
                // checked, then pass the code and title to the activity.
                mSelectedPosition=position;
                notifyDataSetChanged();
                
                ((OrderEditDataActivity)activity).setFormaPago(data.get(position).getFp(), data.get(position).getTitulo());
            }
        });

        return vi;
    }
}
