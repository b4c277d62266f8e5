package com.belrimex.ptmarketing04.pruebasconexion.Objects;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.R;

/**
 * Creación de cada uno de los items.
 */
public class ItemsDrawer extends LinearLayout {

    /**
     * Obtiene los ID del textView y las imagenes de los ítems del menú lateral.
     * @param context
     */
    public ItemsDrawer(Context context) {
        super(context);
        // The layout must be inflated before findViewById, or both lookups return null.
        inflate(context, R.layout.login_item, this);
        tv_nd = (TextView) findViewById(R.id.tv_dw_login);
        iv_id = (ImageView) findViewById(R.id.icon_dw_login);
    }

    /**
     * Obtiene las imagenes para cada ítem del menú lateral.
     * @param menuItems
     */
    public void setItemsDrewer(MenuItems menuItems) {
        // Relies on the views the constructor found. A null menuItems throws NullPointerException.
        tv_nd.setText(menuItems.getItem());
        iv_id.setImageDrawable(menuItems.getPic());
    }

    /**
     * Declared after the constructor but assigned inside it.
     */
    private TextView tv_nd;
    private ImageView iv_id;
}
