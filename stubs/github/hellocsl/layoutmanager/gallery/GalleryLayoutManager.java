// Stand-in for GalleryLayoutManager (github.hellocsl.layoutmanager.gallery): a LinearLayoutManager that feeds the transformer and reports the centred item.
package github.hellocsl.layoutmanager.gallery;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GalleryLayoutManager extends LinearLayoutManager {
    private RecyclerView recyclerView;
    private ItemTransformer itemTransformer;
    private OnItemSelectedListener onItemSelectedListener;
    private int selected = RecyclerView.NO_POSITION;

    public interface ItemTransformer {
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }

    public GalleryLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    /**
     * Only sets the layout manager and the scroll listener; the library's attach also adds a snap
     * helper, so here scrolling can stop between items and the selection goes to the child nearest
     * the centre.
     */
    public void attach(RecyclerView rv) {
        recyclerView = rv;
        rv.setLayoutManager(this);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                transformChildren();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) reportCenter();
            }
        });
    }

    public void setItemTransformer(ItemTransformer transformer) {
        itemTransformer = transformer;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        transformChildren();
        if (recyclerView != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) reportCenter();
    }

    private float offsetFraction(View child) {
        boolean horizontal = getOrientation() == HORIZONTAL;
        float parentCenter = (horizontal ? getWidth() : getHeight()) / 2f;
        float childCenter = horizontal ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
        float size = horizontal ? child.getWidth() : child.getHeight();
        return size == 0 ? 0 : (childCenter - parentCenter) / size;
    }

    private void transformChildren() {
        if (itemTransformer == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            itemTransformer.transformItem(this, child, offsetFraction(child));
        }
    }

    private void reportCenter() {
        View best = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (best == null || Math.abs(offsetFraction(child)) < Math.abs(offsetFraction(best))) best = child;
        }
        if (best == null) return;
        int position = getPosition(best);
        if (position != selected) {
            selected = position;
            if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(recyclerView, best, position);
        }
    }
}
