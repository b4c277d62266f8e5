package com.belrimex.ptmarketing04.pruebasconexion.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Info de la configuración de la Web de los movimientos de producto.
 */

public class ConfigWebModule{
    /**
     * Titolo
     */
    private String title;
    /**
     * Descripción
     */
    private String subTitle;
    /**
     * Color del fondo de pantalla
     */
    private String backgroundColor;
    /**
     * URL de la imagen del fondo de pantalla
     */
    private String backgroundImage;
    /**
     * Numero de columnas en las que se mostrará el módulo web
     */
    private int numColum;
    /**
     * Indica si las imagenes tendran animación para mostrarse en la galeria de imagenes.
     */
    private boolean animation;
    /**
     * Indica si las imagenes tendran espacio para mostrarse en la galeria de imagenes.
     */
    private boolean spacing;
    /**
     * Indica si en la galeria de imagenes se ejecutara la opcion clear_top para cerrar la actividad actual.
     */
    private boolean clickActivityFinish;
    /**
     * Lista para almacenar los módulos webs
     */
    private List<ProductModule> data = new ArrayList<>();

    /**
     * Inicializa los textos vacíos.
     */
    public ConfigWebModule() {
        // The four texts start as empty strings instead of null, so their getters return non-null
        // until a setter stores something else, which may be null.
        title = "";
        subTitle = "";
        backgroundColor = "";
        backgroundImage = "";
    }

    /**
     * Titolo
     * @return title
     */
    public String getTitle(){
        return title;
    }

    /**
     * Descripción
     * @return subTitle
     */
    public String getSubTitle() {
        return subTitle;
    }

    /**
     * Color del fondo de pantalla
     * @return backgroundColor
     */
    public String getBackgroundColor(){
       return backgroundColor;
    }

    /**
     * URL de la imagen del fondo de pantalla
     * @return backgroundImage
     */
    public String getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Numero de columnas en las que se mostrará el módulo web
     * @return numColum
     */
    public int getNumColum() {
        // The constructor does not set numColum, so it is 0 until setNumColum runs. No range is
        // enforced here.
        return numColum;
    }

    /**
     * Indica si las imagenes tendran animación para mostrarse en la galeria de imagenes.
     * @return animation
     */
    public boolean getAnimation() {
        // animation, spacing and clickActivityFinish all default to false.
        return animation;
    }

    /**
     * Indica si las imagenes tendran espacio para mostrarse en la galeria de imagenes.
     * @return spacing
     */
    public boolean getSpacing() {
        return spacing;
    }

    /**
     * Indica si en la galeria de imagenes se ejecutara la opcion clear_top para cerrar la actividad actual.
     * @return clickActivityFinish
     */
    public boolean getClickActivityFinish() {
        return clickActivityFinish;
    }

    /**
     * Obtiene los módulos web
     * @return data
     */
    public List<ProductModule>getProductsList() {
        // Returns the live list, not a copy, so adding to it changes this module. It starts as an
        // empty ArrayList but is null after setProductList(null).
        return data;
    }

    /**
     * Titolo
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Descripción
     * @param subTitle
     */
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * Color del fondo de pantalla
     * @param backgroundColor
     */
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * URL de la imagen del fondo de pantalla
     * @param backgroundImage
     */
    public void setBackGroundImage(String backgroundImage) {
        // The setter name differs in case from getBackgroundImage. Both use the backgroundImage
        // field.
        this.backgroundImage = backgroundImage;
    }

    /**
     * Numero de columnas en las que se mostrará el módulo web
     * @param numColum
     */
    public void setNumColum(int numColum) {
        this.numColum = numColum;
    }

    /**
     * Indica si las imagenes tendran animación para mostrarse en la galeria de imagenes.
     * @param animation
     */
    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    /**
     * Indica si las imagenes tendran espacio para mostrarse en la galeria de imagenes.
     * @param spacing
     */
    public void setSpacing(boolean spacing) {
        this.spacing = spacing;
    }

    /**
     * Indica si en la galeria de imagenes se ejecutara la opcion clear_top para cerrar la actividad actual.
     * @param clickActivityFinish
     */
    public void setClickActivityFinish(boolean clickActivityFinish) {
        this.clickActivityFinish = clickActivityFinish;
    }

    /**
     * Establece los módulos web
     * @param data
     */
    public void setProductList(List<ProductModule> data){
        // Replaces the list reference. The previous list is dropped and the caller's list is
        // shared, not copied.
        this.data = data;
    }

}
