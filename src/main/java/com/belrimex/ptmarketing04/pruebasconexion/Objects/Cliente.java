package com.belrimex.ptmarketing04.pruebasconexion.Objects;

/**
 * Info de un cliente.
 */
public class Cliente {

    /**
     * With the no-argument constructor every String field stays null and cache stays false. Each
     * setter also accepts null.
     */
    private boolean cache;
    private String API_KEY;
    private String US_COD_CLLIENTE;
    private String US_NOMBRE;
    private String US_EMAIL;
    private String US_TELEFONO;
    private String US_MOVIL;
    private String US_DIRECCION;
    private String US_POBLACION;
    private String US_PROVINCIA;
    private String PS_ID;
    private String PS_NOMBRE;
    private String PS_EMAIL;
    private String PS_EXT;
    /**
     * The preferences are kept as text, so callers must parse PREF_PVP, PREF_IVA and PREF_MARGIN
     * before doing any arithmetic with them.
     */
    private String PREF_PVP;
    private String PREF_IVA;
    private String PREF_MARGIN;

    /**
     * Vacio
     */
    public Cliente() {
    }

    /**
     * Info de un cliente.
     * @param cache
     * @param API_KEY
     * @param US_COD_CLLIENTE
     * @param US_NOMBRE
     * @param US_EMAIL
     * @param US_TELEFONO
     * @param US_MOVIL
     * @param US_DIRECCION
     * @param US_POBLACION
     * @param US_PROVINCIA
     * @param PS_ID
     * @param PS_NOMBRE
     * @param PS_EMAIL
     * @param PS_EXT
     * @param PREF_PVP
     * @param PREF_IVA
     * @param PREF_MARGIN
     */
    public Cliente(boolean cache, String API_KEY, String US_COD_CLLIENTE, String US_NOMBRE, String US_EMAIL, String US_TELEFONO, String US_MOVIL, String US_DIRECCION, String US_POBLACION, String US_PROVINCIA, String PS_ID, String PS_NOMBRE, String PS_EMAIL, String PS_EXT, String PREF_PVP, String PREF_IVA, String PREF_MARGIN) {
        // Arguments are assigned by position. Sixteen of them are String, so swapping two still
        // compiles and puts each value in the wrong field. The parameter order matches the field
        // declarations above.
        this.cache = cache;
        this.API_KEY = API_KEY;
        this.US_COD_CLLIENTE = US_COD_CLLIENTE;
        this.US_NOMBRE = US_NOMBRE;
        this.US_EMAIL = US_EMAIL;
        this.US_TELEFONO = US_TELEFONO;
        this.US_MOVIL = US_MOVIL;
        this.US_DIRECCION = US_DIRECCION;
        this.US_POBLACION = US_POBLACION;
        this.US_PROVINCIA = US_PROVINCIA;
        this.PS_ID = PS_ID;
        this.PS_NOMBRE = PS_NOMBRE;
        this.PS_EMAIL = PS_EMAIL;
        this.PS_EXT = PS_EXT;
        this.PREF_PVP = PREF_PVP;
        this.PREF_IVA = PREF_IVA;
        this.PREF_MARGIN = PREF_MARGIN;
    }

    /**
     * Indica si los datos provienen de la caché.
     * @return cache
     */
    public boolean isCache() {
        // Only a flag. Nothing in this class reloads or clears the other fields based on it.
        return cache;
    }

    /**
     * Establece si los datos provienen de la caché.
     * @param cache
     */
    public void setCache(boolean cache) {
        this.cache = cache;
    }

    /**
     * Obtiene la clave de API
     * @return API_KEY
     */
    public String getAPI_KEY() {
        // Returns the key exactly as stored, with no transformation.
        return API_KEY;
    }

    /**
     * Establecer la clave de API
     * @param API_KEY
     */
    public void setAPI_KEY(String API_KEY) {
        this.API_KEY = API_KEY;
    }

    /**
     * Obtiene el código del usuario
     * @return US_COD_CLLIENTE
     */
    public String getUS_COD_CLLIENTE() {
        // Accessor names follow the field names exactly, including US_COD_CLLIENTE. Any lookup by
        // property name must use these spellings.
        return US_COD_CLLIENTE;
    }

    /**
     * Establece el código del usuario
     * @param US_COD_CLLIENTE
     */
    public void setUS_COD_CLLIENTE(String US_COD_CLLIENTE) {
        this.US_COD_CLLIENTE = US_COD_CLLIENTE;
    }

    /**
     * Obtiene el nombre del usuario
     * @return US_NOMBRE
     */
    public String getUS_NOMBRE() {
        return US_NOMBRE;
    }

    /**
     * Establece el nombre del usuario
     * @param US_NOMBRE
     */
    public void setUS_NOMBRE(String US_NOMBRE) {
        this.US_NOMBRE = US_NOMBRE;
    }

    /**
     * Obtiene el correo del usuario.
     * @return US_EMAIL
     */
    public String getUS_EMAIL() {
        return US_EMAIL;
    }

