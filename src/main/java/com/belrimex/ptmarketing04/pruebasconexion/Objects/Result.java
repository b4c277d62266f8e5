package com.belrimex.ptmarketing04.pruebasconexion.Objects;

import com.belrimex.ptmarketing04.pruebasconexion.Utils.BarcodeFormat;

/**
 * Resultado de una lectura del escáner: el texto del código y su formato.
 */
public class Result {
    /**
     * Texto leído
     */
    private String contents;
    /**
     * Formato del código
     */
    private BarcodeFormat barcodeFormat;

    public Result(String contents, BarcodeFormat barcodeFormat) {
        this.contents = contents;
        this.barcodeFormat = barcodeFormat;
    }

    /**
     * Texto leído
     * @return contents
     */
    public String getContents() {
        return contents;
    }

    /**
     * Formato del código
     * @return barcodeFormat
     */
    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }
}
