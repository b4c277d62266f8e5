/*
 * Renders each shopping-cart line as a row built from two parallel lists: the cart line, which
 * holds units and line price, and the product at the same position. getView inflates a fresh row
 * and fills it with names, prices including a VAT-loaded canon, offer and stock markers, and the
 * image. It then attaches one shared click listener to the row's buttons. Quantity changes and
 * deletions are handed to CarritoActivity methods, with a confirmation dialog before a line drops
 * to zero or is trashed. Tapping the details block opens the product screen.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.CarritoActivity;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.CartItem;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Product;
import com.belrimex.ptmarketing04.pruebasconexion.ProductDetailsActivity;
import com.belrimex.ptmarketing04.pruebasconexion.R;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Position i of data and position i of dataProduct must describe the same product, and dataProduct
 * must be at least as long as data. Otherwise getView shows the wrong product or throws
 * IndexOutOfBoundsException.
 */
public class CarritoAdapter extends android.widget.BaseAdapter {
    private LayoutInflater inflater = null;
    private Activity activity;
    private int layout;
    private List<CartItem> data;
    private List<Product> dataProduct;
    protected TextView name, code,stock,und,price,priceUnd,unidades,subtotal,textCanon;
    protected ImageView icoOffert;
    protected ImageView image;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;

    protected LinearLayout btn_add, btn_del, btn_trash;
    protected RelativeLayout bloq_details;

    /**
     * Both lists are kept by reference, so the caller's later changes appear after
     * notifyDataSetChanged. Every button action casts activity to CarritoActivity, so it must be
     * one.
     */
    public CarritoAdapter(Activity activity, List<CartItem> datos, List<Product> datosproduct) {
        this.activity = activity;
        this.layout = R.layout.item_cart_product;
        inflater =(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = datos;
        dataProduct = datosproduct;
        inflater = null;
        // The options show ic_empty for an empty URL and ic_error on a failed load, clear the
        // ImageView before each load, and cache in memory and on disk.
        this.imageLoader = ImageLoader.getInstance();
        //inicializar cache de imagen
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }
    public int getCount() {
        return data.size();
    }
    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever lines are added or removed.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused and a new row is inflated on every call. Layout-default
        // visibilities therefore apply afresh, and the show-only-if branches below need no else.
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layout, null);
        // One builder per row, reconfigured by each remove or trash click before it is shown.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        //Cargamos el LAYOUT correspondiente
        icoOffert = (ImageView)view.findViewById(R.id.cart_img_offert);
        image = (ImageView)view.findViewById(R.id.cart_product_img);
        name = (TextView)view.findViewById(R.id.cart_product_name);
        code = (TextView)view.findViewById(R.id.cart_product_ref);
        und = (TextView)view.findViewById(R.id.cart_product_und);
        price = (TextView)view.findViewById(R.id.cart_product_price);
        priceUnd = (TextView)view.findViewById(R.id.cart_product_price_und);
        textCanon = (TextView)view.findViewById(R.id.tvCartCanon);
        stock = (TextView)view.findViewById(R.id.cart_product_stock);
        unidades = (TextView)view.findViewById(R.id.text_unidades);
        subtotal = (TextView)view.findViewById(R.id.text_subtotal);

        btn_add = (LinearLayout)view.findViewById(R.id.btn_add);
        btn_del = (LinearLayout)view.findViewById(R.id.btn_del);
        btn_trash = (LinearLayout)view.findViewById(R.id.btn_trash);
        bloq_details = (RelativeLayout)view.findViewById(R.id.bloq_details);


        // These values are captured as finals for the listener at bind time. Add and remove
        // compute from them until the list is redrawn: with quantity 3, add sends 4 and remove
        // sends 2.
        final int quantity = data.get(position).getUnd();
        final String Code = dataProduct.get(position).getCode();
        final String familyCode = dataProduct.get(position).getFamilyCode();
        final String subfamilyCode = dataProduct.get(position).getSubFamilyCode();

        // canon con IVA incluido
        final double canon =  dataProduct.get(position).getCanon()* 1.21;

        // Because of the 1.21 factor, a canon of 2.00 becomes 2.42. The canon label is shown only
        // for a positive value; otherwise it keeps its layout default.
        if(canon>0){
            textCanon.setVisibility(View.VISIBLE);
        }

