package com.galrabex.kjtiger.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class QrHelper {
    private static final int SIZE = 512;

    /**
     * Null when the text cannot be encoded, which leaves the image view empty.
     */
    public static Bitmap createQrCode(String text) {
        try {
            return new BarcodeEncoder().encodeBitmap(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        } catch (WriterException e) {
            return null;
        }
    }
}
