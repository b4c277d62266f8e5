/*
 * Holds a lighter, serializable product entry: name, ref, classification strings, image URL,
 * manufacturer, a regular and an offer price, availability, an offer flag with its discount text,
 * and a manufacturer list. It can be built empty and filled by setters, or built with the
 * five-argument constructor and completed by setters. getTotalPrice picks the offer price only
 * when the offert flag is set.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductModule implements Serializable{
    /**
     * Stream version id checked by Java serialization; a different value on the reading side makes
     * deserialization fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    private String ref;
    private String familia;
    private String subfamilia;

    private String urlImagen;
    private String manufacturerName;
    private double price;
    private double price_offert;
    private int availability;
    private boolean offert = false;
    private String offertDiscount ="";
    private List<Manufacturers> manufacturers = new ArrayList<>();

    public ProductModule(){

    }

    /**
     * Sets only name, ref, urlImagen, manufacturerName and price; familia and subfamilia stay
     * null, price_offert and availability stay 0, and offert stays false, so getTotalPrice returns
     * precio until setOffert(true) is called.
     */
    public ProductModule( String nombre, String ref_art, String urlImagen, String fabricante, double precio){
        this.name = nombre;
        this.ref = ref_art;
        this.urlImagen = urlImagen;
        this.manufacturerName = fabricante;
        this.price = precio;
    }

    public List <Manufacturers> getManufacturers(){
        return manufacturers;
    }

    public int getAvailability(){return availability;}

    public String getName(){
        return name;
    }

    public String getRef(){
        return ref;
    }

    public String getFamilia(){return familia;}

    public String getSubfamilia() {
        return subfamilia;
    }

    public String getUrlImagen(){
        return urlImagen;
    }

    public String getManufacturerName(){
        return manufacturerName;
    }

    public double getPrice(){ return price;}

    public double getPriceOfert(){ return price_offert;}


    public boolean getOffert() {
        return offert;
    }

    public String getOffertDiscount() {
        return offertDiscount;
    }

    /**
     * e.g. price 20.0, price_offert 15.0 and offert true give 15.0; with offert false it gives
     * 20.0.
     */
    public double getTotalPrice() { return offert ? price_offert:price; }

    public void setManufacturers (List <Manufacturers> m ){ this.manufacturers = m; }

    public void setAvailability (int a) {
        this.availability = a;
    }

    public void setName (String n){
        this.name = n;
    }

    public void setRef (String r ){ this.ref=r; }

    public void setFamilia(String f){
        this.familia=f;
    }

    public void setSubfamilia (String s){
        this.subfamilia=s;
    }

    public void setUrlImagen(String i){ this.urlImagen=i; }

    public void setManufacturerName( String f){
        this.manufacturerName = f;
    }

    public void setPrice( double p ){
        this.price = p;
    }

    public void setPriceOffert( double p ){ this.price_offert = p; }

    public void setOffert(boolean hasOffert) { this.offert = hasOffert; }

    public void setOffertDiscount(String offertDiscount) { this.offertDiscount = offertDiscount; }


}
