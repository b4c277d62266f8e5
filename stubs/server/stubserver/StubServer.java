// Stand-in for the distributor's web service: HTTP (80) and HTTPS (443) listeners for every host name the app uses.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Servidor del stand-in: {@code /webservice/wsdl.server.mobile.php/<método>?token=<JSON en Base64>} lo atiende
 * {@link Store}; además sirve {@code /datos/map*.txt}, una imagen PNG para cualquier ruta de imagen y una página
 * para {@code /promociones/...}. Los nombres de host llegan aquí por
 * {@code -Djdk.net.hosts.file=stubs/hosts} y el certificado es {@code stubs/server.p12} (clave {@code stubpass}).
 * <p>
 * Arranque suelto, como root desde el directorio del proyecto:
 * {@code mvn -q -o test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt && java -cp target/test-classes:$(cat target/cp.txt) stubserver.StubServer}
 * (puertos con {@code -Dstub.http.port} y {@code -Dstub.https.port}; datos con {@code -Dstub.data}, certificado con {@code -Dstub.keystore}).
 */
public class StubServer {

    static final String WS = "/webservice/wsdl.server.mobile.php/";
    /** Los dos servidores de esta copia de la clase; la JVM guarda los que escuchan bajo {@link #SERVERS}. */
    static final String SERVERS = "stubserver.servers";
    private static Store store;
    private static HttpServer[] servers;
    private static byte[] png;
    /** Los métodos del servicio pedidos por HTTP sin cifrar desde el último {@link #reset()}. */
    public static final java.util.List<String> CLEARTEXT = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

    public static void main(String[] args) {
        start();
        System.out.println("Stand-in web service listening on ports " + Integer.getInteger("stub.http.port", 80) + " and "
                + Integer.getInteger("stub.https.port", 443));
    }

    /**
     * Arranca los dos servidores y devuelve el estado. Cada sandbox de Robolectric carga su propia copia de esta
     * clase, pero los puertos son de la JVM: si los tiene otra copia, los para y escucha esta, con su estado.
     */
    public static synchronized Store start() {
        Object running = System.getProperties().get(SERVERS);
        if (store != null && running == servers) {
            return store;
        }
        if (running != null) {
            for (HttpServer server : (HttpServer[]) running) {
                server.stop(0);
            }
        }
        try {
            final Store s = store != null ? store : new Store(Paths.get(System.getProperty("stub.data", "stubs/server/data.json")));
            HttpHandler handler = new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    serve(s, ex);
                }
            };
            InetAddress lo = InetAddress.getLoopbackAddress();
            int httpPort = Integer.getInteger("stub.http.port", 80), httpsPort = Integer.getInteger("stub.https.port", 443);
            HttpServer http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
            http.createContext("/", handler);
            https.createContext("/", handler);
            http.start();
            https.start();
            servers = new HttpServer[]{http, https};
            System.getProperties().put(SERVERS, servers);
            store = s;
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    /** El estado en memoria de esta copia de la clase (tras {@link #start()}). */
    public static Store store() {
        return store;
    }

    /** Vuelve a los datos del fichero (carritos, pedidos, favoritos... vacíos). */
    public static void reset() throws Exception {
        start().reset();
        CLEARTEXT.clear();
    }

    static SSLContext ssl() throws Exception {
        char[] pass = "stubpass".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore", "stubs/server.p12")))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void serve(Store s, HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase();
            String text = null;
            if (path.contains(WS)) {
                String method = path.substring(path.indexOf(WS) + WS.length()).split("/")[0];
                if (!(ex instanceof com.sun.net.httpserver.HttpsExchange)) CLEARTEXT.add(method);
                JSONObject res;
                try {
                    res = s.call(method, params(ex.getRequestURI().getRawQuery()));
                } catch (Store.Fail f) {
                    status = f.status;
                    res = Store.result(0, f.getMessage());
                }
                text = res.toString();
            } else if (path.startsWith("/datos/") && (text = s.map(path.substring(7))) != null) {
                type = "text/plain; charset=utf-8";
            } else if (lower.matches(".*\\.(png|jpe?g|gif)")) {
                // The JVM's URLConnection.getContent() would decode image/* with AWT; Android's hands back the stream.
                type = "application/octet-stream";
            } else if (path.startsWith("/promociones/")) {
                type = "text/html; charset=utf-8";
                text = "<html><body><h1>Promoción</h1><p>" + path.substring(13).replace(".html", "").replace('-', ' ')
                        + ": consulte los artículos en oferta en la aplicación.</p></body></html>";
            } else {
                status = 404;
                text = Store.result(0, "No encontrado: " + path).toString();
            }
            body = text == null ? png() : text.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = ("{\"result\":0,\"msg\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /**
     * Los parámetros de la petición: el valor de {@code token} es un objeto JSON en Base64 URL-safe, con o sin relleno.
     */
    static JSONObject params(String rawQuery) throws Exception {
        String value = "";
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith("token=")) value = pair.substring(6);
        }
        String b64 = URLDecoder.decode(value, "UTF-8").trim().replace("=", "");
        if (b64.isEmpty()) return new JSONObject();
        try {
            return new JSONObject(new String(java.util.Base64.getUrlDecoder().decode(b64), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new Store.Fail(400, "Petición mal formada");
        }
    }

    /** Imagen de relleno: PNG gris de 64x64 con borde. */
    static synchronized byte[] png() throws IOException {
        if (png == null) {
            int size = 64;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) {
                        int v = x < 2 || y < 2 || x >= size - 2 || y >= size - 2 ? 0x99 : 0xDD;
                        z.write(new byte[]{(byte) v, (byte) v, (byte) v});
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            png = out.toByteArray();
        }
        return png;
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
