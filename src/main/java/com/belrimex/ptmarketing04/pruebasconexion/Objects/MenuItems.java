package com.belrimex.ptmarketing04.pruebasconexion.Objects;

import android.graphics.drawable.Drawable;

/**
 * Entrada de un menú (menú lateral o botones de inicio): identificador, icono y texto.
 */
public class MenuItems {
    /**
     * Identificador de la entrada
     */
    private int id;
    /**
     * Icono
     */
    private Drawable pic;
    /**
     * Texto
     */
    private String item;

    public MenuItems(Drawable pic, String item) {
        this(0, pic, item);
    }

    public MenuItems(int id, Drawable pic, String item) {
        this.id = id;
        this.pic = pic;
        this.item = item;
    }

    public int getId() {
        return id;
    }

    public Drawable getPic() {
        return pic;
    }

    public String getItem() {
        return item;
    }
}
