/*
 * Holds one payment method as two strings, a code and a title, on top of BaseModel's fields.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Objects;

/**
 * Forma de pago.
 */

public class Fpago extends BaseModel {
   /**
    * Order keeps a list of these objects in list_fpagos.
    */
   private String fp;
   private String titulo;

   public String getFp() {
      return fp;
   }

   public String getTitulo() {
      return titulo;
   }

   public void setFp(String fp) {
      this.fp = fp;
   }

   public void setTitulo(String titulo) {
      this.titulo = titulo;
   }
}
