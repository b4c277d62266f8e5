package com.belrimex.ptmarketing04.pruebasconexion.Objects;

/**
 * La cualidad del valor, almacenará la Tag xml del valore
 * de la cualidad del producto.
 */
public class CualidadValor {

    /**
     * Tag del valor de la cualidad del producto.
     */
    private String name;
    /**
     * Valor de la cualidad del producto.
     */
    private String valor;

    /**
     * Obtiene la Tag que almacene el valor de la cualidad del producto.
     * @return name
     */
    public String getNameValor() { return  name; }

    /**
     * Obtiene el valor de la cualidad del producto.
     * @return valor
     */
    public String getValor() { return  valor; }

    /**
     * Establece la Tag que almacene el valor de la cualidad del producto.
     * @param name
     */
    public void setNameValor(String name) { this.name = name; }

    /**
     * Establece el valor de la cualidad del producto.
     * @param valor
     */
    public void setValor(String valor) { this.valor = valor; }
}
