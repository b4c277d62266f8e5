package com.belrimex.ptmarketing04.pruebasconexion.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista de las cualidades
 */
public class Cualidades {

    /**
     * Nombre de la Tag donde se almacena el tipo de cualidad del producto.
     */
    private String name;
    /**
     * Cualidad de producto.
     */
    private String cualidad;
    /**
     * Lista del valor de la cualidad.
     */
    private List<CualidadValor> valores = new ArrayList<>();

    /**
     * Obtiene la Tag donde se almacena el tipo de cualidad del producto.
     * @return name
     */
    public String getNameCualidad() { return  name; }

    /**
     * Obtiene la cualidad de producto.
     * @return cualidad
     */
    public String getCualidad() {
        // name and cualidad are separate fields. getNameCualidad reads name, not cualidad.
        return cualidad;
    }

    /**
     * Obtiene la lista del valor de la cualidad.
     * @return valores
     */
    public List<CualidadValor> getValores() { return valores; }

    /**
     * Establece el tipo de cualidad del producto.
     * @param name
     */
    public void setNameCualidad(String name) { this.name = name; }

    /**
     * Establece la cualidad de producto.
     * @param cualidad
     */
    public void setCualidad(String cualidad) {
        // valores starts as an empty ArrayList and getValores returns that same list, so callers
        // can add to it. setValores may replace it, including with null.
        this.cualidad = cualidad;
    }

    /**
     * Establece el valor de la cualidad.
     * @param valores
     */
    public void setValores(List<CualidadValor> valores) { this.valores = valores; }

}
