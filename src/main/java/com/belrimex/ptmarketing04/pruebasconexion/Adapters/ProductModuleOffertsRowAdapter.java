/*
 * Builds one product row per ProductModule from the item_product_row layout, in the same way for
 * every position. A blocked user sees no price. An offer shows a discount badge, an "Antes:" line
 * with the old price and the offer price in red. Any other product shows its total price. A stock
 * icon, a bold-labelled reference and an asynchronously loaded picture complete the row. The
 * nested listener fades each picture in only on the first successful load of its URI, tracked in a
 * static list shared by all its instances.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.Product;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.ProductModule;
import com.belrimex.ptmarketing04.pruebasconexion.R;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ProductModuleOffertsRowAdapter extends android.widget.BaseAdapter {
    protected Activity activity;
    protected List<ProductModule> data;
    protected LayoutInflater inflater = null;
    /**
     * Shared singleton, so its caches serve every adapter.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    protected int layout;

    /**
     * Preview while loading, ic_empty for a null or empty URL, ic_error on failure, cached in
     * memory and on disk, with the view cleared before each load.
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
     * Keeps the caller's list by reference; getCount needs it non-null.
     */
    public ProductModuleOffertsRowAdapter(Activity a, List<ProductModule> datos){
        this.activity = a;
        this.layout = R.layout.item_product_row;
        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = datos;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the item; callers look up data themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row on every call, with convertView ignored, so offer views start hidden or
        // shown as the layout defines them and only need turning on here.
        View view = inflater.inflate(layout, null);

        // Later calls inflate from the parent's context; this call's row already used the previous
        // inflater.
        inflater = LayoutInflater.from(parent.getContext());

        TextView price = (TextView)view.findViewById(R.id.product_price);
        ImageView image = (ImageView)view.findViewById(R.id.product_img);
        ImageView imageAvailability = (ImageView)view.findViewById(R.id.product_stock);

        ImageView backgroundOffert = (ImageView)view.findViewById(R.id.product_img_offert);
        TextView descuento = (TextView)view.findViewById(R.id.product_desc_offert);
        TextView offertTextAnt = (TextView)view.findViewById(R.id.product_price_ant);

        TextView name = (TextView)view.findViewById(R.id.product_denominacion);
        TextView manufacturate = (TextView)view.findViewById(R.id.product_manufacturer);

        boolean isOffert = this.data.get(position).getOffert();
        int availability = data.get(position).getAvailability();

        name.setText(this.data.get(position).getName());
        // setLines makes the name exactly two lines tall, so rows keep the same height whatever
        // the name length.
        name.setLines(2);
        manufacturate.setText(this.data.get(position).getManufacturerName());

        // Checked in order: a blocked user gets no price and no offer views even on an offer, an
        // offer gets the old and new price, and anything else gets the total price.
        if ( GlobalParams.BLOQ_USER ) {
            price.setVisibility(View.GONE);
        } else if (this.data.get(position).getOffert()) {
            backgroundOffert.setVisibility(View.VISIBLE);
            descuento.setVisibility(View.VISIBLE);
            descuento.setText(data.get(position).getOffertDiscount() + "%");

            offertTextAnt.setVisibility(View.VISIBLE);
            // The old price comes from getPrice and is wrapped in HTML so that only the amount and
            // the literal euro sign are bold.
            offertTextAnt.setText(Html.fromHtml("Antes: <b>"+Product.formatPrice(this.data.get(position).getPrice())+"€</b>"));

            // The offer price comes from getPriceOfert and is shown in red to set it apart from
            // the struck-out "Antes" line.
            price.setText(Product.formatPrice(this.data.get(position).getPriceOfert())+Product.euro);
            price.setTextColor(activity.getResources().getColor(R.color.Red));
            price.setVisibility(View.VISIBLE);
        } else {
            price.setText(Product.formatPrice(this.data.get(position).getTotalPrice())+Product.euro);
            price.setVisibility(View.VISIBLE);
        }

        // Stock icon: 0 gives empty, 1 to 3 give medium, 4 or more give full; availability 3 picks
        // medium, and a negative value keeps the layout's image.
        if (availability == 0) {imageAvailability.setImageResource(R.mipmap.empty);}
        else if (availability > 0 && availability < 4) {imageAvailability.setImageResource(R.mipmap.medium);}
        else if (availability >= 4) {imageAvailability.setImageResource(R.mipmap.full);}

        if(layout == R.layout.item_product_module){
            if(isOffert){
                backgroundOffert.setVisibility(View.VISIBLE);
                descuento.setVisibility(View.VISIBLE);
                descuento.setText(data.get(position).getOffertDiscount() + "%");
            }
        }

        TextView reference = (TextView)view.findViewById(R.id.product_ref);
        // Html.fromHtml bolds only the label, e.g. a reference of A1 shows "REF: A1" with "REF:"
        // in bold.
        reference.setText(Html.fromHtml("<b>REF: </b>"+this.data.get(position).getRef()));

        // Asynchronous load; the listener below animates it on arrival.
        imageLoader.displayImage(this.data.get(position).getUrlImagen(), image, options, animateFirstListener);

        return view;
    }

    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so faded-in URIs are remembered across all instances and adapters using this
         * listener class.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed load records nothing, so the next success still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // A 1000 ms fade-in, done once per URI.
                    FadeInBitmapDisplayer.animate(imageView, 1000);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
