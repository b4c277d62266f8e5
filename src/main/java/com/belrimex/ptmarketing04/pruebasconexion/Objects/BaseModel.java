package com.belrimex.ptmarketing04.pruebasconexion.Objects;

/**
 * Base de los objetos del catálogo: todos tienen un nombre.
 */
public class BaseModel {
    /**
     * Nombre del objeto
     */
    protected String name;

    /**
     * Nombre del objeto
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Nombre del objeto
     * @param name nombre
     */
    public void setName(String name) {
        this.name = name;
    }
}
