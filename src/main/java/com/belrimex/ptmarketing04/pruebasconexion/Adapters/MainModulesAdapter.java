/*
 * RecyclerView adapter for product module cards. Each card is inflated with the adapter itself as
 * click listener, and taps are forwarded to an outside listener set through setOnClickListener.
 * The holder's bindList fills name, maker, price, price labels, stock icon, offer badge and image
 * from one ProductModule. Price visibility follows GlobalParams.BLOQ_USER, and the labels follow
 * two boolean flags read from MainActivity.sp. The nested static listener fades an image in only
 * the first time its URL finishes loading.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.MainActivity;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Product;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.ProductModule;
import com.belrimex.ptmarketing04.pruebasconexion.R;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MainModulesAdapter extends RecyclerView.Adapter<MainModulesAdapter.MainModulesViewHolder>
        implements View.OnClickListener
        {
    /**
     * The caller's list is used directly for count and binding, so changes need a notify call to
     * appear.
     */
    private ArrayList<ProductModule> productos;
    private View.OnClickListener listener;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The preview stub shows while loading, ic_empty is used for empty URLs and ic_error on
     * failure. Each view is reset before loading, so a recycled holder does not keep the previous
     * card's picture; both caches are on.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.preview)
            .showImageForEmptyUri(R.drawable.ic_empty)
            .showImageOnFail(R.drawable.ic_error)
            .cacheInMemory(true)
            .resetViewBeforeLoading(true)
            .cacheOnDisc(true)
            .build();
    /**
     * The completion callback passed with every displayImage call is ProductModuleAdapter's nested
     * class, not the one declared at the end of this file.
     */
    private ImageLoadingListener animateFirstListener = new ProductModuleAdapter.AnimateFirstDisplayListener();

    public MainModulesAdapter(ArrayList<ProductModule> datos) {
        this.productos = datos;
    }

    @Override
            public MainModulesAdapter.MainModulesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_product_main_module,parent,false);
                // Every card shares this adapter as its listener. The clicked view is passed on
                // unchanged, so the outside listener must work out which item was tapped from that
                // view.
                itemView.setOnClickListener(this);
                MainModulesAdapter.MainModulesViewHolder mmvh = new MainModulesAdapter.MainModulesViewHolder(itemView);
                return  mmvh;
            }

            @Override
            public void onBindViewHolder(MainModulesAdapter.MainModulesViewHolder holder, int position) {
                ProductModule item = productos.get(position);
                holder.bindList(item);
            }

            @Override
            public int getItemCount() {
                return productos.size();
            }


            public void setOnClickListener(View.OnClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onClick(View v) {
                // Taps that arrive before a listener has been set are dropped.
                if (listener != null) {
                    listener.onClick(v);
                }
            }

            public class MainModulesViewHolder extends RecyclerView.ViewHolder {
                private TextView descuento,name, price,manufacturate,pvp,iva;
                private ImageView image, backgroundOffert, imageAvailability;
                /**
                 * Copied from the module on each bind and read only inside bindList.
                 */
                private boolean isOffert;
                private int availability;

                public MainModulesViewHolder(final View itemView) {
                    super(itemView);
                    image = (ImageView) itemView.findViewById(R.id.imagen_simil);
                    imageAvailability = (ImageView)itemView.findViewById(R.id.simil_availability);
                    name = (TextView) itemView.findViewById(R.id.simil_name);
                    manufacturate = (TextView) itemView.findViewById(R.id.simil_manufacturate);
                    price = (TextView) itemView.findViewById(R.id.simil_price);
                    descuento = (TextView) itemView.findViewById(R.id.simil_desc_offert);
                    backgroundOffert = (ImageView) itemView.findViewById(R.id.simil_img_offert);
                    pvp = (TextView) itemView.findViewById(R.id.tvTextPv);
                    iva = (TextView) itemView.findViewById(R.id.tvTextIva);

                }



                public void bindList(ProductModule pm) {
                    isOffert = pm.getOffert();
                    availability = pm.getAvailability();
                    name.setText(pm.getName());
                    manufacturate.setText(pm.getManufacturerName());
                    // The price text is written even when BLOQ_USER will hide it; Product.euro is
                    // appended after formatting.
                    price.setText(Product.formatPrice(pm.getTotalPrice()) + Product.euro);

                    if(GlobalParams.BLOQ_USER){
                        price.setVisibility(View.GONE);

                    }else{
                        price.setVisibility(View.VISIBLE);

                        // isPrefMargin takes precedence over isPrefIva, and both false gives PVD
                        // with "SIN IVA incl". When the price is hidden, these labels are not
                        // touched and keep the text from an earlier bind of the same holder.
                        if(MainActivity.sp.getBoolean("isPrefMargin", false)){
                            pvp.setText("PVP");
                            iva.setText("IVA incl");
                        }else if(MainActivity.sp.getBoolean("isPrefIva", false)){
                            pvp.setText("PVD");
                            iva.setText("IVA incl");
                        }else{
                            pvp.setText("PVD");
                            iva.setText("SIN IVA incl");
                        }
                     }
                    imageLoader.init(ImageLoaderConfiguration.createDefault(itemView.getContext()));
                    imageLoader.displayImage(pm.getUrlImagen(), image, options, animateFirstListener);

                    //condicionar icono según disponibilidad
                    if(availability == 0) {
                        // Availability bands are 0 for empty, 1 to 3 for medium and 4 or more for
                        // full; 2 units show medium. A negative value matches no branch and leaves
                        // the icon from the previous bind.
                        imageAvailability.setImageResource(R.mipmap.empty);

                    }else if(availability > 0 && availability <4){
                        imageAvailability.setImageResource(R.mipmap.medium);

                    }else if(availability >= 4){
                        imageAvailability.setImageResource(R.mipmap.full);
                    }

                    // A discount of 15 shows as "15%". Both offer views are hidden explicitly
                    // otherwise, because holders are reused.
                    if(isOffert) {
                        backgroundOffert.setVisibility(View.VISIBLE);
                        descuento.setVisibility(View.VISIBLE);
                        descuento.setText(pm.getOffertDiscount()+"%");
                    } else {
                        backgroundOffert.setVisibility(View.GONE);
                        descuento.setVisibility(View.GONE);
                    }
                }
            }
            /**
             * displayedImages is one static synchronized list shared by every instance in the
             * process. A URL fades in over 1000 ms only on its first successful load and shows
             * directly after that. Entries are only ever added, so the list grows with each
             * distinct URL.
             */
            public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
                static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A null bitmap skips both the animation and the record, so a later successful
                    // load of that URL still animates.
                    if (loadedImage != null) {
                        ImageView imageView = (ImageView) view;
                        boolean firstDisplay = !displayedImages.contains(imageUri);
                        if (firstDisplay) {
                            FadeInBitmapDisplayer.animate(imageView, 1000);
                            displayedImages.add(imageUri);
                        }
                    }
                }
            }
        }
