package com.belrimex.ptmarketing04.pruebasconexion.Objects;

/**
 * Escandallo.
 */

public class Escandallo {
   /**
    * Nombre del escandallo.
    */
    private String name;
    /**
     * Código del producto del escandallo.
     */
    private String code;
    /**
     * Stock del producto del escandallo.
     */
    private int stock;
    /**
     * Unidades de la tienda.
     */
    private int und;
    /**
     * URL de imagen del escandallo.
     */
    private String img;

    /**
     * Obtiene el nombre del escandallo.
     * @return name
     */
    public String getName() {
        // Text fields start null and the int fields start at 0.
        return name;
    }
    /**
     * Obtiene el código del escandallo.
     * @return code
     */
    public String getCode() {
        return code;
    }
    /**
     * URL de imagen del escandallo.
     * @return img
     */
    public String getImg() { return img; }

    /**
     * Obtiene las unidades de la tienda.
     * @return und
     */
    public int getUnd() {
        // und and stock are separate ints. Nothing here checks that und stays within stock or is
        // non-negative.
        return und;
    }
    /**
     * Obtiene el stock del escandallo.
     * @return stock
     */
    public int getStock() {
        return stock;
    }

    /**
     * Establece el nombre del escandallo.
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Establece el código del escandallo.
     * @param code
     */
    public void setCode(String code) {
        this.code = code;
    }
    /**
     * URL de imagen del escandallo.
     * @param img
     */
    public void setImg(String img) { this.img = img; }
    /**
     * Establece las unidades de la tienda.
     * @param und
     */
    public void setUnd(int und) {
        // Any int is stored as given, including negatives.
        this.und = und;
    }
    /**
     * Establece el stock del escandallo.
     * @param stock
     */
    public void setStock(int stock) {
        // Stored as given, with no link to und.
        this.stock = stock;
    }
}
