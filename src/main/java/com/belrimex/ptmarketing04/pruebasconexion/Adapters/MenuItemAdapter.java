/*
 * ArrayAdapter for menu entries that draws each MenuItems with its text and picture, plus a
 * section title and an icon tint chosen by the item's id. getView inflates the row layout passed
 * to the constructor and fills tvMenuItem, imgMenuItem and tvTitulo inside it.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.MenuItems;
import com.belrimex.ptmarketing04.pruebasconexion.R;

import java.util.ArrayList;

public class MenuItemAdapter extends ArrayAdapter<MenuItems> {

    private ArrayList<MenuItems> items;
    private int layout;
    private LayoutInflater inflater = null;
    private Context context;

    public MenuItemAdapter(Context context, int textViewResourceId, ArrayList<MenuItems> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        this.context = context;
        this.layout = textViewResourceId;
        inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        MenuItems i;
        // The convertView assignment is overwritten here, so every row is freshly inflated from
        // the constructor's layout id.
        v = inflater.inflate(layout, null);
        i = items.get(position);
        int color = 0;
        // A null entry returns the bare inflated row with no text, picture or tint.
        if (i != null) {
            TextView item = (TextView) v.findViewById(R.id.tvMenuItem);
            ImageView img = (ImageView) v.findViewById(R.id.imgMenuItem);
            TextView titulo = (TextView) v.findViewById(R.id.tvTitulo);

            // Ids 0 to 3 and 6 set both a colour and a title; id 2, for example, gives main_orange
            // and "Favoritos". Id 5 sets only GrisOscuro. Any other id falls back to LightBlue
            // with no title, leaving the layout's own text.
            switch (items.get(position).getId()) {
                case 0:
                    color = R.color.main_green;
                    titulo.setText("Catálogo");
                    break;
                case 1:
                    color = R.color.main_red;
                    titulo.setText("Carrito");
                    break;
                case 2:
                    color = R.color.main_orange;
                    titulo.setText("Favoritos");
                    break;
                case 3:
                    color = R.color.main_blue;
                    titulo.setText("Historico");
                    break;
                case 5:
                    color = R.color.GrisOscuro;
                        break;
                case 6:
                    color = R.color.main_blue_green;
                    titulo.setText("Scanner");
                        break;

                default:
                color = R.color.LightBlue;
            }
            // Text and picture are set only when their views exist. getColor resolves the colour
            // resource id chosen above, and the tint is applied only on API 21 or later. Any
            // exception here is printed and the row is still returned.
            try {
                if (item != null) item.setText(i.getItem());
                if (img != null) img.setImageDrawable(i.getPic());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    img.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(color)));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return v;

    }


}
