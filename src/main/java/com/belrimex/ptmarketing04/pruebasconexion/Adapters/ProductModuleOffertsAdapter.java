/*
 * Feeds a list or grid widget with one row per ProductModule, built from the item_product_module
 * layout. Each getView call inflates a fresh row and fills in the name, manufacturer and total
 * price, a three-level stock icon and, for offers, a discount badge. It then hands the picture URL
 * to the shared ImageLoader singleton. The nested listener fades each image in only the first time
 * its URI loads successfully, and it remembers those URIs in a static list shared by every
 * instance of that listener. GlobalParams.BLOQ_USER is read on every getView call, so a change to
 * it shows on the next rows drawn.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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

public class ProductModuleOffertsAdapter extends android.widget.BaseAdapter {
    protected Activity activity;
    protected List<ProductModule> data;
    protected LayoutInflater inflater = null;
    /**
     * Process-wide singleton from the image library, so its memory and disk caches serve every
     * adapter that uses it.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    protected int layout;

    /**
     * The preview drawable shows while loading, ic_empty when the URL is null or empty, and
     * ic_error when the load fails. Bitmaps are cached in memory and on disk, and the view is
     * cleared before each load so an earlier picture does not linger.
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
     * The list is stored by reference, so later changes to it show after notifyDataSetChanged;
     * getCount reads its size directly, so it must not be null.
     */
    public ProductModuleOffertsAdapter(Activity a, List<ProductModule> datos){
        this.activity = a;
        this.layout = R.layout.item_product_module;
        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = datos;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the ProductModule, so callers index data
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each view starts from
        // the layout's defaults; that is why the offer views below are only ever made visible. A
        // null root means the inflater applies no parent layout params.
        View view = inflater.inflate(layout, null);

        // Swaps in an inflater from the parent's context; the row above was already built with the
        // previous one, so this only affects later calls.
        inflater = LayoutInflater.from(parent.getContext());

        ImageView image = (ImageView)view.findViewById(R.id.imagen_simil);
        ImageView imageAvailability = (ImageView)view.findViewById(R.id.simil_availability);

        TextView name = (TextView)view.findViewById(R.id.simil_name);
        TextView manufacturate = (TextView)view.findViewById(R.id.simil_manufacturate);
        TextView price = (TextView)view.findViewById(R.id.simil_price);
        TextView descuento = (TextView)view.findViewById(R.id.simil_desc_offert);
        ImageView backgroundOffert = (ImageView)view.findViewById(R.id.simil_img_offert);

        boolean isOffert = this.data.get(position).getOffert();
        int availability = data.get(position).getAvailability();

        name.setText(this.data.get(position).getName());
        manufacturate.setText(this.data.get(position).getManufacturerName());
        // The text is set even when BLOQ_USER hides it just below.
        price.setText(Product.formatPrice(this.data.get(position).getTotalPrice())+Product.euro);

        if ( GlobalParams.BLOQ_USER ) {
            price.setVisibility(View.GONE);
        } else {
            price.setVisibility(View.VISIBLE);
        }

        // Maps stock to an icon: 0 gives empty, 1 to 3 give medium, 4 or more give full, so
        // availability 2 picks medium. A negative value matches no branch and keeps the layout's
        // default image.
        if (availability == 0) {imageAvailability.setImageResource(R.mipmap.empty);}
        else if (availability > 0 && availability < 4) {imageAvailability.setImageResource(R.mipmap.medium);}
        else if (availability >= 4) {imageAvailability.setImageResource(R.mipmap.full);}

        // With the layout this constructor sets, this holds, so an offer shows its badge and the
        // discount followed by a percent sign, e.g. a discount of 15 shows "15%".
        if(layout == R.layout.item_product_module){
            if(isOffert){
                backgroundOffert.setVisibility(View.VISIBLE);
                descuento.setVisibility(View.VISIBLE);
                descuento.setText(data.get(position).getOffertDiscount() + "%");
            }
        }

        // Loads asynchronously; the fade-in listener runs once the bitmap arrives.
        imageLoader.displayImage(this.data.get(position).getUrlImagen(), image, options, animateFirstListener);

        return view;
    }

    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the record of faded-in URIs outlives adapters and is shared by every instance
         * of this class; the synchronized wrapper guards each single contains or add call.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap skips the animation and leaves the URI unrecorded, so a later
            // successful load still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades in over 1000 ms; once the URI is recorded, later displays of it appear
                    // without animation.
                    FadeInBitmapDisplayer.animate(imageView, 1000);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
