package com.my.banana.common.util;

import android.app.Activity;
import android.content.Context;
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

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * QR code images (ZXing), with a logo in the middle; the high error correction keeps them
 * readable under it.
 */
public class QrCodeUtil {

    /**
     * The QR code of content with a quiet zone of margin modules, each module drawn as
     * moduleWidth x moduleHeight pixels in color on white.
     */
    public static Bitmap createQrCode(Activity activity, Bitmap logo, String content, int margin, int color, int moduleWidth, int moduleHeight) {
        try {
            return draw(encode(content, margin, 0, 0), color, moduleWidth, moduleHeight, logo);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the QR code of content, width x height pixels in the named colour (as Color.parseColor
     * reads it, e.g. "black"), as PNG to filePath; true when written.
     */
    public static boolean generate(Context context, String colorName, String content, int width, int height, Bitmap logo, String filePath) {
        try (OutputStream out = new FileOutputStream(filePath)) {
            Bitmap bitmap = draw(encode(content, 1, width, height), Color.parseColor(colorName), 1, 1, logo);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static BitMatrix encode(String content, int margin, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, margin);
        return new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
    }

    /** The matrix scaled by scaleX x scaleY, with the logo over the middle fifth. */
    private static Bitmap draw(BitMatrix matrix, int color, int scaleX, int scaleY, Bitmap logo) {
        int width = matrix.getWidth() * scaleX;
        int height = matrix.getHeight() * scaleY;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x / scaleX, y / scaleY) ? color : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        if (logo != null) {
            int logoWidth = width / 5;
            int logoHeight = height / 5;
            Rect target = new Rect((width - logoWidth) / 2, (height - logoHeight) / 2, (width + logoWidth) / 2, (height + logoHeight) / 2);
            new Canvas(bitmap).drawBitmap(logo, null, target, null);
        }
        return bitmap;
    }
}