    /**
     * Establece el correo del usuario.
     * @param US_EMAIL
     */
    public void setUS_EMAIL(String US_EMAIL) {
        this.US_EMAIL = US_EMAIL;
    }

    /**
     * Obtiene la dirección del usuario.
     * @return US_DIRECCION
     */
    public String getUS_DIRECCION() {
        return US_DIRECCION;
    }

    /**
     * Establece la dirección del usuario.
     * @param US_DIRECCION
     */
    public void setUS_DIRECCION(String US_DIRECCION) {
        this.US_DIRECCION = US_DIRECCION;
    }

    /**
     * Obtiene la población del usuario.
     * @return US_POBLACION
     */
    public String getUS_POBLACION() {
        return US_POBLACION;
    }

    /**
     * Establece la población del usuario.
     * @param US_POBLACION
     */
    public void setUS_POBLACION(String US_POBLACION) {
        this.US_POBLACION = US_POBLACION;
    }

    /**
     * Obtiene la provincia del usuario.
     * @return US_PROVINCIA
     */
    public String getUS_PROVINCIA() {
        return US_PROVINCIA;
    }

    /**
     * Establece la provincia del usuario.
     * @param US_PROVINCIA
     */
    public void setUS_PROVINCIA(String US_PROVINCIA) {
        this.US_PROVINCIA = US_PROVINCIA;
    }

    /**
     * Obtiene el ID de PS del usuario.
     * @return PS_ID
     */
    public String getPS_ID() {
        return PS_ID;
    }

    /**
     * Establece el ID de PS del usuario.
     * @param PS_ID
     */
    public void setPS_ID(String PS_ID) {
        this.PS_ID = PS_ID;
    }

    /**
     * Obtiene el nombre de PS del usuario.
     * @return PS_NOMBRE
     */
    public String getPS_NOMBRE() {
        return PS_NOMBRE;
    }

    /**
     * Establece el nombre de PS del usuario.
     * @param PS_NOMBRE
     */
    public void setPS_NOMBRE(String PS_NOMBRE) {
        this.PS_NOMBRE = PS_NOMBRE;
    }

    /**
     * Obtiene el correo de PS del usuario.
     * @return PS_EMAIL
     */
    public String getPS_EMAIL() {
        return PS_EMAIL;
    }

    /**
     * Establece el correo de PS del usuario.
     * @param PS_EMAIL
     */
    public void setPS_EMAIL(String PS_EMAIL) {
        this.PS_EMAIL = PS_EMAIL;
    }

    /**
     * Obtiene la extensión de PS del usuario.
     * @return PS_EXT
     */
    public String getPS_EXT() {
        return PS_EXT;
    }

    /**
     * Establece la extensión de PS del usuario.
     * @param PS_EXT
     */
    public void setPS_EXT(String PS_EXT) {
        this.PS_EXT = PS_EXT;
    }

    /**
     * Obtiene el PVP de la configuración del usuario.
     * @return PREF_PVP
     */
    public String getPREF_PVP() {
        return PREF_PVP;
    }

    /**
     * Establece el PVP de la configuración del usuario.
     * @param PREF_PVP
     */
    public void setPREF_PVP(String PREF_PVP) {
        this.PREF_PVP = PREF_PVP;
    }

    /**
     * Obtiene el IVA de la configuración del usuario.
     * @return PREF_IVA
     */
    public String getPREF_IVA() {
        return PREF_IVA;
    }

    /**
     * Establece el IVA de la configuración del usuario.
     * @param PREF_IVA
     */
    public void setPREF_IVA(String PREF_IVA) {
        this.PREF_IVA = PREF_IVA;
    }

    /**
     * Obtiene el margen de la configuración del usuario.
     * @return PREF_MARGIN
     */
    public String getPREF_MARGIN() {
        return PREF_MARGIN;
    }

    /**
     * Establece el margen de la configuración del usuario.
     * @param PREF_MARGIN
     */
    public void setPREF_MARGIN(String PREF_MARGIN) {
        this.PREF_MARGIN = PREF_MARGIN;
    }

    /**
     * Obtiene el teléfono fijo del usuario.
     * @return US_TELEFONO
     */
    public String getUS_TELEFONO() {
        // The telephone accessors sit apart from the other US_ ones. Their position here has no
        // effect on the constructor, which uses its own parameter order.
        return US_TELEFONO;
    }

    /**
     * Establece el teléfono fijo del usuario.
     * @param US_TELEFONO
     */
    public void setUS_TELEFONO(String US_TELEFONO) {
        this.US_TELEFONO = US_TELEFONO;
    }

    /**
     * Obtiene el móvil del usuario.
     * @return US_MOVIL
     */
    public String getUS_MOVIL() {
        return US_MOVIL;
    }

    /**
     * Establece el móbil del usuario.
     * @param US_MOVIL
     */
    public void setUS_MOVIL(String US_MOVIL) {
        this.US_MOVIL = US_MOVIL;
    }
}
