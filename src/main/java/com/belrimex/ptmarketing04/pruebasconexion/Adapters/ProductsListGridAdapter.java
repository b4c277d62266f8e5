/*
 * Fills a grid with one cell per Product from the item_product_grid_row layout, inflating a new
 * cell on every call. Each cell shows a favourite marker, a stock icon, the name, the manufacturer
 * and the small picture, plus a price section. If GlobalParams.BLOQ_USER is set the price is
 * hidden; for an offer a discount badge and the offer price in red appear with no old-price line;
 * otherwise the PVD is shown. Pictures go through the shared ImageLoader singleton. The nested
 * listener fades each URI in only on its first successful load, tracked in a static list shared
 * across instances.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.Product;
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

public class ProductsListGridAdapter extends android.widget.BaseAdapter {

    private Context context;
    private List<Product> data;
    private int layout;
    private LayoutInflater inflater = null;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Preview while loading, ic_empty for a null or empty URL, ic_error on failure, cached in
     * memory and on disk, with the view reset before each load.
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
     * Per-adapter listener object whose URI record is static and shared.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Colours are later read from this context; the list is kept by reference and must not be
     * null.
     */
    public ProductsListGridAdapter(Context context, List<Product> dataCategory) {
        this.context = context;
        this.layout = R.layout.item_product_grid_row;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = dataCategory;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the Product.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Passing the parent with attachToRoot false lets the cell's XML layout params be built
        // for the grid, while the AdapterView still adds the view itself. convertView is ignored,
        // so every cell starts from the layout's defaults.
        View view = inflater.inflate(layout, parent, false);

        TextView TextPrice = (TextView)view.findViewById(R.id.product_grid_price);
        ImageView image = (ImageView)view.findViewById(R.id.product_grid_img);
        ImageView imageAvailability = (ImageView)view.findViewById(R.id.product_grid_stock);
        ImageView imageOffert = (ImageView)view.findViewById(R.id.product_grid_img_offert);
        TextView offertText = (TextView)view.findViewById(R.id.product_grid_desc_offert);

        TextView denominacion = (TextView)view.findViewById(R.id.product_grid_denominacion);
        TextView manufacturer = (TextView)view.findViewById(R.id.product_grid_manufacturer);
        LinearLayout btn_favorite = (LinearLayout)view.findViewById(R.id.btn_favorite);

        // All prices are formatted up front, even when BLOQ_USER hides them.
        String price_pvd = Product.formatPrice(this.data.get(position).getPVD());
        int availability = this.data.get(position).getAvailability();
        boolean offert = this.data.get(position).getOffert();
        String offertDiscount = this.data.get(position).getOffertDiscount();
        String offertPrice = Product.formatPrice(this.data.get(position).getOffertPrice());

        // Only switched on; non-favourites keep the layout's default visibility.
        if(data.get(position).getFavorite()) btn_favorite.setVisibility(View.VISIBLE);

        // Checked in order: a blocked user gets no price and no badge, an offer gets the badge,
        // the discount with "%" and the red offer price, and anything else gets the PVD.
        if ( GlobalParams.BLOQ_USER ) {
            TextPrice.setVisibility(View.GONE);
        } else if(offert) {
            imageOffert.setVisibility(View.VISIBLE);
            offertText.setVisibility(View.VISIBLE);
            offertText.setText(offertDiscount + "%");

            TextPrice.setText(offertPrice + Product.euro);
            TextPrice.setTextColor(context.getResources().getColor(R.color.Red));
            TextPrice.setVisibility(View.VISIBLE);
        } else {
            TextPrice.setText(price_pvd + Product.euro);
            TextPrice.setVisibility(View.VISIBLE);
        }

        // Stock icon: 0 gives empty, 1 to 3 give medium, 4 or more give full; availability 1 picks
        // medium, and a negative value leaves the layout's image.
        if (availability == 0) {imageAvailability.setImageResource(R.mipmap.empty);}
        else if (availability > 0 && availability < 4) {imageAvailability.setImageResource(R.mipmap.medium);}
        else if (availability >= 4) {imageAvailability.setImageResource(R.mipmap.full);}

        // The grid cell shows getName where the list row shows getDenominacion.
        denominacion.setText(this.data.get(position).getName());
        manufacturer.setText(this.data.get(position).getManufacturerName());

        // Small picture, loaded asynchronously and faded in by the listener.
        imageLoader.displayImage(this.data.get(position).getPictureUrlSmall(), image, options, animateFirstListener);

        return view;

    }

    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Static synchronized list of URIs already faded in, shared by all instances of this
         * listener class.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves the URI unrecorded, so a later success still animates.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades in over 1000 ms, only on the first successful display of this URI.
                    FadeInBitmapDisplayer.animate(imageView, 1000);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
