package com.belrimex.ptmarketing04.pruebasconexion.Objects;

/**
 * Clase para almacenar los datos de los fabricantes, y así poder tenerlos
 * en cualquier Activity. Hereda de BaseModel.
 */
public class Manufacturers extends BaseModel {
    /**
     * These private fields hide any name inherited from BaseModel. The overridden getName and
     * setName read and write only this class's name.
     */
    private String code;
    private String name;

    /**
     * Nombre del Manufacturer.
     * @return name.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Código del Manufacturer.
     * @return code.
     */
    public String getCode() {
        return code;
    }

    /**
     * Establece el nombre del Manufacturer.
     * @param name.
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Establece el código del Manufacturer.
     * @param code.
     */
    public void setCode(String code) {
        this.code = code;
    }
}
