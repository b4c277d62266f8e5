/*
 * Carries a search result: matching ProductModule entries, a second entry list read through
 * getProductsRef, and SubFamily categories. No field is initialized, so each getter returns null
 * until its setter runs, and the setters keep the caller's list reference.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Objects;

import java.util.List;

public class ProductSearch extends BaseModel {
    private List <ProductModule> products;
    private List <ProductModule> products_ref;
    private List <SubFamily> categories;

    public ProductSearch(){

    }

    public List <ProductModule> getProducts(){
        return products;
    }

    public List <ProductModule> getProductsRef(){
        return products_ref;
    }

    public List <SubFamily> getCategories(){
        return categories;
    }

    public void setProducts (List <ProductModule> p ){
        this.products= p;
    }

    public void setProductsRef (List <ProductModule> p ){
        this.products_ref= p;
    }

    public void setCategories (List <SubFamily> c ){
        this.categories= c;
    }

    @Override
    public String toString() {
        // Prints products and categories only; products_ref is left out.
        return "ProductList [products=" + products
                + ", categories" + categories
                + "]";
    }
}
