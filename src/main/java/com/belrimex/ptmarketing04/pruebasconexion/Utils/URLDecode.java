package com.belrimex.ptmarketing04.pruebasconexion.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

/**
 * Acumula los parámetros de una petición al servicio web y los codifica.
 * <p>
 * Todas las peticiones llevan sus parámetros como UN objeto JSON, codificado en Base64 URL-safe
 * (UTF-8, sin relleno '=') y enviado como único valor de consulta {@code token}:
 * {@code <url>/<metodo>?token=<b64>}.
 * <ul>
 * <li>{@link #putParam} añade un parámetro al acumulador estático.</li>
 * <li>{@link #getObjectParam(boolean)} devuelve los parámetros acumulados como texto JSON
 * ({@code "{}"} si no hay ninguno); con {@code true} vacía además el acumulador.</li>
 * <li>{@link #addParam(String)} vuelve a añadir al acumulador un texto JSON de ese tipo.</li>
 * <li>{@link #getDecodeUrl()} devuelve {@code "?token=<b64>"} con lo acumulado y lo vacía.</li>
 * </ul>
 */
public class URLDecode {

    private static JSONObject params = new JSONObject();

    public static synchronized void putParam(String name, String value) {
        try {
            params.put(name, value == null ? "" : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void putParam(String name, int value) {
        try {
            params.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static synchronized String getObjectParam(boolean reset) {
        String json = params.toString();
        if (reset) {
            params = new JSONObject();
        }
        return json;
    }

    public static synchronized void addParam(String json) {
        merge(params, json);
    }

    public static synchronized String getDecodeUrl() {
        String url = "?token=" + encode(params);
        params = new JSONObject();
        return url;
    }

    /**
     * Copia en {@code target} las claves del texto JSON {@code json}; ignora un texto vacío o no JSON.
     */
    static void merge(JSONObject target, String json) {
        if (json == null || json.trim().isEmpty()) {
            return;
        }
        try {
            JSONObject source = new JSONObject(json);
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                target.put(key, source.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parámetros JSON → Base64 URL-safe sin relleno (el valor de {@code token}).
     */
    public static String encode(JSONObject json) {
        try {
            return android.util.Base64.encodeToString(json.toString().getBytes("UTF-8"),
                    android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
