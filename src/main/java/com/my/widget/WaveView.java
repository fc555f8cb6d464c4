package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The live level of a recording: each sample added is drawn as a bar as tall as its amplitude,
 * newest on the right, the older ones scrolling off to the left.
 */
public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final short[] samples = new short[150];
    private int next;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF3A9FFB);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void addData(short sample) {
        samples[next] = sample;
        next = (next + 1) % samples.length;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) samples.length;
        float mid = getHeight() / 2f;
        for (int i = 0; i < samples.length; i++) {
            float amp = Math.max(1, Math.abs(samples[(next + i) % samples.length]) / 32768f * mid);
            float x = step * i + step / 2;
            canvas.drawLine(x, mid - amp, x, mid + amp, paint);
        }
    }
}
