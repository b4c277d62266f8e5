package com.belrimex.ptmarketing04.pruebasconexion.Objects;

/**
 * Datos de una familia.
 */
public class Family extends BaseModel {
   /**
    * Código de una familia
    */
   private String code;
   /**
    * Número de productos disponibles.
    */
   private int availableProducts;
   /**
    * Icono de la familia
    */
   private String icon;

   /**
    * Número de productos disponibles.
    * @return availableProducts
    */
   public int getAvailableProducts() {
      return availableProducts;
   }

   /**
    * Código de una familia
    * @return code
    */
   public String getCode() {
      return code;
   }

   /**
    * Icono de la familia
    * @return icon
    */
   public String getIcon() {
      return icon;
   }

   /**
    * Número de productos disponibles.
    * @param availableProducts
    */
   public void setAvailableProducts(int availableProducts) {
      // No check here against negative values.
      this.availableProducts = availableProducts;
   }

   /**
    * Código de una familia
    * @param code
    */
   public void setCode(String code) {
      this.code = code;
   }

   /**
    * Icono de la familia
    * @param icon
    */
   public void setIcon(String icon) {
      this.icon = icon;
   }

   @Override
   public String toString() {
      // name is the field inherited from BaseModel. Unset fields print as null, so a fresh Family
      // gives "Family [name=null, code=null, availableProducts=0, icon=null]".
      return "Family [name=" + name + ", code=" + code + ", availableProducts=" + availableProducts + ", icon=" + icon + "]";
   }
}
