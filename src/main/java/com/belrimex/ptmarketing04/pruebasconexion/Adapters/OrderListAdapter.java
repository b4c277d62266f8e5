/*
 * Renders each order in the list as a row showing its number, total, date, payment data, status
 * texts and delivery details, and wires four row buttons. Edit opens OrderEditDataActivity for
 * that order. Confirm, unconfirm and delete each open a yes/no dialog and, on accept, call the
 * matching method on the hosting OrderListActivity, so the adapter only works when built with that
 * activity. The order's authorisation code picks which of confirm or unconfirm is visible and the
 * status colours, and local orders show their warehouse instead of a transport and address.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.Fpago;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Order;
import com.belrimex.ptmarketing04.pruebasconexion.OrderEditDataActivity;
import com.belrimex.ptmarketing04.pruebasconexion.OrderListActivity;
import com.belrimex.ptmarketing04.pruebasconexion.R;

import java.util.List;

public class OrderListAdapter extends BaseAdapter{
    /**
     * Also the target of the casts in the dialog callbacks, so it must be an OrderListActivity.
     */
    private Activity context;
    private List<Order> data;
    private LayoutInflater inflater=null;
    private int layout;

    public OrderListAdapter(Activity c, List<Order> d) {
        context = c;
        layout = R.layout.item_order_list;
        inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = d;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the Order, so callers needing the order must read it from
     * the list.
     */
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
        // A new row is inflated on every call and convertView is never reused, so no state from
        // another order can leak into this row.
        View view = inflater.inflate(this.layout, null);
        // One builder per row, shared by the three dialog buttons; each click sets title, message
        // and both buttons again before showing, so the last button tapped decides what the dialog
        // does.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        // Final so the click listeners below can capture the order shown in this row.
        final Order dataOrder = this.data.get(position);

        TextView order = (TextView) view.findViewById(R.id.order_id);
        TextView total = (TextView) view.findViewById(R.id.order_total);
        TextView transporte = (TextView) view.findViewById(R.id.order_transporte);
        TextView name_delegacion = (TextView) view.findViewById(R.id.order_name_delegacion);
        TextView direccion = (TextView) view.findViewById(R.id.order_direccion);
        TextView fecha_p = (TextView) view.findViewById(R.id.order_fecha_pedido);
        TextView fpago = (TextView) view.findViewById(R.id.order_forma_pago);
        TextView fpago2 = (TextView) view.findViewById(R.id.order_forma_pago2);
        TextView confirmacion = (TextView) view.findViewById(R.id.order_confirmacion);
        TextView financiero = (TextView) view.findViewById(R.id.order_financiero);
        TextView asignacion = (TextView) view.findViewById(R.id.order_asignacion);
        View background_line = view.findViewById(R.id.order_background_color_fine);

        LinearLayout btn_edit = (LinearLayout) view.findViewById(R.id.btn_order_edit);
        LinearLayout btn_confirm = (LinearLayout) view.findViewById(R.id.btn_order_confirm);
        LinearLayout btn_desconfirm = (LinearLayout) view.findViewById(R.id.btn_order_desconfirm);
        LinearLayout btn_delorder = (LinearLayout) view.findViewById(R.id.btn_order_del);

        order.setText(this.data.get(position).getOrder());
        total.setText(this.data.get(position).get_total() + " €");
        fecha_p.setText(dataOrder.get_fecha_p_d());
        fpago.setText(dataOrder.get_fpago());
        asignacion.setText(dataOrder.get_gs_estado_asignacion());
        confirmacion.setText(dataOrder.get_gs_auto_comercial());
        financiero.setText(dataOrder.get_gs_auto_financiera());

        name_delegacion.setText(dataOrder.getDLDenominacion());
        // Joins the payment method titles inside parentheses. For example, titles "A" and "B" give
        // "(A, B)", and an empty list gives "".
        String formasPago = dataOrder.get_list_fpagos().isEmpty() ? "" : "(";
        // The last title closes the parenthesis and every earlier one is followed by a comma and a
        // space.
        for(int i=0; i<dataOrder.get_list_fpagos().size(); i++){
            if((i+1) == dataOrder.get_list_fpagos().size()){
                formasPago+=dataOrder.get_list_fpagos().get(i).getTitulo()+")";
            }else{
                formasPago+=dataOrder.get_list_fpagos().get(i).getTitulo()+", ";
            }

        }
        
        fpago2.setText(formasPago);

        //Cambiamos el color del status sea si esta aut o no
        if(!dataOrder.get_aut_c().equals("SP")){
        	// Reached for any authorisation code other than "SP", including an empty one: red
        	// status, confirm shown and unconfirm hidden.
        	confirmacion.setTextColor(context.getResources().getColor(R.color.White));
        	confirmacion.setBackgroundColor(context.getResources().getColor(R.color.Red));
            btn_desconfirm.setVisibility(View.GONE);
            btn_confirm.setVisibility(View.VISIBLE);
        } else {
            // "SP" orders get green status and a green line, and offer unconfirm instead of
            // confirm.
            btn_desconfirm.setVisibility(View.VISIBLE);
            btn_confirm.setVisibility(View.GONE);
            confirmacion.setTextColor(context.getResources().getColor(R.color.White));
            confirmacion.setBackgroundColor(context.getResources().getColor(R.color.Green));
            background_line.setBackgroundColor(context.getResources().getColor(R.color.Green));
        }

        //Si es un pedido local
        if(dataOrder.get_local() == 1){
            // Orders with get_local() equal to 1 show "PEDIDO LOCAL - " and the warehouse name,
            // and their address field is left as inflated.
            String deno = "";
            // Warehouse "01" also hides the confirm button even when the branch above showed it,
            // so such orders cannot be confirmed from this list; unconfirm keeps the visibility
            // set above.
            if(dataOrder.get_cod_alm().equals("01")){
                btn_confirm.setVisibility(View.GONE);
                deno = context.getResources().getString(R.string.alm_central);
            }else {
                deno = context.getResources().getString(R.string.alm_granada);
            }
            transporte.setText("PEDIDO LOCAL - "+deno);
        } else {
            // Delivered orders show carrier name and cost, and an address like "street" then a new
            // line with "province - town (postcode)".
            transporte.setText(this.data.get(position).getTrsDeno()+" "+this.data.get(position).get_coste_trs()+" €");
            direccion.setText(dataOrder.getDLDomicilio()+"\n"+dataOrder.getDLProvincia()+" - "+dataOrder.getDLPoblacion()+" ("+dataOrder.getDLCp()+")");
        }

        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the order number travels to the edit screen, under the key "order".
                Intent intent = new Intent(OrderListAdapter.this.context, OrderEditDataActivity.class);
                intent.putExtra("order", dataOrder.getOrder());
                OrderListAdapter.this.context.startActivity(intent);
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mensaje = OrderListAdapter.this.context.getResources().getString(R.string.confirm_order);
                alert.setTitle(R.string.alert);
                // The question is the localised text, a space, the order number and "?".
                alert.setMessage(mensaje + " " + dataOrder.getOrder() + "?");
                alert.setPositiveButton(R.string.acept, new DialogInterface.OnClickListener() {
                    // Runs only on accept; a cancel uses a null listener, which just closes the
                    // dialog.
                    public void onClick(DialogInterface dialog, int which) {
                        ((OrderListActivity) OrderListAdapter.this.context).confirmOrder(dataOrder.getOrder());
                    }
                });
                // Null listener: cancelling only dismisses the dialog and calls nothing.
                alert.setNegativeButton(R.string.cancel, null);
                alert.show();
            }
        });

        btn_desconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mensaje = OrderListAdapter.this.context.getResources().getString(R.string.desconfirm_order);
                alert.setTitle(R.string.alert);
                alert.setMessage(mensaje + " " + dataOrder.getOrder() + "?");
                alert.setPositiveButton(R.string.acept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((OrderListActivity) OrderListAdapter.this.context).desconfirmOrder(dataOrder.getOrder());
                    }
                });
                alert.setNegativeButton(R.string.cancel, null);
                alert.show();
            }
        });

        btn_delorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mensaje = OrderListAdapter.this.context.getResources().getString(R.string.del_order);
                alert.setTitle(R.string.alert);
                alert.setMessage(mensaje + " " + dataOrder.getOrder() + "?");
                alert.setPositiveButton(R.string.acept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((OrderListActivity) OrderListAdapter.this.context).delOrder(dataOrder.getOrder());
                    }
                });
                alert.setNegativeButton(R.string.cancel, null);
                alert.show();
            }
        });

        return view;
    }
}
