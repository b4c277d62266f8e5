/*
 * Holds transportista and servicio names, their codes, and a precio. Every field starts unset,
 * null for the strings and 0.0 for precio, and is filled only through the setters, which store
 * each value as given with no checks.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Objects;

public class Transport extends BaseModel {
    private String codTransportista;
    private String codServicio;
    private double precio;
    private String servicio;
    private String transportista;

    public Transport() {

    }

    public String getTransportista() {
        return transportista;
    }

    public String getServicio() {
        return servicio;
    }

    public String getCodTransportista() {
        return codTransportista;
    }

    public String getCodServicio() {
        return codServicio;
    }

    public double getPrecio() {
        return precio;
    }

    public void setTransportista( String t ){
        this.transportista = t;
    }

    public void setServicio( String s ){
        this.servicio = s;
    }

    public void setCodTransportista( String cT ){
        this.codTransportista = cT;
    }

    public void setCodServicio( String cS ){
        this.codServicio = cS;
    }

    public void setPrecio( double p ){
        this.precio = p;
    }

}
