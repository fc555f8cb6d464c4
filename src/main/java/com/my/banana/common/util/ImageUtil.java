package com.my.banana.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.my.banana.bl.bizinterface.model.ImagePiece;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid covers: cutting a picture into a grid, numbering its cells and writing corner titles. Sizes
 * are in dp as the picture looks when shown across the screen's width.
 */
public class ImageUtil {

    /** Cuts the bitmap into xPiece columns by yPiece rows, row by row from the top left. */
    public static List<ImagePiece> splitBitmap(Bitmap bitmap, int xPiece, int yPiece) {
        List<ImagePiece> pieces = new ArrayList<>();
        int width = bitmap.getWidth() / xPiece;
        int height = bitmap.getHeight() / yPiece;
        for (int row = 0; row < yPiece; row++) {
            for (int col = 0; col < xPiece; col++) {
                ImagePiece piece = new ImagePiece();
                piece.index = row * xPiece + col;
                piece.bitmap = Bitmap.createBitmap(bitmap, col * width, row * height, width, height);
                pieces.add(piece);
            }
        }
        return pieces;
    }

    public static Bitmap drawLeftLabel(Context context, Bitmap bitmap, String text, int size, int color, int paddingLeft, int paddingTop) {
        return drawLabel(context, bitmap, text, size, color, paddingLeft, paddingTop, Paint.Align.LEFT);
    }

    public static Bitmap drawRightLabel(Context context, Bitmap bitmap, String text, int size, int color, int paddingRight, int paddingTop) {
        return drawLabel(context, bitmap, text, size, color, paddingRight, paddingTop, Paint.Align.RIGHT);
    }

    /** Numbers the cells of a 3 x 1 grid. */
    public static Bitmap drawSequenceA(Context context, Bitmap bitmap, boolean forward, int size, int color) {
        return drawSequence(context, bitmap, forward, size, color, 1);
    }

    /** Numbers the cells of a 3 x 2 grid. */
    public static Bitmap drawSequenceB(Context context, Bitmap bitmap, boolean forward, int size, int color) {
        return drawSequence(context, bitmap, forward, size, color, 2);
    }

    /** Numbers the cells of a 3 x 3 grid. */
    public static Bitmap drawSequenceC(Context context, Bitmap bitmap, boolean forward, int size, int color) {
        return drawSequence(context, bitmap, forward, size, color, 3);
    }

    /** Writes 1..n (or n..1 when not forward) in the middle of each cell, row by row. */
    private static Bitmap drawSequence(Context context, Bitmap bitmap, boolean forward, int size, int color, int rows) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        float scale = scale(context, result);
        Paint paint = paint(size * scale, color, Paint.Align.CENTER);
        float cellWidth = result.getWidth() / 3f;
        float cellHeight = result.getHeight() / (float) rows;
        int count = 3 * rows;
        for (int i = 0; i < count; i++) {
            float x = (i % 3 + 0.5f) * cellWidth;
            float y = (i / 3 + 0.5f) * cellHeight - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(String.valueOf(forward ? i + 1 : count - i), x, y, paint);
        }
        return result;
    }

    private static Bitmap drawLabel(Context context, Bitmap bitmap, String text, int size, int color, int paddingX, int paddingTop, Paint.Align align) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        float scale = scale(context, result);
        Paint paint = paint(size * scale, color, align);
        float x = align == Paint.Align.LEFT ? paddingX * scale : result.getWidth() - paddingX * scale;
        new Canvas(result).drawText(text, x, paddingTop * scale - paint.ascent(), paint);
        return result;
    }

    /** Pixels of the bitmap per dp of the screen when the bitmap fills the screen's width. */
    private static float scale(Context context, Bitmap bitmap) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density * bitmap.getWidth() / metrics.widthPixels;
    }

    private static Paint paint(float textSize, int color, Paint.Align align) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setTextAlign(align);
        return paint;
    }
}
