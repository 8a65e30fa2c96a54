/*
 * Renders a barcode. ZXing encodes the contents into a grid of on and off modules, and the grid is
 * copied pixel by pixel into an ARGB bitmap sized from the grid.
 */
package com.melrotec.loyaltyapp.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws barcodes as bitmaps.
 */
public class GBarcodeUtils {

    /**
     * The contents encoded in the given format, black on white, at the given size in pixels.
     */
    public static Bitmap encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // Throws WriterException when the contents cannot be encoded in the chosen format.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        // One int per pixel, row after row, so pixel (x, y) sits at y * width + x; in a 300-wide
        // grid, row 2 starts at 600.
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the array holds its rows with no padding.
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}
