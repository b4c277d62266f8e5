package com.belrimex.ptmarketing04.pruebasconexion.Objects;

import java.util.List;

/**
 * Info sobre el carrito de compras del cliente.
 */

public class Cart extends BaseModel {
   /**
    * ID de identificación del carrito
    */
   private String id;
   /**
    * Precio total
    */
   private double totalPrice;
   /**
    * Precio total sin iva
    */
   private double subTotalPrice;
   /**
    * Total de impuestos
    */
   private double totalTax;
   /**
    * Elementos del carrito
    */
   private List<CartItem> items;
   /**
    * Productos del carrito
    */
   private List<Product> products;
   /**
    * Si se encuentra disponible
    */
   private boolean available;

   /**
    * ID de identificación del carrito
    * @return id
    */
   public String getId() {
      return id;
   }

   /**
    * Precio total
    * @return totalPrice
    */
   public double getTotalPrice(){
      // Total, subtotal and tax are stored separately. Nothing here checks that subTotalPrice plus
      // totalTax equals totalPrice, so subtotal 10.0 and tax 2.1 still leave whatever total the
      // caller set.
      return totalPrice;
   }

   /**
    * Precio sin IVA
    * @return subTotalPrice
    */
   public double getSubTotalPrice() {
      return subTotalPrice;
   }

   /**
    * Total de impuestos
    * @return totalTax
    */
   public double getTotalTax() {
      return totalTax;
   }

   /**
    * Objeto CartItem, obtiene la lista del carrito
    * @return items
    */
   public List<CartItem> getItems() {
      // Returns the stored list itself, not a copy, or null until setItems runs. Changes the
      // caller makes to it show up in this cart.
      return items;
   }

   /**
    * Objeto Product, obtiene la lista de productos
    * @return products
    */
   public List<Product> getProducts() {
      return products;
   }

   /**
    * Avalibilidad del carrito
    * @return available
    */
   public boolean getAvailable() {
      // False until setAvailable(true) is called.
      return available;
   }

   /**
    * ID de identificación del carrito
    * @param id
    */
   public void setId(String id) {
      this.id = id;
   }

   /**
    * Precio total
    * @param totalPrice
    */
   public void setTotalPrice(double totalPrice){
      this.totalPrice = totalPrice;
   }

   /**
    * Precio sin IVA
    * @param subTotalPrice
    */
   public void setSubTotalPrice(double subTotalPrice) {
      this.subTotalPrice = subTotalPrice;
   }

   /**
    * Total de impuestos
    * @param totalTax
    */
   public void setTotalTax(double totalTax) {
      this.totalTax = totalTax;
   }
   /**
    * Objeto CartItem, establece la lista del carrito
    * @param items
    */
   public void setItems(List<CartItem> items) {
      // Keeps the caller's reference, so later changes to that list show here. items and products
      // are set independently of each other.
      this.items = items;
   }
   /**
    * Objeto Product, establece la lista de productos
    * @param products
    */
   public void setProducts(List<Product> products) {
      this.products = products;
   }
   /**
    * Avalibilidad del carrito
    * @param available
    */
   public void setAvailable(boolean available) {
      this.available = available;
   }
}
