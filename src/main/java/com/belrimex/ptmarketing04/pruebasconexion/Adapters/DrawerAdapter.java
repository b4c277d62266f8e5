/*
 * Shows the side-menu entries, one row per MenuItems, each with its icon and text from the
 * drawer_item layout. getView reuses a recycled row when the list gives one and builds a new row
 * only when there is none.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.MenuItems;
import com.belrimex.ptmarketing04.pruebasconexion.R;

import java.util.ArrayList;

/**
 * Entradas del menú lateral: icono y texto de cada MenuItems.
 */
public class DrawerAdapter extends ArrayAdapter<MenuItems> {

    /**
     * This is the same list given to the ArrayAdapter constructor, so getCount and the positions
     * passed to getView refer to the same entries.
     */
    private ArrayList<MenuItems> items;
    private int layout;
    private LayoutInflater inflater = null;

    public DrawerAdapter(Context context, ArrayList<MenuItems> objects) {
        super(context, R.layout.drawer_item, objects);
        items = objects;
        this.layout = R.layout.drawer_item;
        // The inflater is fetched once here, and getView uses it each time it has to build a new
        // row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // When convertView is null the row is built from drawer_item. Otherwise the recycled row
        // is kept and only its text and icon are replaced, so a reused row never shows the
        // previous entry.
        if (v == null) {
            v = inflater.inflate(layout, parent, false);
        }
        MenuItems i = items.get(position);
        TextView item = (TextView) v.findViewById(R.id.drawer_item_text);
        ImageView img = (ImageView) v.findViewById(R.id.drawer_item_icon);
        item.setText(i.getItem());
        img.setImageDrawable(i.getPic());
        return v;
    }
}
