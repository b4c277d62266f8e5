package com.belrimex.ptmarketing04.pruebasconexion.Objects;

/**
 * Info de una delegación.
 */

public class Delegation extends BaseModel {
   /**
    * Code de la delegación.
    */
   private String codigo;
   /**
    * Nombre de la delegación
    */
   private String denominacion;
   /**
    * Telefono de la delegación
    */
   private String telefono;
   /**
    * Dirección de la delegación
    */
   private String domicilio;
   /**
    * CP de la población
    */
   private String cp;
   /**
    * Nombre de la población.
    */
   private String poblacion;
   /**
    * Nombre de la provincia.
    */
   private String provincia;
   /**
    * Email de la delegación.
    */
   private String email;

   /**
    * Nombre de la población.
    * @return poblacion
    */
   public String getPoblacion() {
      // Every field is a String that starts null. Nothing here validates content or format.
      return poblacion;
   }

   /**
    * Nombre de la provincia.
    * @return provincia
    */
   public String getProvincia() {
      return provincia;
   }

   /**
    * Nombre de la delegación
    * @return denominacion
    */
   public String getDenominacion(){
      return denominacion;
   }

   /**
    * Code de la delegación.
    * @return codigo
    */
   public String getCodigo() {
      // codigo is stored as given. Nothing here ensures it is unique or non-empty.
      return codigo;
   }

   /**
    * Telefono de la delegación
    * @return telefono
    */
   public String getTelefono() {
      return telefono;
   }

   /**
    * Email de la delegación.
    * @return email
    */
   public String getEmail() {
      return email;
   }

   /**
    * Dirección de la delegación
    * @return domicilio
    */
   public String getDomicilio() {
      return domicilio;
   }

   /**
    * CP de la población
    * @return cp
    */
   public String getCp() {
      return cp;
   }

   /**
    * Nombre de la población.
    * @param poblacion
    */
   public void setPoblacion(String poblacion) {
      this.poblacion = poblacion;
   }

   /**
    * Nombre de la provincia.
    * @param provincia
    */
   public void setProvincia(String provincia) {
      this.provincia = provincia;
   }

   /**
    * Nombre de la delegación
    * @param denominacion
    */
   public void setDenominacion(String denominacion) {
      this.denominacion = denominacion;
   }

   /**
    * Code de la delegación.
    * @param codigo
    */
   public void setCodigo(String codigo) {
      this.codigo = codigo;
   }

   /**
    * Telefono de la delegación
    * @param telefono
    */
   public void setTelefono(String telefono) {
      // Kept as text, so spaces or a leading plus sign are preserved exactly as set.
      this.telefono = telefono;
   }

   /**
    * Email de la delegación.
    * @param email
    */
   public void setEmail(String email) {
      this.email = email;
   }

   /**
    * Dirección de la delegación
    * @param domicilio
    */
   public void setDomicilio(String domicilio) {
      this.domicilio = domicilio;
   }

   /**
    * CP de la población
    * @param cp
    */
   public void setCp(String cp) {
      // Kept as text, so a postal code such as 01001 keeps its leading zero.
      this.cp = cp;
   }
}
