package com.belrimex.ptmarketing04.pruebasconexion.Objects;

import java.util.List;

/**
 * Info de un pedido.
 */

public class Order extends BaseModel{
   /**
    * Numero de código del pedido(BBDD).
    */
   private String order;
   /**
    * Número de factura del pedido.
    */
   private String cod_fac;
   /**
    * Código de tracking.
    */
   private String tracking;
   /**
    * Denominación del transportista.
    */
   private String trs_deno;
   /**
    * ¿Se puede servir el pedido?.
    */
   private int servir_p;
   /**
    * Fecha del pedido.
    */
   private String fecha_p;
   /**
    * Fecha en la que se muestra el pedido.
    */
   private String fecha_p_d;
   /**
    * Fecha en la que se puede servir el pedido.
    */
   private String fecha_s;
   /**
    * Código identificador del servicio.
    */
   private String cod_trs;
   /**
    * Identificador del servicio al cliente.
    */
   private String servicio;
   /**
    * Nombre del servicio al cliente.
    */
   private String nombre_servicio;
   /**
    * Nota sobre el servicio al cliente.
    */
   private String nota_cliente;
   /**
    * ¿Se envia pedido a centro de control loc?
    */
   private int env_ccl;
   /**
    * Tipo de envio
    */
   private String portes;
   /**
    * Observaciones del servicio.
    */
   private String obs_trs;
   /**
    * ¿Es un pedido local?
    */
   private int local;
   /**
    * Código del pedido original del ecommerce.
    */
   private String cod_ped_o;
   /**
    * Código almacen.
    */
   private String cod_alm;
   /**
    * Tienda.
    */
   private int en_tienda;
   /**
    * Delegación.
    */
   private String delegacion;
   /**
    * Forma de pago(BBDD).
    */
   private String fp;
   /**
    * Forma de pago(web).
    */
   private String fpago;
   /**
    * Lista de tipos de pago.
    */
   private List<Fpago> list_fpagos;
   /**
    * Estado del pedido.
    */
   private String estado;
   /**
    * ¿Pedido en proceso?
    */
   private boolean en_preparacion;
   /**
    * Total neto.
    */
   private double neto;
   /**
    * Gastos.
    */
   private double gastos;
   /**
    * Coste del servicio.
    */
   private double coste_trs;
   /**
    * Impuestos del pedido.
    */
   private double impuestos;
   /**
    * Total importe.
    */
   private double total;
   /**
    * Total.
    */
   private double total_s;
   /**
    * Denominación de la delegación.
    */
   private String denominacion_dl;
   /**
    * Domicilio al que se envia.
    */
   private String domicilio_dl;
   /**
    * Telefono al que se envia.
    */
   private String telefono_dl;
   /**
    * Población delegación.
    */
   private String poblacion_dl;
   /**
    * Provincia delegación.
    */
   private String provincia_dl;
   /**
    * Email de la delegación.
    */
   private String email_dl;
   /**
    * CP delegación.
    */
   private String cp_dl;
   /**
    * Autorización comercial.
    */
   private String aut_c;
   /**
    * Autorización financiera.
    */
   private String aut_f;
   /**
    * Autorización comercial (gastos de envio).
    */
   private String gs_auto_comercial;
   /**
    * Autorización comercial financiera (gastos de envio).
    */
   private String gs_auto_financiera;
   /**
    * Estado gastos de envio.
    */
   private String gs_estado_asignacion;

   /**
    * Obtiene una lista de las formas de pago.
    * @return list_fpagos
    */
   public List<Fpago> get_list_fpagos() {
      // Returns the stored reference, or null until a list is set. The matching setter is
      // set_list_pagos, not set_list_fpagos.
      return list_fpagos;
   }
   /**
    * Código del pedido (BBDD).
    * @return order
    */
   public String getOrder() {
      // Getters and setters in this class follow no single naming pattern (getOrder/set_order,
      // getCodFac/set_cod_fac, getDLDenominacion/set_delegacion_denominacion). When changing a
      // field, search by the field name to find both accessors.
      return order;
   }
   /**
    * Código de la factura.
    * @return cod_fac
    */
   public String getCodFac() {
      return cod_fac;
   }

