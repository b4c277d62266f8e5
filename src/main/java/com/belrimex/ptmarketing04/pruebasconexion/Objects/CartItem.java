package com.belrimex.ptmarketing04.pruebasconexion.Objects;

/**
 * Info de un elemento del carrito de compras.
 */

public class CartItem {
   /**
    * Código del producto
    */
   private String code;
   /**
    * Nombre
    */
   private String name;
   /**
    * Precio
    */
   private double price;
   /**
    * URL de imagen del producto
    */
   private String img;
   /**
    * Número de unidades del artículo
    */
   private int und;
   /**
    * Importe de la unidad agregada.
    */
   private long unds;
   /**
    * Unidades que hay en stock.
    */
   private int stock;

   /**
    * Código del producto
    * @return code
    */
   public String getCode() {
      return code;
   }
   /**
    * Nombre
    * @return name
    */
   public String getName() {
      return name;
   }
   /**
    * URL de imagen del producto
    * @return img
    */
   public String getImg() { return img; }
   /**
    * Precio
    * @return price
    */
   public double getPrice() {
      return price;
   }
   /**
    * Número de unidades del artículo
    * @return und
    */
   public int getUnd() {
      // und is an int and unds is a long. Nothing here ties one to the other or to price.
      return und;
   }

   /**
    * Importe de la unidad agregada.
    * @return unds
    */
   public long getUnds() { return unds; }

   /**
    * Unidades que hay en stock.
    * @return stock
    */
   public int getStock() {
      // stock is not compared with und here, so an und larger than stock is stored as given.
      return stock;
   }

   /**
    * Nombre
    * @param name
    */
   public void setName(String name) {
      this.name = name;
   }
   /**
    * Código del producto
    * @param code
    */
   public void setCode(String code) {
      this.code = code;
   }
   /**
    * Precio
    * @param price
    */
   public void setPrice(Double price) {
      // The Double argument is unboxed into a primitive field, so passing null throws
      // NullPointerException.
      this.price = price;
   }
   /**
    * URL de imagen del producto
    * @param img
    */
   public void setImg(String img) {
      this.img = img;
   }
   /**
    * Número de unidades del artículo
    * @param und
    */
   public void setUnd(int und) {
      this.und = und;
   }
   /**
    * Importe de la unidad agregada.
    * @param unds
    */
   public void setUnds(long unds) { this.unds = unds; }
   /**
    * Unidades que hay en stock.
    * @param stock
    */
   public void setStock(int stock) {
      this.stock = stock;
   }
}
