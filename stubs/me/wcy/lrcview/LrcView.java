// Stand-in for LrcView (me.wcy.lrcview): parses [mm:ss.xx] lyric lines, draws them around the current one, reports taps.
package me.wcy.lrcview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcView extends View {
    private static final Pattern TIME = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,3}))?]");
    private final List<Long> times = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current;
    private OnPlayClickListener onPlayClickListener;

    public interface OnPlayClickListener {
        boolean onPlayClick(long time);
    }

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        onPlayClickListener = listener;
    }

    /**
     * Parses on the calling thread, while the library loads the file off the main thread.
     */
    public void loadLrc(File file) {
        times.clear();
        texts.clear();
        current = 0;
        List<long[]> order = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = TIME.matcher(line);
                int end = 0;
                List<Long> lineTimes = new ArrayList<>();
                while (m.find() && m.start() == end) {
                    String fraction = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 3);
                    lineTimes.add(Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000 + Long.parseLong(fraction));
                    end = m.end();
                }
                for (long t : lineTimes) {
                    order.add(new long[]{t, lines.size()});
                    lines.add(line.substring(end).trim());
                }
            }
        } catch (IOException ignored) {
        }
        Collections.sort(order, (a, b) -> Long.compare(a[0], b[0]));
        for (long[] entry : order) {
            times.add(entry[0]);
            texts.add(lines.get((int) entry[1]));
        }
        invalidate();
    }

    /** Makes the last line that starts at or before time the current one. */
    public void updateTime(long time) {
        int line = 0;
        for (int i = 0; i < times.size(); i++) {
            if (times.get(i) <= time) line = i;
        }
        if (line != current) {
            current = line;
            invalidate();
        }
    }

    /**
     * With no lines nothing is drawn, where the library shows its empty-lyrics label; the current
     * line also jumps into place here instead of scrolling smoothly.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lineHeight = paint.getTextSize() * 2;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < texts.size(); i++) {
            float y = centerY + (i - current) * lineHeight;
            if (y < 0 || y > getHeight() + lineHeight) continue;
            paint.setColor(i == current ? Color.BLACK : Color.GRAY);
            canvas.drawText(texts.get(i), getWidth() / 2f, y, paint);
        }
    }

    /**
     * A tap picks the line under the finger and asks the listener at once; in the library the
     * listener is asked only from the play button shown while the lyrics are dragged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) return !times.isEmpty();
        if (event.getAction() == MotionEvent.ACTION_UP && !times.isEmpty()) {
            float lineHeight = paint.getTextSize() * 2;
            int line = Math.round(current + (event.getY() - getHeight() / 2f) / lineHeight);
            line = Math.max(0, Math.min(times.size() - 1, line));
            if (onPlayClickListener != null && onPlayClickListener.onPlayClick(times.get(line))) {
                current = line;
                invalidate();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
