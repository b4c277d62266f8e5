/*
 * Holds one catalogue product as a mutable bean: identity strings, several price figures, margin
 * and availability numbers, picture and classification strings, flags, and attached Escandallo and
 * Cualidades lists. Two static helpers turn a double into a price string, one with fixed two
 * decimals and one that drops trailing zeros. Fields are filled through setters after the
 * no-argument constructor. getPrice chooses between offert_price and pvd by the offert flag, so
 * both the flag and the matching price must be set for it to return the offer.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Objects;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Product extends BaseModel {

    /**
     * Euro sign written as a Unicode escape, shared by all instances.
     */
    public static String euro = "\u20ac";

    /**
     * Pattern "0.00" always prints two decimals and at least one integer digit with no grouping,
     * e.g. 1234.5 gives "1234.50" and 0 gives "0.00"; rounding uses DecimalFormat's default
     * HALF_EVEN mode, and the decimal separator comes from the default locale, so it may be a
     * comma.
     */
    public static String formatPrice(double price) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(price);
    }

    /**
     * Pattern "#.##" keeps up to two decimals and drops trailing zeros, e.g. 12.0 gives "12", 12.5
     * gives "12.5" and 3.456 rounds to "3.46"; the separator also follows the default locale.
     */
    public static String formatPriceNo(double price) {
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(price);
    }


    private String code;
    private String descripcion;
    private String denominacion;
    private String ean;
    /**
     * Price figures are plain doubles named as stored; of these, only pvd and offert_price feed
     * getPrice.
     */
    private double pvd;
    private double pvdc;
    private double pvds;
    private double pvp;
    private double pvps;
    private double pvpm;
    private double offert_price;
    private double offert_price_base;
    /**
     * margin is an int while margin_dif and margin_pvp are doubles, so a fractional margin has to
     * be converted before it can go through setMargin.
     */
    private int margin;
    private double canon;
    private int availability;
    private double margin_dif;
    private double margin_pvp;
    /**
     * Picture, manufacturer and family strings start as empty strings rather than null.
     */
    private String pictureUrl = "";
    private String pictureUrlSmall = "";
    private String pictureGallery = "";
    private String pictureGalleryPic = "";
    private String manufacturerName = "";
    private String manufacturerCode = "";

    private String subfamilyName = "";
    private String subfamilyCode = "";
    private String familyName = "";
    private String familyCode = "";

    private boolean offert = false;
    /**
     * The discount is kept as text, not as a number, and starts empty.
     */
    private String offertDiscount ="";

    private boolean favorite = false;
    private boolean demand = false;

    /**
     * Stays null until setEscandalloData is called, unlike cualidades, which starts as an empty
     * list; the escandallo flag is set separately and is not tied to whether this list holds data.
     */
    private List<Escandallo> escandallo_data;
    private boolean escandallo=false;

    private List<Cualidades> cualidades = new ArrayList<>();

    /**
     * Resets the identity strings to empty and the price fields to 0.0; margin, canon,
     * availability, margin_dif and margin_pvp keep Java's default 0, and offert, favorite and
     * demand stay false.
     */
    public Product() {

        this.code = "";
        this.descripcion = "";
        this.denominacion = "";
        this.ean = "";
        this.pvd = 0.0;
        this.pvdc = 0.0;
        this.pvds = 0.0;
        this.pvp = 0.0;
        this.pvps = 0.0;
        this.pvpm=0.0;
        this.offert_price = 0.0;
        this.offert_price_base = 0.0;
        this.pictureUrl = "";
        this.pictureUrlSmall = "";
        this.pictureGallery = "";
        this.pictureGalleryPic = "";
        this.manufacturerName = "";
    }

    public String getCode() {
        return code;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getDenominacion() {
        return denominacion;
    }

    public String getEan() {
        return ean;
    }

    public double getPVD() {
        return pvd;
    }

    public double getPVDC() {
        return pvdc;
    }

    public double getPVDS() {
        return pvds;
    }

    public double getPVP() {
        return pvp;
    }

    public double getPVPS() {
        return pvps;
    }

    public double getPVPM() {
        return pvpm;
    }

    public double getOffertPrice() {
        return offert_price;
    }

    public double getOffertPriceBase() {
        return offert_price_base;
    }

    /**
     * Returns offert_price when the offert flag is true and pvd otherwise, e.g. pvd 10.0,
     * offert_price 8.5 and offert true give 8.5, while with offert false the same product gives
     * 10.0 and offert_price is ignored.
     */
    public double getPrice() { return offert ? offert_price:pvd; }

    public int getMargin() { return margin; }

    public double getMarginDif() { return margin_dif;}

    public double getMarginPVP() { return margin_pvp; }

    public double getCanon() { return canon; }

    public int getAvailability() { return availability; }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getPictureUrlSmall() {
        return pictureUrlSmall;
    }

    public String getPictureGallery() {
        return pictureGallery;
    }

    public String getPictureGalleryPic() {
        return pictureGalleryPic;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public boolean getOffert() {
        return offert;
    }

    public String getOffertDiscount() {
        return offertDiscount;
    }

    public String getFamilyCode() {
        return familyCode;
    }

    public String getSubFamilyCode()
    {
        return subfamilyCode;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public boolean getDemand() { return demand; }

    public boolean getEscandallo() {return escandallo;}

    /**
     * Returns the stored list itself, or null if no list was ever set, so callers must check for
     * null, and any change they make alters this product.
     */
    public List<Escandallo> getEscandalloData(){
        return escandallo_data;
    }

    /**
     * Returns the live list, so adding to it changes this product's Cualidades.
     */
    public List<Cualidades> getCualidades() { return cualidades; }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setDenominacion(String denominacion) { this.denominacion = denominacion;}

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setPictureUrlSmall(String pictureUrl) {
        this.pictureUrlSmall = pictureUrl;
    }

    public void setPictureGallery(String pictureUrl) {
        this.pictureGallery = pictureUrl;
    }

    public void setPictureGalleryPic(String pictureUrl) {
        this.pictureGalleryPic = pictureUrl;
    }

    public void setPVD(double pvd) {
        this.pvd = pvd;
    }

    public void setPVDC(double pvdc) {
        this.pvdc = pvdc;
    }

    public void setPVDS(double pvds) {
        this.pvds = pvds;
    }

    public void setPVP(double pvp) {
        this.pvp = pvp;
    }

    public void setPVPS(double pvps) {
        this.pvps = pvps;
    }

    public void setPVPM(double pvpm) { this.pvpm = pvpm;}

    public void setMargin(int margen) {this.margin = margen;}

    public void setMarginPVP(double marginPVP) { this.margin_pvp = marginPVP;}

    public void setCanon(double canon) {this.canon = canon;}

    public void setMarginDif(double marginDif) {this.margin_dif = marginDif;}

    public void setOffertPrice(double offertPrice) { this.offert_price = offertPrice;}

    public void setOffertPriceBase(double offertPrice) { this.offert_price_base = offertPrice;}

    public void setAvailability(int availability) { this.availability = availability;}

    public void setManufacturerName(String manufacturerName) { this.manufacturerName = manufacturerName; }

    public void setOffert(boolean hasOffert) { this.offert = hasOffert; }

    public void setOffertDiscount(String offertDiscount) { this.offertDiscount = offertDiscount; }

    public void setFamilyCode(String familyCode) { this. familyCode = familyCode; }

    public void setSubFamilyCode(String subFamilyCode){ this. subfamilyCode = subFamilyCode; }

    public void setFavorite(boolean isFavorite) { this.favorite = isFavorite; }

    public void setDemand(boolean isDemand) { this.demand = isDemand; }

    public void setEscandallo(boolean isEscandallo) { this.escandallo = isEscandallo; }

    /**
     * Stores the given list reference without copying, so later changes made by the caller show
     * through here.
     */
    public void setEscandalloData (List<Escandallo> escandalloList){ this.escandallo_data = escandalloList;}

    /**
     * Replaces the list reference, so the list passed here, not the initial empty one, is what
     * getCualidades returns afterwards.
     */
    public void setCualidades (List<Cualidades> cualidadesList){ this.cualidades = cualidadesList;}

    @Override
    public String toString() {
        // Lists only part of the state: pvdc, pvds, pvps, pvpm, offert_price_base, the margins,
        // canon, family codes, flags other than offert and the attached lists are left out.
        return "Product [code" + code + ", denominacion=" + denominacion + ", descripcion=" + descripcion
                + ", ean=" + ean + ", pvd=" + pvd
                + ", pvp=" + pvp + ", offert_price=" + offert_price
                + ", offert=" + offert + ", pictureUrl=" + pictureUrl + ", pictureUrlSmall=" + pictureUrlSmall
                + ", pictureGallery=" + pictureGallery + ", pictureGalleryPic=" + pictureGalleryPic
                + ", manufacturerName=" + manufacturerName + ", availability=" + availability
                + "]";
    }
}
