package com.belrimex.ptmarketing04.pruebasconexion.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Construye el valor {@code token} de cada petición al servicio web
 * ({@code .../webservice/wsdl.server.mobile.php/<metodo>}), con la codificación de {@link URLDecode}:
 * los parámetros como un objeto JSON en Base64 URL-safe. Cada método añade {@code ccl} y
 * {@code token} (de {@link GlobalParams}, o de sus argumentos cuando los recibe) y sus propios
 * parámetros; los que reciben {@code filter} (texto JSON de {@link URLDecode#getObjectParam(boolean)})
 * mezclan además esos filtros (filterManufacturer, filterFamily, filterCualid, filterPrice,
 * filterStock, filterOfert, filterDias).
 * <p>
 * "?" = devuelve {@code "?token=<b64>"} (el código lo pone tras el nombre del método);
 * "b64" = devuelve sólo {@code <b64>} (el código lo pone tras {@code "?token="}).
 * <pre>
 * método GetUris              método del servidor              devuelve  parámetros (además de ccl, token)
 * initConection               auth                             ?         email, pass, versionName, version(int); ccl = código cliente
 * getCartItems                getCart                          URL       (ccl, token de los argumentos)
 * getBanners                  getBanners                       b64       (ccl, token de los argumentos)
 * set_preferences             set_preferences                  ?         preference, value
 * removeCart                  setCartTrashLine                 ?         (sin code: vacía todo el carrito)
 * getProductOffert            getProductsOffert                b64       familia, subfamilia, code, limit + filtros
 * getProductNews              getProductsNews                  b64       familia, subfamilia, code, limit + filtros
 * getProductLiquidation       getProductsLiquidation           b64       familia, subfamilia, code, limit + filtros
 * getProductLastViews         getProductsLastViews             b64       familia, subfamilia, code, limit + filtros
 * getProductViews             getProductsViews                 ?         familia, subfamilia, code, limit
 * getProductList              listProducts                     b64       subfamilia + filtros
 * getSearchKey                getSearch                        b64       key + filtros
 * getFamilias                 listFam (llamado como "listFam/") ?        -
 * getSubFamilias              listSubFam                       ?         familia
 * getProductDetails           ProductsDetails                  ?         code, view(int 1/0)
 * setCartAddLine              setCartAdd                       ?         code, und(int)
 * setProductFavorite          setProductFavorite               ?         code, familia, subfamilia
 * getStockRequestStore        getStockRequestStore             ?         code
 * getOrder                    getOrderList                     ?         version(int)   (todos los pedidos)
 * getActualOrder              getOrderList                     ?         order, version(int)  (un pedido)
 * setUpdateOrder              setUpdateOrder                   b64       order, delegacion, fp, cod_trs, servicio, fecha_s,
 *                                                                        servir_p(int), nota_cliente, env_ccl(int), obs_trs,
 *                                                                        cod_ped_o, local(int), cod_alm
 * getDeliveryCostGp           getOrderDeliveryCostGp           ?         order
 * getDelegations              getDelegations                   ?         -
 * getCitiesWithCp             get_cities_with_cp               ?         cp
 * setAddCustomerDeliveryPlace set_add_customer_delivery_place  b64       denominacion, domicilio, telefono, email, cp, poblacion
 * getconfirmOrder             setConfirmOrder                  ?         order
 * getDesconfirmOrder          setDesconfirmOrder               ?         order
 * getDelOrder                 setDelOrder                      ?         order
 * recoveryPasscode            recoveryPassCode                 ?         -
 * reportError                 reportErrorAndSuggestion         b64       nombre, telefono, correo, asunto(int), motivo
 * reportSupport               reportSupportClient              b64       nombre, telefono, correo, destinatario(int), nFactura, nProducto, motivo
 * getOpenShop                 getOpenShop                      ?         -
 * </pre>
 * Los valores van como texto salvo los marcados (int); limit llega como texto ("8").
 */
public class GetUris {

    /**
     * Objeto de parámetros con ccl y token y después los pares nombre, valor dados.
     */
    private static JSONObject user(String ccl, String token, Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            json.put("ccl", ccl == null ? "" : ccl);
            json.put("token", token == null ? "" : token);
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static JSONObject params(Object... pairs) {
        return user(GlobalParams.COD_USER, GlobalParams.TOKEN_USER, pairs);
    }

    private static JSONObject filtered(String filter, Object... pairs) {
        JSONObject json = params(pairs);
        URLDecode.merge(json, filter);
        return json;
    }

    private static String query(JSONObject json) {
        return "?token=" + URLDecode.encode(json);
    }

    private static String value(JSONObject json) {
        return URLDecode.encode(json);
    }

    public static String initConection(String email, String pass, String codeClient, String versionName, int versionNumber) {
        return query(user(codeClient, GlobalParams.TOKEN_USER, "email", email, "pass", pass,
                "versionName", versionName, "version", versionNumber));
    }

    /**
     * URL completa de getCart del cliente dado.
     */
    public static String getCartItems(String ccl, String token) {
        return "https://gestion.store.example/webservice/wsdl.server.mobile.php/getCart" + query(user(ccl, token));
    }

    public static String getBanners(String ccl, String token) {
        return value(user(ccl, token));
    }

    public static String set_preferences(String preference, String value) {
        return query(params("preference", preference, "value", value));
    }

    public static String removeCart() {
        return query(params());
    }

    public static String getProductOffert(String familia, String subfamilia, String code, String limit, String filter) {
        return value(filtered(filter, "familia", familia, "subfamilia", subfamilia, "code", code, "limit", limit));
    }

    public static String getProductNews(String familia, String subfamilia, String code, String limit, String filter) {
        return value(filtered(filter, "familia", familia, "subfamilia", subfamilia, "code", code, "limit", limit));
    }

    public static String getProductLiquidation(String familia, String subfamilia, String code, String limit, String filter) {
        return value(filtered(filter, "familia", familia, "subfamilia", subfamilia, "code", code, "limit", limit));
    }

    public static String getProductLastViews(String familia, String subfamilia, String code, String limit, String filter) {
        return value(filtered(filter, "familia", familia, "subfamilia", subfamilia, "code", code, "limit", limit));
    }

    public static String getProductViews(String familia, String subfamilia, String code, String limit) {
        return query(params("familia", familia, "subfamilia", subfamilia, "code", code, "limit", limit));
    }

    public static String getProductList(String subfamilia, String filter) {
        return value(filtered(filter, "subfamilia", subfamilia));
    }

    public static String getSearchKey(String key, String filter) {
        return value(filtered(filter, "key", key));
    }

    public static String getFamilias() {
        return query(params());
    }

    public static String getSubFamilias(String familia) {
        return query(params("familia", familia));
    }

    public static String getProductDetails(String code, boolean view) {
        return query(params("code", code, "view", view ? 1 : 0));
    }

    public static String setCartAddLine(String code, int und) {
        return query(params("code", code, "und", und));
    }

    public static String setProductFavorite(String code, String familia, String subfamilia) {
        return query(params("code", code, "familia", familia, "subfamilia", subfamilia));
    }

    public static String getStockRequestStore(String code) {
        return query(params("code", code));
    }

    public static String getOrder(String ccl, String token, int version) {
        return query(user(ccl, token, "version", version));
    }

    public static String getActualOrder(String ccl, String token, String order, int version) {
        return query(user(ccl, token, "order", order, "version", version));
    }

    public static String setUpdateOrder(String order, String delegacion, String fp, String cod_trs, String servicio,
                                        String fecha_s, int servir_p, String nota_cliente, int env_ccl, String obs_trs,
                                        String cod_ped_o, int local, String cod_alm) {
        return value(params("order", order, "delegacion", delegacion, "fp", fp, "cod_trs", cod_trs,
                "servicio", servicio, "fecha_s", fecha_s, "servir_p", servir_p, "nota_cliente", nota_cliente,
                "env_ccl", env_ccl, "obs_trs", obs_trs, "cod_ped_o", cod_ped_o, "local", local, "cod_alm", cod_alm));
    }

    public static String getDeliveryCostGp(String order) {
        return query(params("order", order));
    }

    public static String getDelegations(String ccl, String token) {
        return query(user(ccl, token));
    }

    public static String getCitiesWithCp(String ccl, String token, String cp) {
        return query(user(ccl, token, "cp", cp));
    }

    public static String setAddCustomerDeliveryPlace(String ccl, String token, String nombre, String direccion,
                                                     String telefono, String email, String cp, String poblacion) {
        return value(user(ccl, token, "denominacion", nombre, "domicilio", direccion, "telefono", telefono,
                "email", email, "cp", cp, "poblacion", poblacion));
    }

    public static String getconfirmOrder(String order) {
        return query(params("order", order));
    }

    public static String getDesconfirmOrder(String order) {
        return query(params("order", order));
    }

    public static String getDelOrder(String order) {
        return query(params("order", order));
    }

    public static String recoveryPasscode(String ccl, String token) {
        return query(user(ccl, token));
    }

    public static String reportError(String nombre, String telefono, String correo, int asunto, String motivo) {
        return value(params("nombre", nombre, "telefono", telefono, "correo", correo, "asunto", asunto,
                "motivo", motivo));
    }

    public static String reportSupport(String nombre, String telefono, String correo, int destinatario,
                                       String nFactura, String nProducto, String motivo) {
        return value(params("nombre", nombre, "telefono", telefono, "correo", correo, "destinatario", destinatario,
                "nFactura", nFactura, "nProducto", nProducto, "motivo", motivo));
    }

    public static String getOpenShop() {
        return query(params());
    }
}
