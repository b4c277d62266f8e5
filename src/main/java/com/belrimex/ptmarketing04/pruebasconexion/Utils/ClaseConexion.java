package com.belrimex.ptmarketing04.pruebasconexion.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Conexión con el servicio web: una petición GET cuya respuesta es un objeto JSON.
 */
public class ClaseConexion {

    private static final int TIMEOUT = 15000;

    /**
     * Hace un GET a la URL y devuelve su respuesta como objeto JSON.
     * @param url URL completa de la petición
     * @return la respuesta, o null si la petición falla, no responde 200 o no devuelve un objeto JSON
     */
    public JSONObject sendRequest(String url) throws JSONException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Accept", "application/json");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException | RuntimeException e) {
            Log.e("ClaseConexion", url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Indica si hay una red activa y conectada.
     */
    public static boolean compruebaConexion(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
