/*
 * A TextView that re-measures its stored full text each time it is measured and chooses what to
 * show. It lays the text out with a StaticLayout at the content width. If the text needs more than
 * maxLineCount lines and changed is false, it cuts the last kept line and ends it with "...".
 * Otherwise it shows the full text. It reports the chosen case to the listener and sets the height
 * to the sum of the shown lines' bounds plus vertical padding.
 */
package com.my.banana.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ExpandTextView extends AppCompatTextView {

    /**
     * Full source string; the displayed text may be a truncated copy, so onMeasure always works
     * from this field.
     */
    String text = "";
    /**
     * When true, text longer than maxLineCount is shown in full instead of being truncated.
     */
    boolean changed;
    ExpandStateListener listener;

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMaxLineCount() {
        return maxLineCount;
    }

    /**
     * Lines kept when truncating; setMaxLineCount does not request layout, so a new value applies
     * at the next measure pass.
     */
    protected int maxLineCount = 1;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Built from the full text with padding removed from the width, so its line breaks match
        // what the view can display.
        StaticLayout myStaticLayout =
                new StaticLayout(text, getPaint(), getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                        Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
        int lineCount = myStaticLayout.getLineCount();
        int line;
        if (lineCount > maxLineCount) {
            if (changed) {
                line = lineCount;
                setText(text);
                if (listener != null) {
                    listener.onFullTextShown();
                }
            } else {
                line = maxLineCount;
                // Width of the ellipsis, used to decide how many trailing characters of the last
                // kept line to drop.
                float measureDots = getPaint().measureText("...");

                // Character offsets in text of the last kept line (index maxLineCount - 1).
                int lineStart = myStaticLayout.getLineStart(line - 1);
                int lineEnd = myStaticLayout.getLineEnd(line - 1);
                String substring = text.substring(lineStart, lineEnd);
                int ns = substring.length() - 1;
                // Walk back from the line end until the cut-off tail is at least as wide as "..."
                for (; ns >= 0; ns--) {
                    String newStr = substring.substring(ns, substring.length());
                    float measureText = getPaint().measureText(newStr);
                    if (measureText >= measureDots) {
                        break;
                    }
                }
                // If even the whole line is narrower than "...", the loop ends at -1; clamping to
                // 0 replaces the line with just "...".
                if (ns < 0) {
                    ns = 0;
                }

                // Example: last line "abcdef" whose tail "ef" first reaches the dots' width at ns
                // = 4 gives "abcd...", appended after all text before lineStart.
                substring = substring.substring(0, ns) + "...";
                setText(text.substring(0, lineStart) + substring);
                if (listener != null) {
                    listener.onTextTruncated();
                }
            }
        } else {
            line = lineCount;
            setText(text);
            if (listener != null) {
                listener.onNotTruncated();
            }

        }
        // Line heights come from the full-text layout, but only for the shown lines; e.g. 2 lines
        // of 40px plus padding 8 and 8 gives 96.
        int height = 0;
        for (int i = 0; i < line; i++) {
            Rect bounds = new Rect();
            myStaticLayout.getLineBounds(i, bounds);
            height += bounds.height();
        }
        height += getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(getMeasuredWidth(), height);
    }

    /**
     * Requests layout so onMeasure runs again and switches between truncated and full text.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
        requestLayout();
    }

    public void setMaxLineCount(int maxLineCount) {
        this.maxLineCount = maxLineCount;
    }

    /**
     * Stores the state onMeasure reads; the full text is set here and onMeasure then decides what
     * is really displayed.
     */
    public void setTextWithListener(String text, boolean changed, ExpandStateListener listener) {
        this.text = text;
        this.changed = changed;
        this.listener = listener;
        setText(text);
    }

    /**
     * Called from onMeasure, so one may fire on each measure pass.
     */
    public interface ExpandStateListener {
        public void onNotTruncated();//文字未超过最大行数
        public void onTextTruncated();//文本被截断(部分显示)
        public void onFullTextShown();//全文展示
    }
}
