/*
 * Fills a list with one row per Product from the item_product_row layout, taking any Context
 * rather than an Activity. Each getView call inflates a new row. It shows a favourite marker, then
 * the price: the PVD, or for an offer a red offer price with the PVD as the "Antes" line and a
 * discount badge. It also shows a stock icon, the denominacion, the manufacturer, bold-labelled
 * EAN and code lines, and the small picture. GlobalParams.BLOQ_USER hides the price entirely. The
 * nested listener fades pictures in once per URI, using a static list shared across its instances.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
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

public class ProductsListAdapter extends android.widget.BaseAdapter {

    private Context context;
    private List<Product> data;
    private int layout;
    private LayoutInflater inflater = null;
    /**
     * Shared singleton, so caches are common to every adapter.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * These options have no stub image, so while a picture loads the view is only reset to empty.
     * ic_empty covers a null or empty URL and ic_error a failed load.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_empty)
            .showImageOnFail(R.drawable.ic_error)
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    /**
     * One listener per adapter, but its URI record is static and shared.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Colours are later read from this context's resources; the list is kept by reference and must
     * not be null.
     */
    public ProductsListAdapter(Context context, List<Product> dataCategory) {
        this.context = context;
        this.layout = R.layout.item_product_row;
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

        // New row each call with convertView ignored, so every optional view starts from the
        // layout's default and is only switched on below.
        View view = inflater.inflate(layout, null);

        TextView TextPrice = (TextView)view.findViewById(R.id.product_price);
        ImageView image = (ImageView)view.findViewById(R.id.product_img);
        ImageView imageAvailability = (ImageView)view.findViewById(R.id.product_stock);
        ImageView imageOffert = (ImageView)view.findViewById(R.id.product_img_offert);
        TextView offertText = (TextView)view.findViewById(R.id.product_desc_offert);
        TextView offertTextAnt = (TextView)view.findViewById(R.id.product_price_ant);

        TextView denominacion = (TextView)view.findViewById(R.id.product_denominacion);
        TextView manufacturer = (TextView)view.findViewById(R.id.product_manufacturer);
        LinearLayout btn_favorite = (LinearLayout)view.findViewById(R.id.btn_favorite);

        // Only ever turns the marker on; non-favourites keep the layout's default visibility.
        if(data.get(position).getFavorite()) btn_favorite.setVisibility(View.VISIBLE);

        // All values are read and formatted before the branch, so formatPrice runs even when the
        // price ends up hidden.
        String price_pvd = Product.formatPrice(this.data.get(position).getPVD());
        int availability = this.data.get(position).getAvailability();
        boolean offert = this.data.get(position).getOffert();
        String offertDiscount = this.data.get(position).getOffertDiscount();
        String offertPrice = Product.formatPrice(this.data.get(position).getOffertPrice());

        // Checked in order: a blocked user gets no price and no offer views, an offer gets badge,
        // old and new price, and otherwise the plain PVD.
        if ( GlobalParams.BLOQ_USER ) {
            TextPrice.setVisibility(View.GONE);
        } else if(offert) {
            imageOffert.setVisibility(View.VISIBLE);
            offertText.setVisibility(View.VISIBLE);
            offertText.setText(offertDiscount+"%");

            offertTextAnt.setVisibility(View.VISIBLE);
            // The "Antes" line here uses the PVD as the old price, with the amount and euro sign
            // in bold.
            offertTextAnt.setText(Html.fromHtml("Antes: <b>" + price_pvd + "€</b>"));

            // The offer price comes from getOffertPrice and is shown in red.
            TextPrice.setText(offertPrice + Product.euro);
            TextPrice.setTextColor(context.getResources().getColor(R.color.Red));
            TextPrice.setVisibility(View.VISIBLE);

        } else {
            TextPrice.setText(price_pvd + Product.euro);
            TextPrice.setVisibility(View.VISIBLE);
        }

        // Stock icon: 0 gives empty, 1 to 3 give medium, 4 or more give full; availability 5 picks
        // full, and a negative value leaves the layout's image.
        if (availability == 0) {imageAvailability.setImageResource(R.mipmap.empty);}
        else if (availability > 0 && availability < 4) {imageAvailability.setImageResource(R.mipmap.medium);}
        else if (availability >= 4) {imageAvailability.setImageResource(R.mipmap.full);}

        denominacion.setText(this.data.get(position).getDenominacion());
        manufacturer.setText(this.data.get(position).getManufacturerName());

        // An empty EAN hides its line; the text is still filled in below but stays hidden. getEan
        // must not return null, or equals throws NullPointerException.
        if(this.data.get(position).getEan().equals("")){
            TextView ean = (TextView)view.findViewById(R.id.product_ean);
            ean.setVisibility(View.GONE);
        }

        TextView ean = (TextView)view.findViewById(R.id.product_ean);
        ean.setText(Html.fromHtml("<b>EAN: </b>"+this.data.get(position).getEan()+""));

        TextView reference = (TextView)view.findViewById(R.id.product_ref);
        // The reference line shows getCode, with only the "REF:" label in bold.
        reference.setText(Html.fromHtml("<b>REF: </b>"+this.data.get(position).getCode()+""));

        // Uses the small picture URL and loads it asynchronously.
        imageLoader.displayImage(this.data.get(position).getPictureUrlSmall(), image, options, animateFirstListener);

        return view;

    }

    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Static synchronized list: URIs already faded in, shared by every instance of this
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
