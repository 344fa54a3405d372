// Stand-in for the obfuscated yoojia QR-code library (com.github.yoojia.qrcode.*), which is not
// served: a QR-code image maker that hands the encoding to zxing core. Built with
// new e.a_2().c(width).d(height).a(margin).b(backgroundColor).a(logo).a(), then a(text) draws the
// code in black on the background, with the logo (if any) in the middle.
package com.github.yoojia.qrcode.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class e {

    private final int width;
    private final int height;
    private final int margin;
    private final int backgroundColor;
    private final Bitmap logo;

    private e(a_2 builder) {
        this.width = builder.width;
        this.height = builder.height;
        this.margin = builder.margin;
        this.backgroundColor = builder.backgroundColor;
        this.logo = builder.logo;
    }

    /** The QR code of text; IllegalArgumentException when text can't be encoded at this size. */
    public Bitmap a(String text) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, margin);
        // A logo hides part of the code, so the highest error correction keeps it readable.
        hints.put(EncodeHintType.ERROR_CORRECTION, logo != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException ex) {
            throw new IllegalArgumentException(ex);
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : backgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        if (logo != null) {
            int size = Math.min(w, h) / 5;
            int left = (w - size) / 2;
            int top = (h - size) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
        }
        return bitmap;
    }

    public static class a_2 {
        private int width = 256;
        private int height = 256;
        private int margin = 1;
        private int backgroundColor = Color.WHITE;
        private Bitmap logo;

        /** Width in pixels. */
        public a_2 c(int width) {
            this.width = width;
            return this;
        }

        /** Height in pixels. */
        public a_2 d(int height) {
            this.height = height;
            return this;
        }

        /** Quiet zone around the code, in modules. */
        public a_2 a(int margin) {
            this.margin = margin;
            return this;
        }

        /** Background colour (0 = transparent). */
        public a_2 b(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public a_2 a(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public e a() {
            return new e(this);
        }
    }
}
