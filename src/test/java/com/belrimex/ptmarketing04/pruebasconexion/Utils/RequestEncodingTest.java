/*
 * Checks how requests are built and sent: URLDecode gathers params into one JSON object, GetUris
 * adds the GlobalParams user code and token and encodes the object as a URL-safe Base64 token, and
 * ClaseConexion fetches a URL and parses its body as JSON. setUp sets a known user and drains any
 * params left behind; tearDown clears the user. decode() reverses a token the way the test expects
 * the server to. A loopback HttpServer serves JSON, HTML and a 404 to check sendRequest's parsed
 * and null results.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Utils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Codificación de las peticiones (URLDecode, GetUris) y la petición HTTP de ClaseConexion.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestEncodingTest {

    @Before
    public void setUp() {
        GlobalParams.COD_USER = "C001";
        GlobalParams.TOKEN_USER = "tk";
        // URLDecode keeps its params across static calls, so this read empties whatever an earlier
        // test left.
        URLDecode.getObjectParam(true);
    }

    @After
    public void tearDown() {
        GlobalParams.COD_USER = "";
        GlobalParams.TOKEN_USER = "";
    }

    /** Valor de token → objeto JSON, como lo decodifica el servidor. */
    private static JSONObject decode(String token) throws Exception {
        // The URL-safe decoder also accepts tokens without "=" padding.
        return new JSONObject(new String(java.util.Base64.getUrlDecoder().decode(token), "UTF-8"));
    }

    private static JSONObject decodeQuery(String query) throws Exception {
        // A query is "?token=" followed only by the token; anything else fails with the query as
        // its message.
        assertTrue(query, query.startsWith("?token="));
        return decode(query.substring("?token=".length()));
    }

    @Test
    public void urlDecodeAccumulatesAndEncodesOnce() throws Exception {
        URLDecode.putParam("code", "R-1 ñ");
        URLDecode.putParam("und", 3);
        String params = URLDecode.getObjectParam(true);
        // After getObjectParam(true) hands the params back, nothing is left collected.
        assertEquals("{}", URLDecode.getObjectParam(false));

        // addParam takes the JSON text from getObjectParam, and getDecodeUrl encodes it once into
        // the query.
        URLDecode.addParam(params);
        String query = URLDecode.getDecodeUrl();
        assertFalse("sin relleno", query.endsWith("="));
        JSONObject json = decodeQuery(query);
        assertEquals("R-1 ñ", json.getString("code"));
        assertEquals(3, json.getInt("und"));
        // Building the query leaves nothing collected for the next request.
        assertEquals("{}", URLDecode.getObjectParam(true));
    }

    @Test
    public void queryFormCarriesUserAndOwnParams() throws Exception {
        // Query-form builders add ccl and token from GlobalParams to their own params; the true
        // argument becomes view 1.
        JSONObject json = decodeQuery(GetUris.getProductDetails("R1", true));
        assertEquals("C001", json.getString("ccl"));
        assertEquals("tk", json.getString("token"));
        assertEquals("R1", json.getString("code"));
        assertEquals(1, json.getInt("view"));

        // initConection uses the ccl it is given ("C9"), not the one in GlobalParams ("C001").
        json = decodeQuery(GetUris.initConection("a@b.es", "secret", "C9", "1.0", 7));
        assertEquals("C9", json.getString("ccl"));
        assertEquals("secret", json.getString("pass"));
        assertEquals(7, json.getInt("version"));
    }

    @Test
    public void bareFormMergesFilters() throws Exception {
        URLDecode.putParam("filterManufacturer", "M2");
        URLDecode.putParam("filterStock", 1);
        // Bare form: the token comes back without "?token=", and the filter JSON passed last is
        // merged into the same object.
        String token = GetUris.getProductOffert("F1", "S1", "", "8", URLDecode.getObjectParam(true));
        assertFalse(token.startsWith("?"));
        JSONObject json = decode(token);
        assertEquals("C001", json.getString("ccl"));
        assertEquals("F1", json.getString("familia"));
        assertEquals("8", json.getString("limit"));
        assertEquals("M2", json.getString("filterManufacturer"));
        assertEquals(1, json.getInt("filterStock"));

        // An empty filter string still yields a decodable token that carries the key.
        assertEquals("abc", decode(GetUris.getSearchKey("abc", "")).getString("key"));
    }

    @Test
    public void cartItemsIsWholeUrlWithGivenUser() throws Exception {
        String url = GetUris.getCartItems("C7", "t7");
        // getCartItems returns a whole URL built from the user and token it is given, not from
        // GlobalParams.
        String prefix = "https://gestion.store.example/webservice/wsdl.server.mobile.php/getCart";
        assertTrue(url, url.startsWith(prefix));
        JSONObject json = decodeQuery(url.substring(prefix.length()));
        assertEquals("C7", json.getString("ccl"));
        assertEquals("t7", json.getString("token"));
    }

    @Test
    public void sendRequestParsesJsonAndReturnsNullOtherwise() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the system pick a free port, read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // Paths ending in "json" get a JSON body and all others HTML; "missing" also gets
                // a 404.
                byte[] body = (path.endsWith("json") ? "{\"result\":1}" : "<html>").getBytes("UTF-8");
                exchange.sendResponseHeaders(path.endsWith("missing") ? 404 : 200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            String base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/";
            ClaseConexion conexion = new ClaseConexion();
            assertEquals(1, conexion.sendRequest(base + "json").getInt("result"));
            // A 200 with a non-JSON body gives null, and so does a 404.
            assertNull(conexion.sendRequest(base + "html"));
            assertNull(conexion.sendRequest(base + "missing"));
        } finally {
            // stop(0) closes the server at once, even when an assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void base64DecodeGivesUtf8Text() throws Exception {
        String encoded = java.util.Base64.getEncoder().encodeToString("<b>Café</b>".getBytes("UTF-8"));
        // The standard alphabet is used here, and the text comes back decoded as UTF-8, so the
        // accented character survives.
        assertEquals("<b>Café</b>", Base64.Base64Decode(encoded));
    }
}
