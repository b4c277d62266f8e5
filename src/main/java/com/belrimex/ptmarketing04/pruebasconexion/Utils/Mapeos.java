/*
 * Turns the web service's JSON responses into the app's model objects. Each public map method
 * reads one response shape and builds new objects and lists on every call; no state is kept
 * between calls. Private helpers are shared: mapModule builds items for both product modules and
 * search results, mapCualidades builds qualities for product lists and product details, and
 * mapSubFamilyArray builds subfamilies and search categories. Lookups use the strict get methods,
 * so a missing key or a value of the wrong type throws JSONException and the caller gets no
 * partial result. Only mapProductModule accepts a null response or a missing "Items", and only
 * mapProductDetails returns null for a null response.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Utils;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.CualidadValor;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Cualidades;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Delegation;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Escandallo;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Family;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Fpago;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Manufacturers;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Order;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Product;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.ProductList;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.ProductModule;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.ProductSearch;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.SubFamily;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Transport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapeo de las respuestas JSON del servicio web a los objetos de la aplicación.
 * <p>
 * Forma de las respuestas que lee cada método (claves obligatorias salvo donde se dice):
 * <pre>
 * mapProductModule   {"Items":[MODULE...]}  (null o sin "Items" = lista vacía; nunca devuelve null)
 *                    MODULE = {"REF","NAME","FAMILIA","SUBFAMILIA","IMG","FABRICANTE","PVD"(num),
 *                              "PRICE_OFFERT"(num),"OFFERT"(bool),"OFFERT_DISCOUNT","STOCK"(int)}
 *                    (las pantallas leen además, ellas mismas, "Manufacturers":[{"ID","NAME"}] y
 *                     "Families":[{"ID","NAME"}], cuya posición 0 ha de ser la entrada "todos")
 * mapProductList     {"Items":[ROW...],"Manufacturers":[{"ID","NAME"}],
 *                     "Cualidades":[{"CUALIDAD","CUALIDAD_NAME","VALORES":[{"VALOR","NAME_VALOR"}]}]}
 *                    ROW = {"REF","EAN","NAME","DENOMINACION","IMG","FABRICANTE","PVD"(num),
 *                           "PRICE_OFFERT"(num),"OFFERT"(bool),"OFFERT_DISCOUNT","STOCK"(int),
 *                           "FAVORITE"(bool),"FAMILIA","SUBFAMILIA"}
 *                    Mapeos pone la entrada "todos" en la posición 0 de fabricantes, cualidades y
 *                    valores de cada cualidad (el servidor no la manda aquí).
 * mapProductSearch   {"Items":[MODULE...],"ItemsRef":[MODULE...],"Categories":[{"ID","NAME","AVAILABLE"(int)}]}
 *                    (SearchActivity lee "Manufacturers" [{"ID","NAME"}], con "todos" en la posición 0)
 * mapProductDetails  el producto en la raíz, igual que CarritoActivity.mapProductDetails:
 *                    {"REF","EAN","NAME","DENOMINACION","IMG","DESCRIPCION"(Base64 HTML),"FABRICANTE",
 *                     "PVD","PVDC","PVDS","PVP","PVPS","MARGIN"(int),"MARGIN_DIF","MARGIN_PVP","PVPM",
 *                     "OFFERT"(bool),"PRICE_OFFERT","CANON","PRICE_OFFERT_BASE","OFFERT_DISCOUNT",
 *                     "STOCK"(int),"URL_IMGS_THUMBPIC","URL_IMGS_PIC","FAMILIA","SUBFAMILIA",
 *                     "FAVORITE","DEMAND","ESCANDALLO"(bool),
 *                     "ESCANDALLO_DATA":[{"ESC_COD","ESC_UND"(int),"ESC_NAME","ESC_STOCK"(int),"ESC_IMG"}],
 *                     "CUALIDADES":[{"CUALIDAD","CUALIDAD_NAME","VALORES":[{"VALOR","NAME_VALOR"}]}]
 *                     (CUALIDADES sólo se lee si ESCANDALLO_DATA está vacío)}
 * mapFamilias        {"Families":[{"ID","NAME","AVAILABLE"(int),"ICON"}]}
 * mapSubFamilias     {"Subfamilies":[{"ID","NAME","AVAILABLE"(int)}]}
 * mapOrder           {"Orders":[{"ORDER","COD_FAC","TRACKING","TRS_DENO","SERVIR_P"(int),"FECHA_P",
 *                     "FECHA_P_D","FECHA_S","COD_TRS","SERVICIO","NOMBRE_SERVICIO","NOTA_CLIENTE",
 *                     "ENV_CCL"(int),"PORTES","OBS_TRS","LOCAL"(int),"COD_PED_O","COD_ALM",
 *                     "EN_TIENDA"(int),"DELEGACION","FP","FPAGO","ESTADO","NETO","GASTOS","COSTE_TRS",
 *                     "IMPUESTOS","TOTAL"(num),"DENOMINACION_DL","DOMICILIO_DL","TELEFONO_DL",
 *                     "POBLACION_DL","PROVINCIA_DL","EMAIL_DL","CP_DL","AUT_C","AUT_F",
 *                     "GS_AUTO_COMERCIAL","GS_AUTO_FINANCIERA","GS_ESTADO_ASIGNACION",
 *                     "FPAGOS":[{"FP","TITULO"}]}]}
 * mapDeliveryCostGp  {"Transports":[{"COD_TRS","COD_SERVICIO","TRANSPORTISTA","SERVICIO","PRECIO"(num)}]}
 * mapDelegations     {"Delegations":[{"CODIGO","DENOMINACION","DOMICILIO","CP","POBLACION","PROVINCIA",
 *                     "TELEFONO","EMAIL"}]}
 * </pre>
 */
