package com.belrimex.ptmarketing04.pruebasconexion.Utils;

/**
 * Formato del código leído por el escáner. Uno por cada formato de ZXing, con su nombre sin "_"
 * (QR_CODE → QRCODE, EAN_13 → EAN13...).
 */
public enum BarcodeFormat {
    AZTEC, CODABAR, CODE39, CODE93, CODE128, DATAMATRIX, EAN8, EAN13, ITF, MAXICODE, PDF417, QRCODE,
    RSS14, RSSEXPANDED, UPCA, UPCE, UPCEANEXTENSION
}
