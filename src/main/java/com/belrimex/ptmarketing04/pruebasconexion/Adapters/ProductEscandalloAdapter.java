/*
 * Lists the components of a product kit. Each row shows the component's name, its reference in
 * bold, its unit count, a stock icon and a remote image. The count comes from the Escandallo list.
 * getView inflates a new row on every call, fills it from the Escandallo at that position and
 * loads the image through the shared ImageLoader singleton with the options set below. The loader
 * is initialised here on first use when nothing else has done it.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.Escandallo;
import com.belrimex.ptmarketing04.pruebasconexion.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * Componentes del escandallo (kit) de un producto: imagen, nombre, referencia, unidades y nivel
 * de stock. La posición de cada fila es su índice en la lista.
 */
public class ProductEscandalloAdapter extends BaseAdapter {
    private Activity activity;
    private List<Escandallo> data;
    private LayoutInflater inflater = null;
    private int layout;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Loader options: the preview stub shows while loading, ic_empty shows for an empty URI and
     * ic_error shows on failure. Images are cached in memory and on disk, so scrolling back to a
     * row does not download its image again.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.preview)
            .showImageForEmptyUri(R.drawable.ic_empty)
            .showImageOnFail(R.drawable.ic_error)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    public ProductEscandalloAdapter(Activity a, List<Escandallo> datos) {
        activity = a;
        layout = R.layout.item_product_escandallo_row;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = datos;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the position itself, not the Escandallo, so a caller that needs the
        // component must read it from data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is taken again from the parent's context on each call, replacing the one
        // created in the constructor.
        inflater = LayoutInflater.from(parent.getContext());
        // The row is inflated without a parent and without using convertView, so every call
        // returns a new row view.
        View vi = inflater.inflate(layout, null);
        ImageView image = (ImageView) vi.findViewById(R.id.escandallo_img);
        ImageView imageStock = (ImageView) vi.findViewById(R.id.escandallo_stock);
        TextView name = (TextView) vi.findViewById(R.id.escandallo_name);
        TextView code = (TextView) vi.findViewById(R.id.escandallo_code);
        TextView und = (TextView) vi.findViewById(R.id.escandallo_und);

        Escandallo escandallo = data.get(position);
        name.setText(escandallo.getName());
        // Html.fromHtml renders only the prefix in bold. For example, code A12 shows as "REF: A12"
        // with "REF:" in bold.
        code.setText(Html.fromHtml("<b>REF: </b>" + escandallo.getCode()));
        // The units are shown followed by " und". For example, a unit count of 2 shows as "2 und".
        und.setText(escandallo.getUnd() + " und");

        // Same stock icons as the product lists: 0 empty, 1 to 3 medium, 4 or more full.
        int stock = escandallo.getStock();
        // Negative counts also fall into this branch, so they show the empty icon.
        if (stock <= 0) {
            imageStock.setImageResource(R.mipmap.empty);
        } else if (stock < 4) {
            imageStock.setImageResource(R.mipmap.medium);
        } else {
            imageStock.setImageResource(R.mipmap.full);
        }

        // init is called only when the singleton is not yet set up, using the default
        // configuration for the parent's context. Later calls skip it.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(parent.getContext()));
        }
        imageLoader.displayImage(escandallo.getImg(), image, options);

        return vi;
    }
}
