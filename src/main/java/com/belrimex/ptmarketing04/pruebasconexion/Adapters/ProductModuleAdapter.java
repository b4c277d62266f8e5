/*
 * Draws product cards with name, maker, price, image, stock level and offer badge. Images load
 * through the shared Universal Image Loader singleton, which is set up on first use with a default
 * configuration, and each image URI fades in only the first time it finishes loading anywhere in
 * the app. Price is hidden when GlobalParams.BLOQ_USER is set. The offer badge is drawn only with
 * the default item_product_module layout; rows from a custom layout show no discount.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ProductModuleAdapter extends BaseAdapter {
    private Activity activity;
    private List<ProductModule> data;
    private LayoutInflater inflater = null;
    private int layout;
    private int backgroundDrawable = 0;
    public static String code;

    /**
     * Process-wide singleton, so its init state and caches are shared with every other user of the
     * loader.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * While loading, a preview placeholder shows; an empty URI shows the empty icon and a failed
     * load the error icon. Results are cached in memory and on disk, and the view is cleared
     * before each load.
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
     * A single listener instance per adapter; the record of shown URIs lives in a static list, so
     * it is shared by all adapters.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * With a custom layout, that layout must still have every view id read in getView, since
     * getView finds and sets each one.
     */
    public ProductModuleAdapter(Activity a, int layout, List<ProductModule> datos){
        activity = a;
        this.layout = layout;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = datos;
    }

    /**
     * Uses the default layout, so offer badges are drawn.
     */
    public ProductModuleAdapter(Activity a, List<ProductModule> datos) {
        activity = a;
        layout = R.layout.item_product_module;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = datos;
    }

    public ProductModuleAdapter(Activity a, List<ProductModule> datos, int backgroundDrawable) {
        activity = a;
        layout = R.layout.item_product_module;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = datos;
        this.backgroundDrawable = backgroundDrawable;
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
        inflater = LayoutInflater.from(parent.getContext());
        View vi=inflater.inflate(layout, null);
        ImageView image = (ImageView) vi.findViewById(R.id.imagen_simil);
        ImageView imageAvailability = (ImageView) vi.findViewById(R.id.simil_availability);
        TextView name = (TextView) vi.findViewById(R.id.simil_name);
        TextView manufacturate = (TextView) vi.findViewById(R.id.simil_manufacturate);
        TextView price = (TextView) vi.findViewById(R.id.simil_price);
        //Datos de la oferta
        TextView descuento = (TextView) vi.findViewById(R.id.simil_desc_offert);
        ImageView backgroundOffert = (ImageView) vi.findViewById(R.id.simil_img_offert);

        boolean isOffert = data.get(position).getOffert();
        int availability = data.get(position).getAvailability();

        name.setText(data.get(position).getName());
        manufacturate.setText(data.get(position).getManufacturerName());
        price.setText(Product.formatPrice(data.get(position).getTotalPrice())+Product.euro);

        // Read on every getView, so a change in the flag shows once the rows are drawn again.
        if(GlobalParams.BLOQ_USER){
            price.setVisibility(View.GONE);
        }else{
            price.setVisibility(View.VISIBLE);
        }

        // Initialises only if no one has yet, using a default configuration; any later call skips
        // this step.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(parent.getContext()));
        }

        // Loads asynchronously; the listener fades the image in on its first successful load.
        imageLoader.displayImage(data.get(position).getUrlImagen(), image, options, animateFirstListener);

        // Stock maps to an icon: 0 gives empty, 1 to 3 give medium, 4 or more give full; for
        // example 3 shows medium and 4 shows full. A negative value matches no branch and leaves
        // the layout's icon.
        if(availability == 0){
            imageAvailability.setImageResource(R.mipmap.empty);
        } else if (availability > 0 && availability < 4){
            imageAvailability.setImageResource(R.mipmap.medium);
        } else if(availability >= 4){
            imageAvailability.setImageResource(R.mipmap.full);
        }

        //Mostramos el distintivo de las ofertas
        if(layout == R.layout.item_product_module){

            if(backgroundDrawable != 0){
                LinearLayout baseLayout = (LinearLayout) vi.findViewById(R.id.linear_base_module);
            }

            // Offer rows show the badge and the discount, for example a discount of 15 shows
            // "15%". The image gets 120 px of right padding to make room for them. Other rows keep
            // the layout's defaults.
            if(isOffert){
                backgroundOffert.setVisibility(View.VISIBLE);
                descuento.setVisibility(View.VISIBLE);
                image.setPadding(0,0,120,0);
                descuento.setText(data.get(position).getOffertDiscount()+"%");
            }

        }


        return vi;
    }

    /**
     * Fades an image in over 1000 ms the first time its URI finishes loading; later loads of the
     * same URI are drawn directly.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Synchronized because load callbacks may come from several loads, and static so the
         * record lasts for the whole process and grows by one entry for each new URI.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed or empty load brings no bitmap, so no animation runs and the URI is not
            // recorded.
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
