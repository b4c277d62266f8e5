/*
 * Shows the side-menu entries of the login screen, with each row drawn by an ItemsDrawer view
 * instead of a layout resource. getView passes the MenuItems at the row's position to the row view
 * through setItemsDrewer.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.ItemsDrawer;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.MenuItems;

import java.util.ArrayList;

/**
 * Entradas del menú lateral de la pantalla de login; cada fila es un ItemsDrawer (login_item).
 */
public class DrawerLoginAdapter extends ArrayAdapter<MenuItems> {

    private ArrayList<MenuItems> items;
    private Context context;

    public DrawerLoginAdapter(Context context, ArrayList<MenuItems> objects) {
        // The resource id 0 is passed because getView builds its own rows and never uses an
        // ArrayAdapter layout.
        super(context, 0, objects);
        this.context = context;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemsDrawer row;
        // A recycled view is reused only when it is an ItemsDrawer. Any other view, including
        // null, leads to a fresh row.
        if (convertView instanceof ItemsDrawer) {
            row = (ItemsDrawer) convertView;
        } else {
            row = new ItemsDrawer(context);
        }
        row.setItemsDrewer(items.get(position));
        return row;
    }
}
