package com.belrimex.ptmarketing04.pruebasconexion.Objects;

/**
 * Banner de la pantalla de inicio: imagen y enlace.
 */
public class Banner {
    /**
     * Servidor de las imágenes con ruta relativa
     */
    private static final String IMG_HOST = "http://img.store.example";

    /**
     * Imagen del banner (URL absoluta o ruta relativa)
     */
    private String img;
    /**
     * Enlace del banner
     */
    private String url;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * URL absoluta de la imagen: la ruta relativa se completa con el servidor de imágenes.
     * @return img absoluta
     */
    public String getFinalImg() {
        if (img == null || img.startsWith("http://") || img.startsWith("https://")) {
            return img;
        }
        return IMG_HOST + (img.startsWith("/") ? "" : "/") + img;
    }
}
