/*
 * Exercises the app's ClaseConexion and GetUris against StubServer, once per scheme, with one
 * user: log in through auth, keep the returned client code and API key in GlobalParams so cart
 * URLs can be built, then read, add to and empty the cart. setUp starts the server and resets its
 * state before each test. tearDown clears the GlobalParams user fields so no later test inherits
 * this session.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import com.belrimex.ptmarketing04.pruebasconexion.Utils.ClaseConexion;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GetUris;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/**
 * El stand-in del servicio web, alcanzado por sus nombres de host (stubs/hosts) con la ClaseConexion y
 * GetUris de la aplicación: login (auth) y carrito, por http y por https.
 */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

    /**
     * Shared path of every call; each request puts its scheme in front, so one loop pass goes over
     * http and the next over https.
     */
    private static final String WS = "://gestion.store.example/webservice/wsdl.server.mobile.php/";
    private final ClaseConexion conexion = new ClaseConexion();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    @After
    public void tearDown() {
        GlobalParams.COD_USER = "";
        GlobalParams.TOKEN_USER = "";
    }

    private JSONObject auth(String scheme, String email, String pass, String ccl, int version) throws Exception {
        return conexion.sendRequest(scheme + WS + "auth" + GetUris.initConection(email, pass, ccl, "1.0", version));
    }

    @Test
    public void loginYCarritoPorHttpYHttps() throws Exception {
        // Both passes share the server's cart state, which is why each pass empties the cart at
        // its end.
        for (String scheme : new String[]{"http", "https"}) {
            JSONObject login = auth(scheme, "compras@talleresruiz.example", "ruiz2024", "C1001", 1);
            assertEquals(1, login.getInt("result"));
            assertEquals("Talleres Ruiz S.L.", login.getString("US_NOMBRE"));
            GlobalParams.COD_USER = login.getString("US_COD_CLIENTE");
            GlobalParams.TOKEN_USER = login.getString("API_KEY");

            String cartUrl = GetUris.getCartItems(GlobalParams.COD_USER, GlobalParams.TOKEN_USER).replace("http:", scheme + ":");
            JSONObject cart = conexion.sendRequest(cartUrl);
            assertEquals(0, cart.getJSONArray("ITEMS").length());

            JSONObject add = conexion.sendRequest(scheme + WS + "setCartAdd" + GetUris.setCartAddLine("BP-1001", 2));
            assertEquals(1, add.getInt("return"));
            // Adding the same reference again keeps a single cart line whose units add up, 2 + 1 =
            // 3, as checked below.
            add = conexion.sendRequest(scheme + WS + "setCartAdd" + GetUris.setCartAddLine("BP-1001", 1));
            assertEquals(2, add.getInt("return"));

            cart = conexion.sendRequest(cartUrl);
            JSONArray items = cart.getJSONArray("ITEMS");
            assertEquals(1, items.length());
            assertEquals("BP-1001", items.getJSONObject(0).getString("CODE"));
            assertEquals(3, items.getJSONObject(0).getInt("UND"));
            // Oferta de 19,90 sin IVA por 3 unidades
            assertEquals(59.70, items.getJSONObject(0).getDouble("PRECIO"), 0.001);
            // Consistent with the 59.70 line plus 21% IVA: 59.70 × 1.21 = 72.237, which rounds to
            // 72.24.
            assertEquals(72.24, cart.getDouble("TOTAL"), 0.001);

            // Empties the cart so the next pass starts from zero items, as its first cart
            // assertion requires.
            conexion.sendRequest(scheme + WS + "setCartTrashLine" + GetUris.removeCart());
        }
    }
}