public class Mapeos {

    /**
     * Builds one ProductModule per element of "Items", in the server's order, using mapModule for
     * each.
     */
    public static List<ProductModule> mapProductModule(JSONObject response) throws JSONException {
        List<ProductModule> productList = new ArrayList<ProductModule>();
        // optJSONArray gives null both when "Items" is absent and when it is not an array, so a
        // null response, an absent key or a non-array value all end in an empty list.
        JSONArray items = response == null ? null : response.optJSONArray("Items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                // getJSONObject throws if an element is not an object, and the exception leaves
                // the method, so the products mapped so far are discarded along with the rest.
                productList.add(mapModule(items.getJSONObject(i)));
            }
        }
        return productList;
    }

    /**
     * Shared by mapProductModule and by the "ItemsRef" loop of mapProductSearch, so a key added
     * here must be present in both arrays of the search response.
     */
    private static ProductModule mapModule(JSONObject item) throws JSONException {
        ProductModule product = new ProductModule();
        product.setRef(item.getString("REF"));
        product.setName(item.getString("NAME"));
        product.setFamilia(item.getString("FAMILIA"));
        product.setSubfamilia(item.getString("SUBFAMILIA"));
        product.setUrlImagen(item.getString("IMG"));
        product.setManufacturerName(item.getString("FABRICANTE"));
        // getDouble also accepts a number sent as text, e.g. "12.50" gives 12.5; text that is not
        // a number throws.
        product.setPrice(item.getDouble("PVD"));
        product.setPriceOffert(item.getDouble("PRICE_OFFERT"));
        product.setOffert(item.getBoolean("OFFERT"));
        product.setOffertDiscount(item.getString("OFFERT_DISCOUNT"));
        // getInt takes the integer part of a decimal value, so 3.9 gives 3.
        product.setAvailability(item.getInt("STOCK"));
        return product;
    }

    /**
     * Unlike mapProductModule, this method does not check for null, so a null response fails with
     * NullPointerException, and "Items", "Manufacturers" and "Cualidades" are all required.
     */
    public static ProductList mapProductList(JSONObject response) throws JSONException {
        ProductList productList = new ProductList();

        List<Product> products = new ArrayList<Product>();
        JSONArray items = response.getJSONArray("Items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Product product = new Product();
            product.setCode(item.getString("REF"));
            product.setEan(item.getString("EAN"));
            product.setName(item.getString("NAME"));
            product.setDenominacion(item.getString("DENOMINACION"));
            // The list rows have a single image, so the same "IMG" URL fills both the normal
            // picture and the small picture.
            product.setPictureUrl(item.getString("IMG"));
            product.setPictureUrlSmall(item.getString("IMG"));
            product.setManufacturerName(item.getString("FABRICANTE"));
            product.setPVD(item.getDouble("PVD"));
            product.setOffertPrice(item.getDouble("PRICE_OFFERT"));
            product.setOffert(item.getBoolean("OFFERT"));
            product.setOffertDiscount(item.getString("OFFERT_DISCOUNT"));
            product.setAvailability(item.getInt("STOCK"));
            product.setFavorite(item.getBoolean("FAVORITE"));
            product.setFamilyCode(item.getString("FAMILIA"));
            product.setSubFamilyCode(item.getString("SUBFAMILIA"));
            products.add(product);
        }
        productList.setProducts(products);

        // Posición 0: "todos", que las pantallas no usan como filtro
        List<Manufacturers> manufacturers = new ArrayList<Manufacturers>();
        manufacturers.add(manufacturer("", "Todos los fabricantes"));
        JSONArray manufacturersJson = response.getJSONArray("Manufacturers");
        for (int i = 0; i < manufacturersJson.length(); i++) {
            JSONObject item = manufacturersJson.getJSONObject(i);
            manufacturers.add(manufacturer(item.getString("ID"), item.getString("NAME")));
        }
        productList.setManufacturers(manufacturers);

        List<Cualidades> cualidades = new ArrayList<Cualidades>();
        // The "todas" quality is given an empty value list rather than none, so code that reads
        // the values of index 0 gets an empty list instead of null.
        Cualidades todas = new Cualidades();
        todas.setCualidad("");
        todas.setNameCualidad("Todas las cualidades");
        todas.setValores(new ArrayList<CualidadValor>());
        cualidades.add(todas);
        // mapCualidades returns a new ArrayList for each value list, so inserting at position 0
        // below is allowed and changes only this response's objects.
        for (Cualidades cualidad : mapCualidades(response.getJSONArray("Cualidades"))) {
            CualidadValor todos = new CualidadValor();
            todos.setValor("");
            todos.setNameValor("Todos los valores");
            cualidad.getValores().add(0, todos);
            cualidades.add(cualidad);
        }
        productList.setCualidades(cualidades);
        return productList;
    }

    private static Manufacturers manufacturer(String code, String name) {
        Manufacturers manufacturer = new Manufacturers();
        manufacturer.setCode(code);
        manufacturer.setName(name);
        return manufacturer;
    }

    /**
     * Combines three parts of one response: the main products, the products matched by reference,
     * and the categories.
     */
    public static ProductSearch mapProductSearch(JSONObject response) throws JSONException {
        ProductSearch search = new ProductSearch();
        // This part allows a missing "Items" and gives an empty list for it. The lines below still
        // require "ItemsRef" and "Categories", and they fail on a null response.
        search.setProducts(mapProductModule(response));

        List<ProductModule> productsRef = new ArrayList<ProductModule>();
        // Each element uses the same keys as a module item, because mapModule maps both arrays.
        JSONArray itemsRef = response.getJSONArray("ItemsRef");
        for (int i = 0; i < itemsRef.length(); i++) {
            productsRef.add(mapModule(itemsRef.getJSONObject(i)));
        }
        search.setProductsRef(productsRef);

        // Categories have the same ID/NAME/AVAILABLE shape as subfamilies, so they are returned as
        // SubFamily objects.
        search.setCategories(mapSubFamilyArray(response.getJSONArray("Categories")));
        return search;
    }

    /**
     * Igual que CarritoActivity.mapProductDetails: el producto está en la raíz de la respuesta.
     */
    public static Product mapProductDetails(JSONObject myProducto) throws JSONException {
        // A null response becomes a null product, not an exception. Any other missing key still
        // throws.
        if (myProducto == null) {
            return null;
        }
        Product producto = new Product();
        producto.setCode(myProducto.getString("REF"));
        producto.setEan(myProducto.getString("EAN"));
        producto.setName(myProducto.getString("NAME"));
        producto.setDenominacion(myProducto.getString("DENOMINACION"));
        producto.setPictureUrl(myProducto.getString("IMG"));
        // The description is stored as received, still Base64-encoded HTML; it is not decoded
        // here.
        producto.setDescripcion(myProducto.getString("DESCRIPCION"));
        producto.setManufacturerName(myProducto.getString("FABRICANTE"));
        producto.setPVD(myProducto.getDouble("PVD"));
        producto.setPVDC(myProducto.getDouble("PVDC"));
        producto.setPVDS(myProducto.getDouble("PVDS"));
        producto.setPVP(myProducto.getDouble("PVP"));
        producto.setPVPS(myProducto.getDouble("PVPS"));
        // MARGIN is read as an integer, while the margin differences and PVPM next to it are read
        // as doubles.
        producto.setMargin(myProducto.getInt("MARGIN"));
        producto.setMarginDif(myProducto.getDouble("MARGIN_DIF"));
        producto.setMarginPVP(myProducto.getDouble("MARGIN_PVP"));
        producto.setPVPM(myProducto.getDouble("PVPM"));
        producto.setOffert(myProducto.getBoolean("OFFERT"));
        producto.setOffertPrice(myProducto.getDouble("PRICE_OFFERT"));
        producto.setCanon(myProducto.getDouble("CANON"));
        producto.setOffertPriceBase(myProducto.getDouble("PRICE_OFFERT_BASE"));
        producto.setOffertDiscount(myProducto.getString("OFFERT_DISCOUNT"));
        producto.setAvailability(myProducto.getInt("STOCK"));

        // Galería de imágenes: miniaturas y grandes
        producto.setPictureGallery(myProducto.getString("URL_IMGS_THUMBPIC"));
        producto.setPictureGalleryPic(myProducto.getString("URL_IMGS_PIC"));

        producto.setFamilyCode(myProducto.getString("FAMILIA"));
        producto.setSubFamilyCode(myProducto.getString("SUBFAMILIA"));
        producto.setFavorite(myProducto.getBoolean("FAVORITE"));
        producto.setDemand(myProducto.getBoolean("DEMAND"));
        producto.setEscandallo(myProducto.getBoolean("ESCANDALLO"));

        // "ESCANDALLO_DATA" is required even when "ESCANDALLO" is false. An empty array is what
        // chooses the qualities branch below.
        JSONArray escandalloJson = myProducto.getJSONArray("ESCANDALLO_DATA");
        // The product gets either the component list or the qualities, never both. With two
        // ESCANDALLO_DATA entries it gets two Escandallo objects, and "CUALIDADES" is not read, so
        // it may be missing.
        if (escandalloJson.length() > 0) {
            List<Escandallo> escandallos = new ArrayList<Escandallo>();
            for (int i = 0; i < escandalloJson.length(); i++) {
                JSONObject itemJson = escandalloJson.getJSONObject(i);
                Escandallo escandallo = new Escandallo();
                escandallo.setCode(itemJson.getString("ESC_COD"));
                escandallo.setUnd(itemJson.getInt("ESC_UND"));
                escandallo.setName(itemJson.getString("ESC_NAME"));
                escandallo.setStock(itemJson.getInt("ESC_STOCK"));
                escandallo.setImg(itemJson.getString("ESC_IMG"));
                escandallos.add(escandallo);
            }
            producto.setEscandalloData(escandallos);
        } else {
            producto.setCualidades(mapCualidades(myProducto.getJSONArray("CUALIDADES")));
        }
        return producto;
    }

    /**
     * Keeps the server's order of qualities and of the values inside each one, and returns new
     * mutable lists on every call, which the insert in mapProductList needs.
     */
    private static List<Cualidades> mapCualidades(JSONArray cualidadesJson) throws JSONException {
        List<Cualidades> cualidadesList = new ArrayList<Cualidades>();
        for (int i = 0; i < cualidadesJson.length(); i++) {
            Cualidades cualidad = new Cualidades();
            cualidad.setNameCualidad(cualidadesJson.getJSONObject(i).getString("CUALIDAD_NAME"));
            // The same array element is fetched again for each key. These reads have no side
            // effects, so the order of the setters does not change the result.
            cualidad.setCualidad(cualidadesJson.getJSONObject(i).getString("CUALIDAD"));

            JSONArray valoresJson = cualidadesJson.getJSONObject(i).getJSONArray("VALORES");
            List<CualidadValor> valores = new ArrayList<CualidadValor>();
            for (int v = 0; v < valoresJson.length(); v++) {
                CualidadValor valor = new CualidadValor();
                valor.setNameValor(valoresJson.getJSONObject(v).getString("NAME_VALOR"));
                valor.setValor(valoresJson.getJSONObject(v).getString("VALOR"));
                valores.add(valor);
            }
            cualidad.setValores(valores);
            cualidadesList.add(cualidad);
        }
        return cualidadesList;
    }

    /**
     * Every family needs "ICON" besides the fields it shares with subfamilies, so it cannot reuse
     * mapSubFamilyArray.
     */
    public static List<Family> mapFamilias(JSONObject response) throws JSONException {
        List<Family> families = new ArrayList<Family>();
        JSONArray items = response.getJSONArray("Families");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Family family = new Family();
            family.setCode(item.getString("ID"));
            family.setName(item.getString("NAME"));
            // "AVAILABLE" is the number of available products and is read as an integer.
            family.setAvailableProducts(item.getInt("AVAILABLE"));
            family.setIcon(item.getString("ICON"));
            families.add(family);
        }
        return families;
    }

    /**
     * Only the key of the array differs from the search categories; mapSubFamilyArray maps the
     * elements of both.
     */
    public static List<SubFamily> mapSubFamilias(JSONObject response) throws JSONException {
        return mapSubFamilyArray(response.getJSONArray("Subfamilies"));
    }

    /**
     * Used by mapSubFamilias and mapProductSearch. An element missing "ID", "NAME" or "AVAILABLE"
     * makes the whole list fail.
     */
    private static List<SubFamily> mapSubFamilyArray(JSONArray items) throws JSONException {
        List<SubFamily> subFamilies = new ArrayList<SubFamily>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            SubFamily subFamily = new SubFamily();
            subFamily.setCode(item.getString("ID"));
            subFamily.setName(item.getString("NAME"));
            subFamily.setAvailableProducts(item.getInt("AVAILABLE"));
            subFamilies.add(subFamily);
        }
        return subFamilies;
    }

    /**
     * Every order needs every listed key and its own "FPAGOS" array. One incomplete order makes
     * the whole call throw, so no order list is returned.
     */
    public static List<Order> mapOrder(JSONObject response) throws JSONException {
        List<Order> orders = new ArrayList<Order>();
        JSONArray items = response.getJSONArray("Orders");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Order order = new Order();
            order.set_order(item.getString("ORDER"));
            order.set_cod_fac(item.getString("COD_FAC"));
            order.set_tracking(item.getString("TRACKING"));
            order.set_trs_deno(item.getString("TRS_DENO"));
            // SERVIR_P, ENV_CCL, LOCAL and EN_TIENDA are read as integers, matching the int
            // parameters that GetUris.setUpdateOrder sends back.
            order.set_servir_p(item.getInt("SERVIR_P"));
            order.set_fecha_p(item.getString("FECHA_P"));
            order.set_fecha_p_d(item.getString("FECHA_P_D"));
            order.set_fecha_s(item.getString("FECHA_S"));
            order.set_cod_trs(item.getString("COD_TRS"));
            order.set_servicio(item.getString("SERVICIO"));
            order.set_nombre_servicio(item.getString("NOMBRE_SERVICIO"));
            order.set_nota_cliente(item.getString("NOTA_CLIENTE"));
            order.set_env_ccl(item.getInt("ENV_CCL"));
            order.set_portes(item.getString("PORTES"));
            order.set_obs_trs(item.getString("OBS_TRS"));
            order.set_local(item.getInt("LOCAL"));
            order.set_cod_ped_o(item.getString("COD_PED_O"));
            order.set_cod_alm(item.getString("COD_ALM"));
            order.set_en_tienda(item.getInt("EN_TIENDA"));
            order.set_delegacion(item.getString("DELEGACION"));
            order.set_fp(item.getString("FP"));
            order.set_fpago(item.getString("FPAGO"));
            order.set_estado(item.getString("ESTADO"));
            // The amounts are read with getDouble, so values sent as numeric text such as "10.00"
            // are accepted.
            order.set_neto(item.getDouble("NETO"));
            order.set_gastos(item.getDouble("GASTOS"));
            order.set_coste_trs(item.getDouble("COSTE_TRS"));
            order.set_impuestos(item.getDouble("IMPUESTOS"));
            order.set_total(item.getDouble("TOTAL"));
            order.set_delegacion_denominacion(item.getString("DENOMINACION_DL"));
            order.set_delegacion_domicilio(item.getString("DOMICILIO_DL"));
            order.set_delegacion_telefono(item.getString("TELEFONO_DL"));
            order.set_delegacion_poblacion(item.getString("POBLACION_DL"));
            order.set_delegacion_provincia(item.getString("PROVINCIA_DL"));
            order.set_delegacion_email(item.getString("EMAIL_DL"));
            order.set_delegacion_cp(item.getString("CP_DL"));
            order.set_aut_c(item.getString("AUT_C"));
            order.set_aut_f(item.getString("AUT_F"));
            order.set_gs_auto_comercial(item.getString("GS_AUTO_COMERCIAL"));
            order.set_gs_auto_financiera(item.getString("GS_AUTO_FINANCIERA"));
            order.set_gs_estado_asignacion(item.getString("GS_ESTADO_ASIGNACION"));

            // Each order gets its own list of payment methods. An empty "FPAGOS" array gives an
            // empty list, not null.
            List<Fpago> pagos = new ArrayList<Fpago>();
            JSONArray pagosJson = item.getJSONArray("FPAGOS");
            for (int p = 0; p < pagosJson.length(); p++) {
                Fpago pago = new Fpago();
                pago.setFp(pagosJson.getJSONObject(p).getString("FP"));
                pago.setTitulo(pagosJson.getJSONObject(p).getString("TITULO"));
                pagos.add(pago);
            }
            order.set_list_pagos(pagos);
            orders.add(order);
        }
        return orders;
    }

    /**
     * Each transport option pairs a carrier code with a service code, and the price is read as a
     * double.
     */
    public static List<Transport> mapDeliveryCostGp(JSONObject response) throws JSONException {
        List<Transport> transports = new ArrayList<Transport>();
        JSONArray items = response.getJSONArray("Transports");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Transport transport = new Transport();
            transport.setCodTransportista(item.getString("COD_TRS"));
            transport.setCodServicio(item.getString("COD_SERVICIO"));
            transport.setTransportista(item.getString("TRANSPORTISTA"));
            transport.setServicio(item.getString("SERVICIO"));
            transport.setPrecio(item.getDouble("PRECIO"));
            transports.add(transport);
        }
        return transports;
    }

    /**
     * Maps each delegation's code, address and contact fields. All eight keys are required for
     * every element.
     */
    public static List<Delegation> mapDelegations(JSONObject response) throws JSONException {
        List<Delegation> delegations = new ArrayList<Delegation>();
        JSONArray items = response.getJSONArray("Delegations");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Delegation delegation = new Delegation();
            delegation.setCodigo(item.getString("CODIGO"));
            delegation.setDenominacion(item.getString("DENOMINACION"));
            delegation.setDomicilio(item.getString("DOMICILIO"));
            delegation.setCp(item.getString("CP"));
            delegation.setPoblacion(item.getString("POBLACION"));
            delegation.setProvincia(item.getString("PROVINCIA"));
            delegation.setTelefono(item.getString("TELEFONO"));
            delegation.setEmail(item.getString("EMAIL"));
            delegations.add(delegation);
        }
        return delegations;
    }
}
