package com.belrimex.ptmarketing04.pruebasconexion.Utils;

/**
 * Datos de la sesión del cliente, rellenados al validar el login (SplashActivity, LoginActivity).
 * Los textos empiezan vacíos, nunca null.
 */
public class GlobalParams {
    public static String APP_VERSION_NAME = "";
    public static int APP_VERSION_NUMBER = 0;

    public static String COD_USER = "";
    public static String TOKEN_USER = "";
    public static String NAME_USER = "";
    public static String EMAIL_USER = "";
    public static String TLF_USER = "";
    public static String MVL_USER = "";
    public static String DIR_USER = "";
    public static String POBLACION_USER = "";
    public static String PROVINCIA_USER = "";

    /** Persona de contacto (comercial) del cliente. */
    public static String ID_COM = "";
    public static String EMAIL_COM = "";
    public static String NAME_COM = "";
    public static String EXT_COM = "";

    public static boolean CACHE_USER = false;
    /** Cliente bloqueado: no se muestran precios. */
    public static boolean BLOQ_USER = false;
    /** Hay productos en el carrito. */
    public static boolean CART_USER = false;
}
