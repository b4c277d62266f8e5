/*
 * Groups a list of products with the Manufacturers and Cualidades lists that go with it in one
 * BaseModel object. Each list starts empty, and the setters replace it by reference, so the
 * getters return the stored lists themselves.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Objects;

import java.util.ArrayList;
import java.util.List;

public class ProductList extends BaseModel{
    private List <Product> products = new ArrayList<>();
    private List <Manufacturers> manufacturers = new ArrayList<>();
    private List <Cualidades> cualidades = new ArrayList<>();

    public ProductList (){

    }

    public List <Product> getProducts(){
        return products;
    }

    public List <Manufacturers> getManufacturers(){
        return manufacturers;
    }

    public List <Cualidades> getCualidades(){return cualidades;}

    public void setProducts (List <Product> p ){
        this.products= p;
    }

    public void setManufacturers (List <Manufacturers> m ){
        this.manufacturers= m;
    }

    public void setCualidades (List <Cualidades> c ){
        this.cualidades= c;
    }
}
