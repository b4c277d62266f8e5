package com.belrimex.ptmarketing04.pruebasconexion.Utils;

import java.io.UnsupportedEncodingException;

/**
 * Decodificación de textos en Base64 (p. ej. la descripción HTML de un producto).
 */
public class Base64 {

    /**
     * Base64 estándar → texto UTF-8. Un texto null da "".
     */
    public static String Base64Decode(String text) throws UnsupportedEncodingException {
        if (text == null) {
            return "";
        }
        return new String(android.util.Base64.decode(text, android.util.Base64.DEFAULT), "UTF-8");
    }
}
