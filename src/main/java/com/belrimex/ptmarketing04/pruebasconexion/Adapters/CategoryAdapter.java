/*
 * Lists product families, each row showing the family name, the number of available products
 * followed by " productos", and an icon fetched by the shared image loader. Rows are read by index
 * from the list given at construction.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.Family;
import com.belrimex.ptmarketing04.pruebasconexion.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class CategoryAdapter extends android.widget.BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater=null;
    private List<Family> data;
    private int layout;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;

    public CategoryAdapter(Activity activity, List<Family> dataCategory) {
        this.activity = activity;
        imageLoader = ImageLoader.getInstance();
        // While loading, the preview stub is shown; an empty URL gives ic_empty and a failure
        // gives ic_error. Images are cached in memory and on disk and fade in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.preview)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        this.layout = R.layout.family_row;
        inflater =(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = dataCategory;
    }

    public int getCount() {
        return data.size();
    }
    public Object getItem(int position) {
        // Returns the position itself rather than the Family, so callers must index the data list
        // themselves.
        return position;
    }
    public long getItemId(int position) {
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {

        inflater = LayoutInflater.from(parent.getContext());
        // convertView is ignored, so each call builds a new row from family_row.
        View view = inflater.inflate(layout, null);


            //Cargamos el LAYOUT correspondiente
            ImageView icono = (ImageView)view.findViewById(R.id.ico_cat);
            TextView name = (TextView)view.findViewById(R.id.family_name);
            TextView countFamily = (TextView)view.findViewById(R.id.brands_in_family_count);
            name.setText(data.get(position).getName());

            //AGREGAR NUMERO DE PRODUCTOS
            countFamily.setText(data.get(position).getAvailableProducts() + " productos");


            imageLoader.init(ImageLoaderConfiguration.createDefault(parent.getContext()));
            // A null or empty icon URL falls back to ic_empty through the options.
            imageLoader.displayImage(data.get(position).getIcon(), icono, options);

        return view;
    }

}