   /**
    * Tipo de envio.
    * @return portes
    */
   public String get_portes() {
      return portes;
   }
   /**
    * Estado del pedido.
    * @return estado
    */
   public String getEstado() {
      // estado is free text. No set of states is enforced here, and en_preparacion is not derived
      // from it.
      return estado;
   }
   /**
    * Número de seguimiento.
    * @return tracking
    */
   public String getTracking() {
      return tracking;
   }
   /**
    * Denominación del transportista.
    * @return trs_deno
    */
   public String getTrsDeno() {
      // getTrsDeno and get_trs_deno both return trs_deno. Renaming or changing one leaves the
      // other as it is.
      return trs_deno;
   }
   /**
    * ¿Se puede servir el pedido?.
    * @return servir_p
    */
   public int get_servir_p() {
      // servir_p, env_ccl, local and en_tienda are ints, not booleans. Any int value is accepted
      // and none is checked here.
      return servir_p;
   }
   /**
    * Código del transportista.
    * @return cod_trs
    */
   public String get_cod_trs() {
      return cod_trs;
   }
   /**
    * Identificador del servicio al cliente.
    * @return servicio
    */
   public String get_servicio() {
      return servicio;
   }
   /**
    * Nombre del servicio al cliente.
    * @return nombre_servicio
    */
   public String get_nombre_servicio() {
      return nombre_servicio;
   }
   /**
    * Nota sobre el servicio al cliente.
    * @return nota_cliente
    */
   public String get_nota_cliente() {
      return nota_cliente;
   }
   /**
    * ¿Se envia pedido a centro de control loc?
    * @return env_ccl
    */
   public int get_env_ccl() {
      return env_ccl;
   }
   /**
    * Observaciones del servicio.
    * @return obs_trs
    */
   public String get_obs_trs() {
      return obs_trs;
   }
   /**
    * Código del pedido original del ecommerce.
    * @return cod_ped_o
    */
   public String get_cod_ped_o() {
      return cod_ped_o;
   }
   /**
    * ¿Es un pedido local?
    * @return local
    */
   public int get_local() {
      return local;
   }
   /**
    * Código almacen.
    * @return cod_alm
    */
   public String get_cod_alm() {
      return cod_alm;
   }
   /**
    * Tienda.
    * @return en_tienda
    */
   public int get_en_tienda() {
      return en_tienda;
   }
   /**
    * Delegación.
    * @return delegacion
    */
   public String get_delegacion() {
      // delegacion and the fields ending in _dl are independent. Setting delegacion does not fill
      // denominacion_dl, domicilio_dl or the other delegation fields.
      return delegacion;
   }
   /**
    * Forma de pago BBDD.
    * @return fp
    */
   public String get_fp() {
      // fp and fpago are two independent fields. Neither is derived from the other or checked
      // against list_fpagos.
      return fp;
   }
   /**
    * Forma de pago web.
    * @return fpago
    */
   public String get_fpago() {
      return fpago;
   }
   /**
    * ¿Pedido en proceso?
    * @return en_preparacion
    */
   public boolean getEnPreparacion() {
      return en_preparacion;
   }
   /**
    * Fecha del pedido BBDD.
    * @return fecha_p
    */
   public String get_fecha_p() {
      // All dates are kept as Strings. Nothing here parses them or checks their format, and
      // fecha_p, fecha_p_d and fecha_s are set independently.
      return fecha_p;
   }
   /**
    * Fecha del pedido web.
    * @return fecha_p_d
    */
   public String get_fecha_p_d() {
      return fecha_p_d;
   }
   /**
    * Fecha de preparación.
    * @return fecha_s
    */
   public String get_fecha_s() {
      return fecha_s;
   }
   /**
    * Total neto.
    * @return neto
    */
   public double get_neto() {
      // The amounts default to 0.0 until set.
      return neto;
   }
   /**
    * Importe total.
    * @return total
    */
   public double get_total() {
      // total and total_s are not computed from neto, gastos, coste_trs or impuestos. For example,
      // neto 100.0 and impuestos 21.0 do not make total 121.0. Each holds only what was set or
      // defaulted.
      return total;
   }
   /**
    * Gastos.
    * @return gastos
    */
   public double get_gastos() {
      return gastos;
   }
   /**
    * Total.
    * @return total_s
    */
   public double get_total_s() {
      return total_s;
   }
   /**
    * Impuestos.
    * @return impuestos
    */
   public double get_impuestos() {
      return impuestos;
   }
   /**
    * Coste de servicio.
    * @return coste_trs
    */
   public double get_coste_trs() {
      return coste_trs;
   }
   /**
    * Denominación del transportista.
    * @return trs_deno
    */
   public String get_trs_deno() { return trs_deno; }
   /**
    * Denominación de la delegación.
    * @return denominacion_dl
    */
   public String getDLDenominacion() {
      return denominacion_dl;
   }
   /**
    * Domicilio de la delegación.
    * @return domicilio_dl
    */
   public String getDLDomicilio() {
      return domicilio_dl;
   }
   /**
    * Telefono al que se manda el pedido.
    * @return telefono_dl
    */
   public String getDLTelefono() {
      return telefono_dl;
   }
   /**
    * Población a la que se envia el pedido.
    * @return poblacion_dl
    */
   public String getDLPoblacion() {
      return poblacion_dl;
   }
   /**
    * Provincia a la que se envia el pedido.
    * @return provincia_dl
    */
   public String getDLProvincia() {
      return provincia_dl;
   }
   /**
    * Correo al que se envia el pedido.
    * @return email_dl
    */
   public String getDLEmail() {
      return email_dl;
   }
   /**
    * CP al que se envia el pedido.
    * @return cp_dl
    */
   public String getDLCp() {
      return cp_dl;
   }
   /**
    * Autorización comercial.
    * @return aut_c
    */
   public String get_aut_c() {
      // The authorization fields are plain strings. Nothing here interprets them or links the gs_
      // ones to gastos.
      return aut_c;
   }
   /**
    * Autorización financiera.
    * @return aut_f
    */
   public String get_aut_f() {
      return aut_f;
   }
   /**
    * Autorización comercial (gastos de envio).
    * @return gs_auto_comercial
    */
   public String get_gs_auto_comercial() {
      return gs_auto_comercial;
   }
   /**
    * Autorización financiera (gastos de envio).
    * @return gs_auto_financiera
    */
   public String get_gs_auto_financiera() {
      return gs_auto_financiera;
   }
   /**
    * Estado gastos de envio.
    * @return gs_estado_asignacion
    */
   public String get_gs_estado_asignacion() {
      return gs_estado_asignacion;
   }
   /**
    * Establece la lista de las formas de pago.
    * @param list_fpagos
    */
   public void set_list_pagos(List<Fpago> list_fpagos) {
      // Keeps the caller's list reference, so later changes to that list show here.
      this.list_fpagos = list_fpagos;
   }
   /**
    * Código número del pedido.
    * @param order
    */
   public void set_order(String order) {
      this.order = order;
   }
   /**
    * Código número de la factura.
    * @param cod_fac
    */
   public void set_cod_fac(String cod_fac) {
      this.cod_fac = cod_fac;
   }
   /**
    * Número de seguimiento.
    * @param tracking
    */
   public void set_tracking(String tracking) {
      this.tracking = tracking;
   }
   /**
    * Tipo de envio.
    * @param portes
    */
   public void set_portes(String portes) {
      this.portes = portes;
   }
   /**
    * Estado del pedido.
    * @param estado
    */
   public void set_estado(String estado) {
      this.estado = estado;
   }
   /**
    * Forma de pago BBDD.
    * @param fp
    */
   public void set_fp(String fp) {
      this.fp = fp;
   }
   /**
    * Forma de pago web.
    * @param fpago
    */
   public void set_fpago(String fpago) {
      this.fpago = fpago;
   }
   /**
    * ¿Se puede servir el pedido?
    * @param servir_p
    */
   public void set_servir_p(int servir_p) {
      this.servir_p = servir_p;
   }
   /**
    * Fecha del pedido BBDD.
    * @param fecha_p
    */
   public void set_fecha_p(String fecha_p) {
      this.fecha_p = fecha_p;
   }
   /**
    * Fecha del pedido web.
    * @param fecha_p_d
    */
   public void set_fecha_p_d(String fecha_p_d) {
      this.fecha_p_d = fecha_p_d;
   }
   /**
    * Fecha de preparación.
    * @param fecha_s
    */
   public void set_fecha_s(String fecha_s) {
      this.fecha_s = fecha_s;
   }
   /**
    * Código identificador del servicio.
    * @param cod_trs
    */
   public void set_cod_trs(String cod_trs) {
      this.cod_trs = cod_trs;
   }
   /**
    * Identificador del servicio.
    * @param servicio
    */
   public void set_servicio(String servicio) {
      this.servicio = servicio;
   }
   /**
    * Nombre del servicio al cliente.
    * @param nombre_servicio
    */
   public void set_nombre_servicio(String nombre_servicio) {
      this.nombre_servicio = nombre_servicio;
   }
   /**
    * Nota sobre el servicio al cliente.
    * @param nota_cliente
    */
   public void set_nota_cliente(String nota_cliente) {
      this.nota_cliente = nota_cliente;
   }
   /**
    * ¿Se envia pedido a centro de control loc?
    * @param env_ccl
    */
   public void set_env_ccl(int env_ccl) {
      this.env_ccl = env_ccl;
   }
   /**
    * Observaciones del servicio.
    * @param obs_trs
    */
   public void set_obs_trs(String obs_trs) {
      this.obs_trs = obs_trs;
   }
   /**
    * ¿Es un pedido local?
    * @param local
    */
   public void set_local(int local) {
      this.local = local;
   }
   /**
    * Código almacen.
    * @param cod_alm
    */
   public void set_cod_alm(String cod_alm) {
      this.cod_alm = cod_alm;
   }
   /**
    * Tienda.
    * @param en_tienda
    */
   public void set_en_tienda(int en_tienda) {
      this.en_tienda = en_tienda;
   }
   /**
    * Delegación.
    * @param delegacion
    */
   public void set_delegacion(String delegacion) {
      this.delegacion = delegacion;
   }
   /**
    * Código del pedido original del ecommerce.
    * @param cod_ped_o
    */
   public void set_cod_ped_o(String cod_ped_o) {
      this.cod_ped_o = cod_ped_o;
   }
   /**
    * Denominación del transportista.
    * @param trs_deno
    */
   public void set_trs_deno(String trs_deno) {
      this.trs_deno = trs_deno;
   }
   /**
    * Importe total.
    * @param total
    */
   public void set_total(double total) {
      // Takes a primitive double, so it cannot receive null. The other amount setters below take
      // Double.
      this.total = total;
   }
   /**
    * Total neto.
    * @param neto
    */
   public void set_neto(Double neto) {
      // The Double is unboxed into a primitive field, so passing null throws NullPointerException.
      // The same holds for set_gastos, set_coste_trs and set_impuestos.
      this.neto = neto;
   }
   /**
    * Gastos.
    * @param gastos
    */
   public void set_gastos(Double gastos) {
      this.gastos = gastos;
   }
   /**
    * Coste de servicio.
    * @param coste_trs
    */
   public void set_coste_trs(Double coste_trs) {
      this.coste_trs = coste_trs;
   }
   /**
    * Impuestos.
    * @param impuestos
    */
   public void set_impuestos(Double impuestos) {
      this.impuestos = impuestos;
   }
   /**
    * Denominación de la delegación.
    * @param denominacion_dl
    */
   public void set_delegacion_denominacion(String denominacion_dl) {
      this.denominacion_dl = denominacion_dl;
   }
   /**
    * Domicilio de la delegación.
    * @param domicilio_dl
    */
   public void set_delegacion_domicilio(String domicilio_dl) {
      this.domicilio_dl = domicilio_dl;
   }
   /**
    * Telefono de la delegación.
    * @param telefono_dl
    */
   public void set_delegacion_telefono(String telefono_dl) {
      this.telefono_dl = telefono_dl;
   }
   /**
    * Población de la delegación.
    * @param poblacion_dl
    */
   public void set_delegacion_poblacion(String poblacion_dl) {
      this.poblacion_dl = poblacion_dl;
   }
   /**
    * Provincia de la delegación.
    * @param provincia_dl
    */
   public void set_delegacion_provincia(String provincia_dl) {
      this.provincia_dl = provincia_dl;
   }
   /**
    * Correo de la delegación.
    * @param email_dl
    */
   public void set_delegacion_email(String email_dl) {
      this.email_dl = email_dl;
   }
   /**
    * CP de la delegación.
    * @param cp_dl
    */
   public void set_delegacion_cp(String cp_dl) {
      this.cp_dl = cp_dl;
   }
   /**
    * Autorización comercial.
    * @param aut_c
    */
   public void set_aut_c(String aut_c) {
      this.aut_c = aut_c;
   }
   /**
    * Autorización financiera.
    * @param aut_f
    */
   public void set_aut_f(String aut_f) {
      this.aut_f = aut_f;
   }
   /**
    * Autorización comercial (gastos de envio).
    * @param gs_auto_comercial
    */
   public void set_gs_auto_comercial(String gs_auto_comercial) {
      this.gs_auto_comercial = gs_auto_comercial;
   }
   /**
    * Autorización comercial financiera (gastos de envio).
    * @param gs_auto_financiera
    */
   public void set_gs_auto_financiera(String gs_auto_financiera) {
      this.gs_auto_financiera = gs_auto_financiera;
   }
   /**
    * Estado gastos de envio.
    * @param gs_estado_asignacion
    */
   public void set_gs_estado_asignacion(String gs_estado_asignacion) {
      this.gs_estado_asignacion = gs_estado_asignacion;
   }
}
