/*
 * Describes a subfamily with its code and a count of available products, and toString reuses the
 * name field inherited from BaseModel. code stays null and the count 0 until they are set.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Objects;

public class SubFamily extends BaseModel {
    private String code;
    private int availableProducts;

    public SubFamily(){

    }
    public int getAvailableProducts(){
        return availableProducts;
    }

    public String getCode(){
        return code;
    }

    public void setAvailableProducts( int availableProducts){
        this.availableProducts=availableProducts;
    }

    public void setCode(String code){
        this.code=code;
    }

    @Override
    public String toString() {
        return "SubFamily [name=" + name + ", code=" + code
                + ", availableProducts=" + availableProducts
                + "]";
    }
}