        // When BLOQ_USER is set, the four price views are hidden and no price text is written.
        if(GlobalParams.BLOQ_USER) {
            price.setVisibility(View.GONE);
            priceUnd.setVisibility(View.GONE);
            subtotal.setVisibility(View.GONE);
            unidades.setVisibility(View.GONE);
        }else{
            // The line price gets one canon per unit and the unit price gets a single canon. For
            // example, a line price of 10.00 with 3 units and a canon of 2.42 gives 10.00 + 7.26 =
            // 17.26, which is passed through Product.formatPrice.
            price.setText(Product.formatPrice(data.get(position).getPrice() + quantity * canon) + " €");
            priceUnd.setText(Product.formatPrice(dataProduct.get(position).getPrice() + canon) + " €");
            price.setVisibility(View.VISIBLE);
            priceUnd.setVisibility(View.VISIBLE);
            subtotal.setVisibility(View.VISIBLE);
            unidades.setVisibility(View.VISIBLE);
        }

        if(dataProduct.get(position).getOffert()){
            icoOffert.setVisibility(View.VISIBLE);
        }

        name.setText(dataProduct.get(position).getName());
        code.setText("Ref: " + dataProduct.get(position).getCode());
        und.setText("x " + data.get(position).getUnd());

        // Only a non-null URL clears the placeholder background. displayImage is still called with
        // null, and the options then show ic_empty.
        if(dataProduct.get(position).getPictureUrl()!=null) {
            image.setBackgroundColor(Color.TRANSPARENT);
        }
        imageLoader.displayImage(dataProduct.get(position).getPictureUrl(), image, options);

        // Zero or negative availability reveals the out-of-stock label.
        if(dataProduct.get(position).getAvailability()<=0){
            stock.setVisibility(View.VISIBLE);
        }

        // One listener serves all four clickable areas and dispatches on the clicked view's id.
        View.OnClickListener makeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.btn_add:
                        // Exceptions from the activity call, including a failed cast, are printed
                        // and otherwise ignored.
                        try {
                            ((CarritoActivity) activity).productLineQuantity(Code, quantity+1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case R.id.btn_del:
                        // A result above zero is sent at once. From 1 unit, the dialog asks first;
                        // if confirmed, it sends 0 and shows a Snackbar on list_layout, which must
                        // exist in the activity's view tree.
                        if((quantity-1)>0){
                            try {
                                ((CarritoActivity) activity).productLineQuantity(Code, quantity-1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
        /* Título del Alert Dialog */
                            alert.setTitle(R.string.del_ref);
        /*Mensaje del Alert Dialog*/
                            alert.setMessage(R.string.del_ref_text);
        /* Si el usuario confirma, se elimina la línea y se muestra un aviso */
                            alert.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        ((CarritoActivity) activity).productLineQuantity(Code, quantity-1);
                                        Snackbar.make(activity.findViewById(R.id.list_layout), R.string.del_cart, Snackbar.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            //* Si el usuario pulsa sobre el botón "NO" no haremos nada y saldremos del asistente
                            alert.setNegativeButton(R.string.cancel, null);
                            alert.show();
                        }
                        break;

                    // Trash always asks for confirmation, whatever the quantity, and then hands
                    // the product code to trashLineTask.
                    case R.id.btn_trash:
        /* Título del Alert Dialog */
                        alert.setTitle(R.string.del_ref);
        /*Mensaje del Alert Dialog*/
                        alert.setMessage(R.string.del_ref_text);
        /* Si el usuario confirma, se elimina la línea del carrito */
                        alert.setPositiveButton(R.string.acept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((CarritoActivity)activity).trashLineTask(Code);
                            }
                        });
        /* Si el usuario pulsa sobre el botón "NO" no haremos nada y saldremos del asistente
        */
                        alert.setNegativeButton(R.string.cancel, null);
                        alert.show();
                        break;

                    case R.id.bloq_details:
                        // Opens the details screen with the product's family code, subfamily code
                        // and own code as string extras.
                        Intent producIntent = new Intent(activity, ProductDetailsActivity.class);
                        producIntent.putExtra("FamilyCode", familyCode);
                        producIntent.putExtra("SubfamilyCode", subfamilyCode);
                        producIntent.putExtra("Code", Code);
                        activity.startActivity(producIntent);
                        break;
                }


            }
        };
        btn_add.setOnClickListener(makeListener);
        btn_del.setOnClickListener(makeListener);
        btn_trash.setOnClickListener(makeListener);
        bloq_details.setOnClickListener(makeListener);


        return view;
    }

}
