/*
 * Draws a saturation/value plate for the current hue. A horizontal gradient from white to the
 * full-strength hue color is multiplied by a vertical gradient from white to black. The top-left
 * corner is white, the top-right is the pure hue and the bottom edge is black. setHue changes only
 * the hue and invalidates, so onDraw rebuilds the horizontal gradient.
 */
package com.my.banana.ui.view.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class ColorPlateView extends View {

    private Paint paint;

    /**
     * Saturation and value stay at 1, so HSVToColor gives the brightest, fully saturated color for
     * hsv[0].
     */
    private final float[] hsv = new float[]{1f, 1f, 1f};

    private LinearGradient verticalGradient;

    public ColorPlateView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPlateView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // The view is put on a software layer, so the composed shader below is drawn in software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Created once, on first draw; the vertical gradient keeps the height measured at that
        // moment.
        if (paint == null) {
            paint = new Paint();
            verticalGradient = new LinearGradient(0f, 0f, 0f, getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }

        final int rgb = Color.HSVToColor(hsv);

        // Rebuilt on every draw because the hue can change between draws.
        final LinearGradient horizontalGradient = new LinearGradient(0f, 0f, getMeasuredWidth(), 0f, Color.WHITE, rgb, Shader.TileMode.CLAMP);
        // MULTIPLY takes the product per channel, e.g. mid-height gray (about 0.5) times red (1,
        // 0, 0) gives dark red.
        final ComposeShader gradient = new ComposeShader(verticalGradient, horizontalGradient, PorterDuff.Mode.MULTIPLY);

        paint.setShader(gradient);

        canvas.drawRect(0f, 0f, getMeasuredWidth(), getMeasuredHeight(), paint);
    }

    /**
     * Set color plate hue.
     *
     * @param hue Hue to be set to
     */
    public void setHue(final float hue) {
        hsv[0] = hue;
        invalidate();
    }

}
