// Stand-in for the distributor's web service: its data (data.json) and the clients' carts, favourites, views and orders.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Datos del servicio (usuarios, catálogo, delegaciones, formas de pago, transportes, poblaciones, tiendas)
 * y estado en memoria por cliente. {@link #call} atiende un método del servicio con sus parámetros
 * (el objeto JSON del token) y devuelve la respuesta; los errores de sesión o de petición son {@link Fail}.
 */
public class Store {

    static final String IMG = "http://img.store.example";
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /** Campos del pedido que cambia setUpdateOrder (los nombres de los parámetros de GetUris.setUpdateOrder). */
    static final String[] EDIT = {"delegacion", "fp", "cod_trs", "servicio", "fecha_s", "servir_p", "nota_cliente",
            "env_ccl", "obs_trs", "cod_ped_o", "local", "cod_alm"};

    /** Error con su código HTTP; la respuesta lleva {"result":0,"msg":...}. */
    public static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** Estado de un cliente. */
    public static class Client {
        JSONObject user;
        public final Map<String, Integer> cart = new LinkedHashMap<String, Integer>();
        public final LinkedHashSet<String> favs = new LinkedHashSet<String>();
        public final List<String> viewed = new ArrayList<String>();
        public final Map<String, String> prefs = new HashMap<String, String>();
        final List<JSONArray> delegations = new ArrayList<JSONArray>();
        int cartNo = 1;

        String ccl() {
            return user.optString("ccl");
        }

        boolean pvpMode() {
            return "PVP".equals(prefs.get("mostrar_tarifa_android")) || "1".equals(prefs.get("activar_margen_android"));
        }
    }

    /** Pedido: líneas {ref, und, precio neto unitario con canon, factor de IVA} y los campos editables. */
    public static class Order {
        String num;
        Client client;
        LocalDate date;
        final List<Object[]> lines = new ArrayList<Object[]>();
        public final JSONObject fields = new JSONObject();
    }

    private final Path file;
    public JSONObject data;
    final Map<String, Client> clients = new LinkedHashMap<String, Client>();
    final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
    final Map<String, JSONArray> subfamilies = new LinkedHashMap<String, JSONArray>();
    final Map<String, String> familyNames = new LinkedHashMap<String, String>();
    final Map<String, String> makers = new LinkedHashMap<String, String>();
    final Map<String, int[]> counts = new HashMap<String, int[]>(); // ref -> {vistas, ventas}
    public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    /** Correos que el servicio "envía" (soporte, sugerencias, recuperación de contraseña y passcode). */
    public final List<JSONObject> outbox = new ArrayList<JSONObject>();
    int nextOrder;

    public Store(Path file) throws Exception {
        this.file = file;
        reset();
    }

    /** Vuelve a los datos del fichero: carritos, favoritos, vistos, pedidos y preferencias de nuevo vacíos. */
    public synchronized void reset() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        clients.clear(); products.clear(); subfamilies.clear(); familyNames.clear(); makers.clear();
        counts.clear(); orders.clear(); outbox.clear();
        nextOrder = 500100;
        JSONArray a = data.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            Client c = new Client();
            c.user = a.getJSONObject(i);
            c.prefs.put("mostrar_tarifa_android", "PVD");
            c.prefs.put("mostrar_iva_android", "0");
            c.prefs.put("activar_margen_android", "0");
            c.prefs.put("passcode", "");
            JSONArray d = data.getJSONObject("delegations").optJSONArray(c.ccl());
            for (int k = 0; d != null && k < d.length(); k++) c.delegations.add(d.getJSONArray(k));
            clients.put(c.ccl(), c);
        }
        a = data.getJSONArray("families");
        for (int i = 0; i < a.length(); i++) familyNames.put(a.getJSONArray(i).getString(0), a.getJSONArray(i).getString(1));
        a = data.getJSONArray("subfamilies");
        for (int i = 0; i < a.length(); i++) subfamilies.put(a.getJSONArray(i).getString(0), a.getJSONArray(i));
        a = data.getJSONArray("manufacturers");
        for (int i = 0; i < a.length(); i++) makers.put(a.getJSONArray(i).getString(0), a.getJSONArray(i).getString(1));
        a = data.getJSONArray("products");
        for (int i = 0; i < a.length(); i++) {
            JSONObject p = a.getJSONObject(i);
            products.put(p.getString("ref"), p);
            counts.put(p.getString("ref"), new int[]{p.optInt("views"), p.optInt("sales")});
        }
        a = data.getJSONArray("orders");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Map<String, Integer> lines = new LinkedHashMap<String, Integer>();
            JSONArray l = o.getJSONArray("lines");
            for (int k = 0; k < l.length(); k++) lines.put(l.getJSONArray(k).getString(0), l.getJSONArray(k).getInt(1));
            Order order = newOrder(clients.get(o.getString("ccl")), lines, today().minusDays(o.optInt("age")));
            for (String key : EDIT) if (o.has(key)) order.fields.put(key, o.get(key));
            if (o.has("aut_c")) order.fields.put("aut_c", o.get("aut_c"));
        }
    }

    public synchronized Client client(String ccl) {
        return clients.get(ccl);
    }

    /** Atiende el método {@code m} del servicio con los parámetros {@code p}. */
    public synchronized JSONObject call(String m, JSONObject p) throws JSONException {
        switch (m) {
            case "auth": return auth(p);
            case "recoveryPassword": return recoveryPassword(p);
            case "getOpenShop": return openShop();
            case "listFam": return families();
            case "listSubFam": return subfamilies(p.optString("familia"));
        }
        Client c = clients.get(p.optString("ccl"));
        if (c == null || !c.user.optString("apiKey").equals(p.optString("token"))) throw new Fail(401, "Sesión no válida");
        switch (m) {
            case "getCart": return cart(c);
            case "ProductsDetails": return details(c, p);
            case "setCartAdd": return cartAdd(c, p);
            case "setCartProductQuantity": return cartQuantity(c, p);
            case "setCartTrashLine": return cartTrash(c, p);
            case "setCartFinish": return cartFinish(c);
            case "listProducts": return productList(c, p);
            case "getSearch": return search(c, p);
            case "getProductScanner": return scanner(c, p.optString("key").trim());
            case "getProductsOffert": case "getProductsNews": case "getProductsLiquidation": case "getProductsViews":
            case "getProductsSales": case "getProductsLastViews": case "getProductsFavorites":
                return module(c, p, m.substring(11));
            case "setProductFavorite": return favorite(c, p.optString("code"));
            case "getStockRequestStore": return stockRequest(p.optString("code"));
            case "getBanners": return banners();
            case "set_preferences": return preference(c, p.optString("preference"), p.optString("value"));
            case "recoveryPassCode": return recoveryPassCode(c);
            case "getOrderList": return orderList(c, p.optString("order"));
            case "getOrderDeliveryCostGp": return deliveryCost(order(c, p.optString("order"), true));
            case "setUpdateOrder": return updateOrder(order(c, p.optString("order"), false), p);
            case "setConfirmOrder": return confirm(order(c, p.optString("order"), false));
            case "setDesconfirmOrder": return unconfirm(order(c, p.optString("order"), false));
            case "setDelOrder": return deleteOrder(order(c, p.optString("order"), false));
            case "getDelegations": return delegations(c);
            case "get_cities_with_cp": return cities(p.optString("cp").trim());
            case "set_add_customer_delivery_place": return addDelegation(c, p);
            case "reportSupportClient": case "reportErrorAndSuggestion": return report(c, m, p);
        }
        throw new Fail(404, "Método desconocido: " + m);
    }

    // ---------------------------------------------------------------- cuenta

    JSONObject auth(JSONObject p) throws JSONException {
        Client c = clients.get(p.optString("ccl").trim().toUpperCase());
        if (c == null || !c.user.optString("email").equalsIgnoreCase(p.optString("email").trim())
                || !c.user.optString("pass").equals(p.optString("pass"))) {
            return result(0, "Usuario, contraseña o código de cliente incorrectos.");
        }
        if (p.optInt("version") < data.optInt("minVersion")) {
            return result(4, "Esta versión de la aplicación (" + p.optString("versionName") + ") <b>necesita ser actualizada</b> para poder continuar.");
        }
        boolean blocked = c.user.optBoolean("blocked");
        JSONObject r = result(blocked ? 3 : 1, blocked ? "Su cuenta está <b>bloqueada</b>. Contacte con su comercial para ver precios y hacer pedidos." : "");
        JSONObject u = c.user;
        JSONArray ps = u.getJSONArray("ps");
        r.put("cache", u.optBoolean("cache")).put("API_KEY", u.getString("apiKey")).put("US_COD_CLIENTE", c.ccl())
                .put("US_NOMBRE", u.getString("name")).put("US_EMAIL", u.getString("email")).put("US_TLF", u.getString("tlf"))
                .put("US_MOVIL", u.getString("movil")).put("US_DIRECCION", u.getString("dir"))
                .put("US_POBLACION", u.getString("poblacion")).put("US_PROVINCIA", u.getString("provincia"))
                .put("PS_ID", ps.getString(0)).put("PS_NOMBRE", ps.getString(1)).put("PS_EMAIL", ps.getString(2))
                .put("PS_EXT", ps.getString(3)).put("PREF_PVP", c.prefs.get("mostrar_tarifa_android"))
                .put("PREF_IVA", c.prefs.get("mostrar_iva_android")).put("PREF_MARGIN", c.prefs.get("activar_margen_android"));
        return r;
    }

    JSONObject recoveryPassword(JSONObject p) throws JSONException {
        String id = p.optString("identificacion").trim();
        if (id.isEmpty()) return result(0, "");
        for (Client c : clients.values()) {
            boolean byMail = p.optInt("tipo_identificacion") == 1;
            if (byMail ? c.user.optString("email").equalsIgnoreCase(id)
                    : id.equalsIgnoreCase(c.ccl()) || id.equalsIgnoreCase(c.user.optString("cif"))) {
                mail(c, "Recuperación de contraseña", "Su contraseña es " + c.user.optString("pass"));
                String e = c.user.optString("email");
                return result(1, "Le hemos enviado a " + e.charAt(0) + "***" + e.substring(e.indexOf('@'))
                        + " las instrucciones para recuperar su contraseña.");
            }
        }
        return result(2, "No hay ningún cliente dado de alta con ese dato.");
    }

    JSONObject recoveryPassCode(Client c) throws JSONException {
        if (c.prefs.get("passcode").isEmpty()) return result(2, "No tiene ningún PASSCODE guardado en su cuenta.");
        mail(c, "Recuperación de PASSCODE", "Su PASSCODE es " + c.prefs.get("passcode"));
        return result(1, "Le hemos enviado su PASSCODE a " + c.user.optString("email") + ".");
    }

    JSONObject preference(Client c, String name, String value) throws JSONException {
        boolean ok;
        switch (name) {
            case "mostrar_tarifa_android": ok = value.equals("PVD") || value.equals("PVP"); break;
            case "mostrar_iva_android": case "activar_margen_android": ok = value.equals("0") || value.equals("1"); break;
            case "passcode": ok = true; break;
            default: ok = false;
        }
        if (ok) c.prefs.put(name, value);
        return result(ok ? 1 : 0, ok ? "" : "Preferencia no válida");
    }

    // ---------------------------------------------------------------- precios y productos

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static double ivaF(JSONObject pr) {
        return 1 + pr.optDouble("iva", 21) / 100;
    }

    /** Precio neto (sin IVA) que paga el cliente: el de oferta si la hay. */
    static double net(JSONObject pr) {
        return pr.has("offer") ? pr.optDouble("offer") : pr.optDouble("pvd");
    }

    /** Un precio neto tal como lo ve el cliente según sus preferencias: PVP (tarifa o margen), con IVA o sin IVA. */
    static double shown(Client c, JSONObject pr, double netPrice) {
        if (c.pvpMode()) return r2(pr.optDouble("pvp") * netPrice / pr.optDouble("pvd"));
        return r2("1".equals(c.prefs.get("mostrar_iva_android")) ? netPrice * ivaF(pr) : netPrice);
    }

    String family(JSONObject pr) throws JSONException {
        return subfamilies.get(pr.getString("sub")).getString(1);
    }

    /** Existencias de un almacén ("01" central, "04" Granada) o de los dos (null); un kit las saca de sus componentes. */
    int stock(JSONObject pr, String alm) throws JSONException {
        JSONArray kit = pr.optJSONArray("kit");
        if (kit == null) {
            JSONObject s = pr.getJSONObject("stock");
            return alm == null ? s.optInt("01") + s.optInt("04") : s.optInt(alm);
        }
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < kit.length(); i++) {
            min = Math.min(min, stock(products.get(kit.getJSONArray(i).getString(0)), alm) / kit.getJSONArray(i).getInt(1));
        }
        return min;
    }

    static String img(JSONObject pr, int n, boolean thumb) {
        return IMG + "/fotos/" + (thumb ? "thumb/" : "") + pr.optString("ref") + "_" + n + ".png";
    }

    /** Producto de los módulos y listas (ScannerActivity y Mapeos.mapProductModule). */
    JSONObject module(Client c, JSONObject pr) throws JSONException {
        boolean offer = pr.has("offer");
        return new JSONObject().put("REF", pr.getString("ref")).put("NAME", pr.getString("name"))
                .put("FAMILIA", family(pr)).put("SUBFAMILIA", pr.getString("sub")).put("IMG", img(pr, 1, false))
                .put("FABRICANTE", makers.get(pr.getString("man"))).put("PVD", shown(c, pr, pr.optDouble("pvd")))
                .put("PRICE_OFFERT", offer ? shown(c, pr, pr.optDouble("offer")) : 0)
                .put("OFFERT", offer).put("OFFERT_DISCOUNT", offer ? "-" + Math.round(100 - 100 * pr.optDouble("offer") / pr.optDouble("pvd")) : "")
                .put("STOCK", stock(pr, null));
    }

    /** Fila de listProducts (Mapeos.mapProductList). */
    JSONObject row(Client c, JSONObject pr) throws JSONException {
        return module(c, pr).put("EAN", pr.getString("ean")).put("DENOMINACION", pr.getString("den"))
                .put("FAVORITE", c.favs.contains(pr.getString("ref")));
    }

    JSONObject details(Client c, JSONObject p) throws JSONException {
        JSONObject pr = products.get(p.optString("code"));
        if (pr == null) throw new Fail(404, "Producto no encontrado");
        String ref = pr.getString("ref");
        if (p.optInt("view") == 1) {
            c.viewed.remove(ref);
            c.viewed.add(0, ref);
            counts.get(ref)[0]++;
        }
        double pvd = pr.optDouble("pvd"), pvdc = r2(pvd * ivaF(pr)), pvp = pr.optDouble("pvp"), canon = pr.optDouble("canon", 0);
        int margin = c.user.optInt("margin");
        double marginPvp = margin > 0 ? r2(pvdc * (1 + margin / 100.0)) : pvp;
        JSONArray thumbs = new JSONArray(), pics = new JSONArray();
        for (int i = 1; i <= pr.optInt("imgs", 1); i++) {
            thumbs.put(img(pr, i, true));
            pics.put(img(pr, i, false));
        }
        JSONArray esc = new JSONArray(), cual = new JSONArray();
        JSONArray kit = pr.optJSONArray("kit");
        for (int i = 0; kit != null && i < kit.length(); i++) {
            JSONObject k = products.get(kit.getJSONArray(i).getString(0));
            esc.put(new JSONObject().put("ESC_COD", k.getString("ref")).put("ESC_UND", kit.getJSONArray(i).getInt(1))
                    .put("ESC_NAME", k.getString("name")).put("ESC_STOCK", stock(k, null)).put("ESC_IMG", img(k, 1, true)));
        }
        JSONObject q = pr.optJSONObject("cual");
        if (q != null) {
            for (String code : keys(q)) cual.put(quality(code, Collections.singletonList(q.getString(code))));
        }
        return row(c, pr).put("DESCRIPCION", java.util.Base64.getEncoder().encodeToString(pr.optString("desc").getBytes(StandardCharsets.UTF_8)))
                .put("PVDC", pvdc).put("PVDS", net(pr)).put("PVP", pvp).put("PVPS", r2(pvp / ivaF(pr)))
                .put("MARGIN", margin).put("MARGIN_PVP", marginPvp).put("MARGIN_DIF", r2(marginPvp - net(pr) * ivaF(pr)))
                .put("PVPM", Math.round(100 - 100 * pvdc / pvp)).put("CANON", canon)
                .put("PRICE_OFFERT_BASE", pr.has("offer") ? pr.optDouble("offer") : 0)
                .put("URL_IMGS_THUMBPIC", thumbs.toString()).put("URL_IMGS_PIC", pics.toString())
                .put("DEMAND", pr.optBoolean("demand")).put("ESCANDALLO", kit != null)
                .put("ESCANDALLO_DATA", esc).put("CUALIDADES", cual);
    }

    /** Una cualidad con los valores dados: {"CUALIDAD","CUALIDAD_NAME","VALORES":[{"VALOR","NAME_VALOR"}]}. */
    JSONObject quality(String code, Iterable<String> values) throws JSONException {
        JSONArray def = data.getJSONObject("qualities").getJSONArray(code);
        JSONArray v = new JSONArray();
        for (String value : values) v.put(new JSONObject().put("VALOR", value).put("NAME_VALOR", def.getJSONObject(1).optString(value, value)));
        return new JSONObject().put("CUALIDAD", code).put("CUALIDAD_NAME", def.getString(0)).put("VALORES", v);
    }

    static List<String> keys(JSONObject o) {
        List<String> l = new ArrayList<String>();
        java.util.Iterator<String> it = o.keys();
        while (it.hasNext()) l.add(it.next());
        return l;
    }

    // ---------------------------------------------------------------- catálogo

    JSONObject families() throws JSONException {
        JSONArray a = new JSONArray();
        for (Map.Entry<String, String> f : familyNames.entrySet()) {
            int n = 0;
            for (JSONObject pr : products.values()) if (family(pr).equals(f.getKey())) n++;
            a.put(new JSONObject().put("ID", f.getKey()).put("NAME", f.getValue()).put("AVAILABLE", n)
                    .put("ICON", IMG + "/iconos/familia_" + f.getKey() + ".png"));
        }
        return new JSONObject().put("Families", a);
    }

    JSONObject subfamilies(String familia) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONArray s : subfamilies.values()) if (s.getString(1).equals(familia)) a.put(category(s.getString(0), null));
        return new JSONObject().put("Subfamilies", a);
    }

    /** {"ID","NAME","AVAILABLE"} de una subfamilia; AVAILABLE cuenta sus productos (de {@code among} si no es null). */
    JSONObject category(String sub, List<JSONObject> among) throws JSONException {
        int n = 0;
        for (JSONObject pr : among == null ? products.values() : among) if (pr.getString("sub").equals(sub)) n++;
        return new JSONObject().put("ID", sub).put("NAME", subfamilies.get(sub).getString(2)).put("AVAILABLE", n);
    }

    /** Filtros del usuario: fabricante, familia, cualidad "código:valor", sólo con stock, sólo ofertas. */
    List<JSONObject> filter(List<JSONObject> in, JSONObject p) throws JSONException {
        String man = p.optString("filterManufacturer"), fam = p.optString("filterFamily"), cual = p.optString("filterCualid");
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject pr : in) {
            if (!man.isEmpty() && !pr.getString("man").equals(man)) continue;
            if (!fam.isEmpty() && !family(pr).equals(fam)) continue;
            if (cual.contains(":")) {
                JSONObject q = pr.optJSONObject("cual");
                String[] kv = cual.split(":", 2);
                if (q == null || !kv[1].equals(q.optString(kv[0]))) continue;
            }
            if (p.optInt("filterStock") == 1 && stock(pr, null) <= 0) continue;
            if (p.optInt("filterOfert") == 1 && !pr.has("offer")) continue;
            out.add(pr);
        }
        return out;
    }

    /** Orden: ASC/DESC por precio, DATE_DESC las altas más recientes, TOP los más vistos, SALES los más vendidos. */
    void sort(List<JSONObject> l, final String how, final Client c) {
        Collections.sort(l, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(key(a), key(b));
            }

            double key(JSONObject pr) {
                switch (how) {
                    case "ASC": return shown(c, pr, net(pr));
                    case "DESC": return -shown(c, pr, net(pr));
                    case "DATE_DESC": return pr.optInt("age");
                    case "TOP": return -counts.get(pr.optString("ref"))[0];
                    case "SALES": return -counts.get(pr.optString("ref"))[1];
                    default: return 0;
                }
            }
        });
    }

    /** [{"ID","NAME"}] de los fabricantes de la lista, con la entrada "todos" delante si {@code all}. */
    JSONArray makersOf(List<JSONObject> l, boolean all) throws JSONException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (all) m.put("", "Todos los fabricantes");
        for (JSONObject pr : l) m.put(pr.getString("man"), makers.get(pr.getString("man")));
        return idNames(m);
    }

    JSONArray familiesOf(List<JSONObject> l) throws JSONException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("", "Todas las familias");
        for (JSONObject pr : l) m.put(family(pr), familyNames.get(family(pr)));
        return idNames(m);
    }

    static JSONArray idNames(Map<String, String> m) throws JSONException {
        JSONArray a = new JSONArray();
        for (Map.Entry<String, String> e : m.entrySet()) a.put(new JSONObject().put("ID", e.getKey()).put("NAME", e.getValue()));
        return a;
    }

    JSONArray modules(Client c, List<JSONObject> l) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject pr : l) a.put(module(c, pr));
        return a;
    }

    /** Módulos de productos: ofertas, novedades, liquidación, más vistos, más vendidos, vistos por el cliente, favoritos. */
    JSONObject module(Client c, JSONObject p, String kind) throws JSONException {
        List<JSONObject> base = new ArrayList<JSONObject>();
        int days = p.optInt("filterDias") > 0 ? p.optInt("filterDias") : 60;
        if (kind.equals("LastViews") || kind.equals("Favorites")) {
            for (String ref : kind.equals("Favorites") ? c.favs : c.viewed) base.add(products.get(ref));
        } else {
            for (JSONObject pr : products.values()) {
                if (kind.equals("Offert") && !pr.has("offer") || kind.equals("Liquidation") && !pr.optBoolean("liq")
                        || kind.equals("News") && pr.optInt("age") > days) continue;
                base.add(pr);
            }
        }
        String fam = p.optString("familia"), sub = p.optString("subfamilia"), code = p.optString("code");
        List<JSONObject> scope = new ArrayList<JSONObject>();
        for (JSONObject pr : base) {
            if (!fam.isEmpty() && !family(pr).equals(fam) || !sub.isEmpty() && !pr.getString("sub").equals(sub)
                    || pr.getString("ref").equals(code)) continue;
            scope.add(pr);
        }
        if (kind.equals("Views")) sort(scope, "TOP", c);
        if (kind.equals("Sales")) sort(scope, "SALES", c);
        if (kind.equals("News")) sort(scope, "DATE_DESC", c);
        List<JSONObject> l = filter(scope, p);
        sort(l, p.optString("filterPrice"), c);
        int limit = p.optInt("limit");
        if (limit > 0 && l.size() > limit) l = l.subList(0, limit);
        return new JSONObject().put("Items", modules(c, l)).put("Manufacturers", makersOf(scope, true))
                .put("Families", familiesOf(scope));
    }

    JSONObject productList(Client c, JSONObject p) throws JSONException {
        String sub = p.optString("subfamilia");
        List<JSONObject> scope = new ArrayList<JSONObject>();
        Map<String, LinkedHashSet<String>> quals = new java.util.TreeMap<String, LinkedHashSet<String>>();
        for (JSONObject pr : products.values()) {
            if (!sub.isEmpty() && !pr.getString("sub").equals(sub)) continue;
            scope.add(pr);
            JSONObject q = pr.optJSONObject("cual");
            for (String k : q == null ? new ArrayList<String>() : keys(q)) {
                if (!quals.containsKey(k)) quals.put(k, new LinkedHashSet<String>());
                quals.get(k).add(q.getString(k));
            }
        }
        List<JSONObject> l = filter(scope, p);
        sort(l, p.optString("filterPrice"), c);
        JSONArray items = new JSONArray(), cual = new JSONArray();
        for (JSONObject pr : l) items.put(row(c, pr));
        for (Map.Entry<String, LinkedHashSet<String>> q : quals.entrySet()) cual.put(quality(q.getKey(), q.getValue()));
        return new JSONObject().put("Items", items).put("Manufacturers", makersOf(scope, false)).put("Cualidades", cual);
    }

    static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    /** Búsqueda: por palabras (nombre, denominación, fabricante, subfamilia, familia) y por referencia o EAN. */
    JSONObject search(Client c, JSONObject p) throws JSONException {
        String key = plain(p.optString("key")).trim(), code = key.replaceAll("[^a-z0-9]", "");
        List<JSONObject> words = new ArrayList<JSONObject>(), refs = new ArrayList<JSONObject>();
        for (JSONObject pr : products.values()) {
            if (key.length() < 3) break;
            String text = plain(pr.getString("name") + " " + pr.getString("den") + " " + makers.get(pr.getString("man")) + " "
                    + subfamilies.get(pr.getString("sub")).getString(2) + " " + familyNames.get(family(pr)));
            boolean all = true;
            for (String w : key.split("\\s+")) all &= text.contains(w);
            if (all) words.add(pr);
            if (code.length() >= 3 && (plain(pr.getString("ref")).replaceAll("[^a-z0-9]", "").contains(code)
                    || pr.getString("ean").contains(code))) refs.add(pr);
        }
        List<JSONObject> both = new ArrayList<JSONObject>(words);
        both.addAll(refs);
        JSONArray categories = new JSONArray();
        LinkedHashSet<String> subs = new LinkedHashSet<String>();
        for (JSONObject pr : words) subs.add(pr.getString("sub"));
        for (String s : subs) categories.put(category(s, words));
        List<JSONObject> found = filter(words, p), foundRefs = filter(refs, p);
        sort(found, p.optString("filterPrice"), c);
        sort(foundRefs, p.optString("filterPrice"), c);
        return new JSONObject().put("Items", modules(c, found)).put("ItemsRef", modules(c, foundRefs))
                .put("Categories", categories).put("Manufacturers", makersOf(both, true));
    }

    JSONObject scanner(Client c, String key) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject pr : products.values()) {
            if (pr.getString("ean").equals(key) || pr.getString("ref").equalsIgnoreCase(key)) l.add(pr);
        }
        return new JSONObject().put("Items", modules(c, l));
    }

    JSONObject favorite(Client c, String code) throws JSONException {
        if (!products.containsKey(code)) return new JSONObject().put("return", -1).put("msg", "Producto no encontrado");
        boolean added = c.favs.add(code);
        if (!added) c.favs.remove(code);
        return new JSONObject().put("return", added ? 1 : 0);
    }

    JSONObject stockRequest(String code) throws JSONException {
        JSONObject pr = products.get(code);
        if (pr == null) return new JSONObject().put("result", false);
        JSONArray in = pr.optJSONArray("incoming");
        return new JSONObject().put("result", true).put("CENTRAL", stock(pr, "01")).put("GRANADA", stock(pr, "04"))
                .put("unidades_entrada", in == null ? 0 : in.getInt(0))
                .put("fecha_entrada", in == null ? "" : today().plusDays(in.getInt(1)).format(DMY));
    }

    JSONObject banners() throws JSONException {
        JSONArray a = new JSONArray(), b = data.getJSONArray("banners");
        for (int i = 0; i < b.length(); i++) {
            a.put(new JSONObject().put("img", b.getJSONArray(i).getString(0)).put("url", b.getJSONArray(i).getString(1)));
        }
        return new JSONObject().put("Banners", a);
    }

    /** Texto de datos/mapFamilia.txt, mapSubfamilia.txt o mapFabricante.txt: una línea "nombre-en-url=código" por entrada. */
    public synchronized String map(String name) throws JSONException {
        String list = name.equals("mapFamilia.txt") ? "families" : name.equals("mapSubfamilia.txt") ? "subfamilies"
                : name.equals("mapFabricante.txt") ? "manufacturers" : null;
        if (list == null) return null;
        StringBuilder sb = new StringBuilder();
        JSONArray a = data.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) {
            JSONArray e = a.getJSONArray(i);
            sb.append(e.getString(e.length() - 1)).append('=').append(e.getString(0)).append('\n');
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- carrito

    JSONObject cart(Client c) throws JSONException {
        JSONArray items = new JSONArray();
        double sub = 0, tot = 0;
        for (Map.Entry<String, Integer> e : c.cart.entrySet()) {
            JSONObject pr = products.get(e.getKey());
            int und = e.getValue();
            items.put(new JSONObject().put("CODE", e.getKey()).put("DENOMINACION", pr.getString("den")).put("UND", und)
                    .put("PRECIO", r2(shown(c, pr, net(pr)) * und)));
            double line = (net(pr) + pr.optDouble("canon", 0)) * und;
            sub += line;
            tot += line * ivaF(pr);
        }
        return new JSONObject().put("ID", c.ccl() + "-" + c.cartNo).put("TOTAL", r2(tot)).put("SUBTOTAL", r2(sub)).put("ITEMS", items);
    }

    JSONObject cartAdd(Client c, JSONObject p) throws JSONException {
        String code = p.optString("code");
        int und = p.optInt("und");
        if (!products.containsKey(code) || und < 1) return new JSONObject().put("return", 0);
        Integer had = c.cart.get(code);
        c.cart.put(code, (had == null ? 0 : had) + und);
        return new JSONObject().put("return", had == null ? 1 : 2).put("ITEMS", c.cart.size());
    }

    JSONObject cartQuantity(Client c, JSONObject p) throws JSONException {
        String code = p.optString("code");
        if (!c.cart.containsKey(code)) return new JSONObject().put("result", 0).put("return", 0);
        if (p.optInt("und") < 1) c.cart.remove(code);
        else c.cart.put(code, p.optInt("und"));
        return new JSONObject().put("result", 1).put("return", 1).put("ITEMS", c.cart.size());
    }

    /** Sin "code" vacía el carrito entero (MainActivity); con "code" quita esa línea. */
    JSONObject cartTrash(Client c, JSONObject p) throws JSONException {
        String code = p.optString("code");
        boolean ok = code.isEmpty() || c.cart.containsKey(code);
        if (code.isEmpty()) c.cart.clear();
        else c.cart.remove(code);
        return new JSONObject().put("result", ok ? 1 : 0).put("return", ok ? 1 : 0).put("ITEMS", c.cart.size());
    }

    JSONObject cartFinish(Client c) throws JSONException {
        if (c.user.optBoolean("blocked")) return new JSONObject().put("return", 0).put("msg", "Cliente bloqueado");
        if (c.cart.isEmpty()) return new JSONObject().put("return", 0).put("msg", "El carrito está vacío");
        Order o = newOrder(c, c.cart, today());
        for (Map.Entry<String, Integer> e : c.cart.entrySet()) counts.get(e.getKey())[1] += e.getValue();
        c.cart.clear();
        c.cartNo++;
        JSONObject j = orderJson(o);
        return new JSONObject().put("return", 1).put("gsbase", o.num).put("total", j.getDouble("TOTAL"))
                .put("impuestos", j.getDouble("IMPUESTOS")).put("gastos", r2(j.getDouble("COSTE_TRS") + j.getDouble("GASTOS")));
    }

    // ---------------------------------------------------------------- pedidos

    static LocalDate today() {
        return LocalDate.now(ZoneId.of("Europe/Madrid"));
    }

    Order newOrder(Client c, Map<String, Integer> lines, LocalDate date) throws JSONException {
        Order o = new Order();
        o.num = String.valueOf(nextOrder++);
        o.client = c;
        o.date = date;
        for (Map.Entry<String, Integer> e : lines.entrySet()) {
            JSONObject pr = products.get(e.getKey());
            o.lines.add(new Object[]{e.getKey(), e.getValue(), net(pr) + pr.optDouble("canon", 0), ivaF(pr)});
        }
        o.fields.put("delegacion", "").put("fp", c.user.getJSONArray("fps").getString(0)).put("cod_trs", "").put("servicio", "")
                .put("fecha_s", "").put("servir_p", 0).put("nota_cliente", "").put("env_ccl", 0).put("obs_trs", "")
                .put("cod_ped_o", "").put("local", 0).put("cod_alm", "01").put("aut_c", "");
        orders.put(o.num, o);
        return o;
    }

    /** El pedido del cliente; si no existe, 404 (cuando se lee) o un Fail que la respuesta da como result 0. */
    Order order(Client c, String num, boolean read) {
        Order o = orders.get(num);
        if (o == null || o.client != c) throw new Fail(read ? 404 : 200, "Pedido no encontrado");
        return o;
    }

    JSONArray row(List<JSONArray> l, int col, String value) throws JSONException {
        for (JSONArray a : l) if (a.getString(col).equals(value)) return a;
        return null;
    }

    List<JSONArray> table(String name) throws JSONException {
        List<JSONArray> l = new ArrayList<JSONArray>();
        JSONArray a = data.getJSONArray(name);
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONArray(i));
        return l;
    }

    /** Transporte {trs, servicio, transportista, nombre del servicio, precio, gratis desde} de un código y servicio. */
    JSONArray transport(String trs, String srv) throws JSONException {
        for (JSONArray t : table("transports")) if (t.getString(0).equals(trs) && t.getString(1).equals(srv)) return t;
        return null;
    }

    static double cost(JSONArray t, double neto) {
        return t.optDouble(5) > 0 && neto >= t.optDouble(5) ? 0 : t.optDouble(4);
    }

    double neto(Order o) {
        double n = 0;
        for (Object[] l : o.lines) n += (Integer) l[1] * (Double) l[2];
        return r2(n);
    }

    JSONObject orderJson(Order o) throws JSONException {
        JSONObject f = o.fields;
        double neto = neto(o), tax = 0;
        for (Object[] l : o.lines) tax += (Integer) l[1] * (Double) l[2] * ((Double) l[3] - 1);
        JSONArray fp = row(table("fpagos"), 0, f.getString("fp"));
        double gastos = fp == null ? 0 : r2(neto * fp.optDouble(2) / 100);
        boolean local = f.optInt("local") == 1, confirmed = "SP".equals(f.optString("aut_c"));
        JSONArray t = local ? null : transport(f.getString("cod_trs"), f.getString("servicio"));
        double trs = t == null ? 0 : cost(t, neto);
        double impuestos = r2(tax + (gastos + trs) * 0.21);
        JSONArray dl = row(o.client.delegations, 0, f.getString("delegacion"));
        JSONObject u = o.client.user;
        if (dl == null) {
            dl = new JSONArray().put("").put(u.getString("name")).put(u.getString("dir")).put(u.getString("tlf"))
                    .put(u.getString("email")).put(u.getString("cp")).put(u.getString("poblacion")).put(u.getString("provincia"));
        }
        int served = 0;
        for (Object[] l : o.lines) if (stock(products.get((String) l[0]), null) >= (Integer) l[1]) served++;
        JSONArray fps = new JSONArray(), allowed = u.getJSONArray("fps");
        for (int i = 0; i < allowed.length(); i++) {
            JSONArray a = row(table("fpagos"), 0, allowed.getString(i));
            fps.put(new JSONObject().put("FP", a.getString(0)).put("TITULO", a.getString(1)));
        }
        boolean financed = fp != null && fp.optDouble(2) > 0;
        return new JSONObject().put("ORDER", o.num).put("COD_FAC", "").put("TRACKING", "")
                .put("TRS_DENO", t == null ? "" : t.getString(2)).put("SERVIR_P", f.optInt("servir_p"))
                .put("FECHA_P", o.date.toString()).put("FECHA_P_D", o.date.format(DMY)).put("FECHA_S", f.getString("fecha_s"))
                .put("COD_TRS", f.getString("cod_trs")).put("SERVICIO", f.getString("servicio"))
                .put("NOMBRE_SERVICIO", t == null ? "" : t.getString(3)).put("NOTA_CLIENTE", f.getString("nota_cliente"))
                .put("ENV_CCL", f.optInt("env_ccl")).put("PORTES", local ? "Recoge el cliente" : trs == 0 ? "Pagados" : "Debidos")
                .put("OBS_TRS", f.getString("obs_trs")).put("LOCAL", f.optInt("local")).put("COD_PED_O", f.getString("cod_ped_o"))
                .put("COD_ALM", f.getString("cod_alm")).put("EN_TIENDA", 0).put("DELEGACION", f.getString("delegacion"))
                .put("FP", f.getString("fp")).put("FPAGO", fp == null ? "" : fp.getString(1))
                .put("ESTADO", confirmed ? "Confirmado" : "Pendiente de confirmar").put("NETO", neto).put("GASTOS", gastos)
                .put("COSTE_TRS", trs).put("IMPUESTOS", impuestos).put("TOTAL", r2(neto + gastos + trs + impuestos))
                .put("DENOMINACION_DL", dl.getString(1)).put("DOMICILIO_DL", dl.getString(2)).put("TELEFONO_DL", dl.getString(3))
                .put("EMAIL_DL", dl.getString(4)).put("CP_DL", dl.getString(5)).put("POBLACION_DL", dl.getString(6))
                .put("PROVINCIA_DL", dl.getString(7)).put("AUT_C", f.getString("aut_c")).put("AUT_F", financed ? "" : "SF")
                .put("GS_AUTO_COMERCIAL", confirmed ? "Confirmado" : "Sin confirmar")
                .put("GS_AUTO_FINANCIERA", financed ? "Pendiente de autorización" : "Autorizado")
                .put("GS_ESTADO_ASIGNACION", served == o.lines.size() ? "Asignado" : served > 0 ? "Asignado parcialmente" : "Sin asignar")
                .put("FPAGOS", fps);
    }

    /** Todos los pedidos del cliente, el más reciente primero, o sólo el pedido pedido. */
    JSONObject orderList(Client c, String num) throws JSONException {
        JSONArray a = new JSONArray();
        if (!num.isEmpty()) {
            a.put(orderJson(order(c, num, true)));
        } else {
            List<Order> l = new ArrayList<Order>(orders.values());
            Collections.reverse(l);
            for (Order o : l) if (o.client == c) a.put(orderJson(o));
        }
        return new JSONObject().put("Orders", a);
    }

    JSONObject deliveryCost(Order o) throws JSONException {
        JSONArray a = new JSONArray();
        double neto = neto(o);
        for (JSONArray t : table("transports")) {
            a.put(new JSONObject().put("COD_TRS", t.getString(0)).put("COD_SERVICIO", t.getString(1))
                    .put("TRANSPORTISTA", t.getString(2)).put("SERVICIO", t.getString(3)).put("PRECIO", cost(t, neto)));
        }
        return new JSONObject().put("Transports", a);
    }

    JSONObject updateOrder(Order o, JSONObject p) throws JSONException {
        String fp = p.optString("fp"), dl = p.optString("delegacion"), trs = p.optString("cod_trs"), alm = p.optString("cod_alm");
        String bad = null;
        if (!fp.isEmpty() && !o.client.user.getJSONArray("fps").toString().contains("\"" + fp + "\"")) bad = "Forma de pago no permitida";
        if (!dl.isEmpty() && row(o.client.delegations, 0, dl) == null) bad = "Delegación desconocida";
        if (!trs.isEmpty() && transport(trs, p.optString("servicio")) == null) bad = "Transporte desconocido";
        if (!alm.isEmpty() && !alm.equals("01") && !alm.equals("04")) bad = "Almacén desconocido";
        if (bad != null) return result(0, bad);
        for (String key : EDIT) if (p.has(key)) o.fields.put(key, p.get(key));
        return result(1, "Pedido " + o.num + " guardado");
    }

    JSONObject confirm(Order o) throws JSONException {
        if (o.fields.getString("fp").isEmpty()) return result(0, "Elija una forma de pago");
        if (o.fields.optInt("local") == 0 && o.fields.optInt("env_ccl") == 1 && o.fields.getString("delegacion").isEmpty()) {
            return result(0, "Elija la dirección de envío");
        }
        o.fields.put("aut_c", "SP");
        return result(1, "Pedido " + o.num + " confirmado");
    }

    JSONObject unconfirm(Order o) throws JSONException {
        o.fields.put("aut_c", "");
        return result(1, "Pedido " + o.num + " desconfirmado");
    }

    JSONObject deleteOrder(Order o) throws JSONException {
        orders.remove(o.num);
        return result(1, "Pedido " + o.num + " eliminado");
    }

    // ---------------------------------------------------------------- delegaciones, poblaciones, tiendas, avisos

    JSONObject delegations(Client c) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONArray d : c.delegations) {
            a.put(new JSONObject().put("CODIGO", d.getString(0)).put("DENOMINACION", d.getString(1)).put("DOMICILIO", d.getString(2))
                    .put("TELEFONO", d.getString(3)).put("EMAIL", d.getString(4)).put("CP", d.getString(5))
                    .put("POBLACION", d.getString(6)).put("PROVINCIA", d.getString(7)));
        }
        return new JSONObject().put("Delegations", a);
    }

    JSONObject cities(String cp) throws JSONException {
        JSONArray c = data.getJSONObject("cities").optJSONArray(cp), towns = new JSONArray();
        for (int i = 0; c != null && i < c.getJSONArray(1).length(); i++) {
            towns.put(new JSONObject().put("poblacion", c.getJSONArray(1).getString(i)));
        }
        return new JSONObject().put("provincia", c == null ? "" : c.getString(0)).put("poblaciones", towns);
    }

    JSONObject addDelegation(Client c, JSONObject p) throws JSONException {
        String[] v = new String[6];
        String[] keys = {"denominacion", "domicilio", "telefono", "email", "cp", "poblacion"};
        for (int i = 0; i < 6; i++) {
            v[i] = p.optString(keys[i]).trim();
            if (v[i].isEmpty()) return result(2, "Rellene todos los campos");
        }
        JSONArray city = data.getJSONObject("cities").optJSONArray(v[4]);
        if (city == null || !city.getJSONArray(1).toString().contains("\"" + v[5] + "\"") || !v[3].contains("@")) {
            return result(0, "Código postal, población o correo no válidos");
        }
        String code = String.format("%03d", c.delegations.size() + 1);
        c.delegations.add(new JSONArray().put(code).put(v[0]).put(v[1]).put(v[2]).put(v[3]).put(v[4]).put(v[5]).put(city.getString(0)));
        return result(1, "Dirección añadida").put("data", code);
    }

    /** Tiendas abiertas ahora (hora de Madrid): horario de lunes a viernes y de sábado, "HH:mm-HH:mm" separados por espacios. */
    JSONObject openShop() throws JSONException {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Europe/Madrid"));
        JSONArray open = new JSONArray();
        for (JSONArray s : table("shops")) {
            String hours = now.getDayOfWeek() == DayOfWeek.SUNDAY ? "" : s.getString(now.getDayOfWeek() == DayOfWeek.SATURDAY ? 2 : 1);
            int isOpen = 0;
            for (String range : hours.trim().isEmpty() ? new String[0] : hours.trim().split(" ")) {
                String[] r = range.split("-");
                LocalTime t = now.toLocalTime();
                if (!t.isBefore(LocalTime.parse(r[0])) && t.isBefore(LocalTime.parse(r[1]))) isOpen = 1;
            }
            open.put(isOpen);
        }
        return new JSONObject().put("open", open);
    }

    JSONObject report(Client c, String m, JSONObject p) throws JSONException {
        if (p.optString("nombre").trim().isEmpty() || !p.optString("correo").contains("@") || p.optString("motivo").trim().isEmpty()) {
            return result(0, "Faltan el nombre, un correo válido o el motivo");
        }
        mail(c, m, p.toString());
        return result(1, "Enviado");
    }

    void mail(Client c, String subject, String body) throws JSONException {
        outbox.add(new JSONObject().put("ccl", c.ccl()).put("subject", subject).put("body", body));
    }

    static JSONObject result(int r, String msg) throws JSONException {
        return new JSONObject().put("result", r).put("msg", msg);
    }
}
