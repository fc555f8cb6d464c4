/*
 * Gives RecyclerView adapters click and long-click routing for whole items and for child views
 * picked by id. Callers register listeners while the adapter is detached. Each BaseViewHolder
 * hooks itself as listener to its item view and to matching children when it is built, then routes
 * events to the registered listener with the RecyclerView and a position. onBindViewHolder stores
 * a position offset that getAdjustedPosition adds to the holder's layout position. On attach, the
 * adapter supplies a layout manager if the RecyclerView has none.
 */
package com.my.banana.base.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.banana.base.ContextAccess;

/**
    描述：通用 RecyclerView 适配器
    实现功能：
        1. 增加事件监听器 (点击\长按).
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter<?>.BaseViewHolder> extends RecyclerView.Adapter<VH> implements ContextAccess {
    private final Context context;
    /**
     * Non-null only between attach and detach; passed to every listener and used as the inflation
     * parent.
     */
    private RecyclerView recyclerView;
    /**
     * One value shared by all holders and overwritten on every bind.
     */
    private int positionOffset = 0; //position偏移值
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Keyed by child view id; a second put for the same id replaces the earlier listener.
     */
    private SparseArray<OnChildClickListener> childClickListeners;
    private SparseArray<OnChildLongClickListener> childLongClickListeners;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        if (context == null)
            throw new IllegalArgumentException("are you ok?");
    }

    /**
     * Listeners are wired only when a holder is constructed, so a listener added after attaching
     * would miss holders that already exist; the setters below refuse that case.
     */
    private void ensureDetached() {
        if (recyclerView != null)
            throw new IllegalStateException("are you ok?");
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        // Example: bound at position 5 while holder.getAdapterPosition() is 3 gives offset 2, so a
        // later click at layout position 3 reports 5.
        positionOffset = position - holder.getAdapterPosition();
        holder.bindItem(position);
    }

    /**
     * A subclass may return null to leave the RecyclerView without a layout manager.
     */
    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        ensureDetached();
        this.onItemClickListener = listener;
    }

    public void setOnChildClickListener(int childViewId, OnChildClickListener listener) {
        ensureDetached();
        if (childClickListeners == null) childClickListeners = new SparseArray<>();
        childClickListeners.put(childViewId, listener);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        ensureDetached();
        this.onItemLongClickListener = listener;
    }

    public void setOnChildLongClickListener(int childViewId, OnChildLongClickListener listener) {
        ensureDetached();
        if (childLongClickListeners == null) childLongClickListeners = new SparseArray<>();
        childLongClickListeners.put(childViewId, listener);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // A layout manager already set on the RecyclerView is kept; the default is installed only
        // when none exists.
        if (layoutManager == null) {
            layoutManager = createLayoutManager(context);
            if (layoutManager != null) {
                this.recyclerView.setLayoutManager(layoutManager);
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, View itemView, int position);
    }

    public interface OnChildClickListener {
        void onChildClick(RecyclerView recyclerView, View childView, int position);
    }

    public interface OnChildLongClickListener {
        boolean onChildLongClick(RecyclerView recyclerView, View childView, int position);
    }

    public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public BaseViewHolder(int layoutId) {
            // Inflates with the attached RecyclerView as parent but not attached to it; before
            // attach, recyclerView is null and no parent is used.
            this(LayoutInflater.from(getContext()).inflate(layoutId, recyclerView, false));
        }

        public BaseViewHolder(View itemView) {
            super(itemView);

            // Hooks are set only for listeners registered at this moment, so holders built earlier
            // keep their old wiring.
            if (onItemClickListener != null) itemView.setOnClickListener(this);
            if (onItemLongClickListener != null) itemView.setOnLongClickListener(this);
            if (childClickListeners != null) {
                View childView;
                for (int i = 0; i < childClickListeners.size(); i++) {
                    // Ids not found in this layout are skipped, so one adapter can register ids
                    // that only some item layouts contain.
                    childView = findViewById(childClickListeners.keyAt(i));
                    if (childView != null) {
                        childView.setOnClickListener(this);
                    }
                }
            }
            if (childLongClickListeners != null) {
                View childView;
                for (int i = 0; i < childLongClickListeners.size(); i++) {
                    childView = findViewById(childLongClickListeners.keyAt(i));
                    if (childView != null) {
                        childView.setOnLongClickListener(this);
                    }
                }
            }
        }

        public final <V extends View> V findViewById(int id) {
            return getItemView().findViewById(id);
        }

        public abstract void bindItem(int position);

        @Override
        public void onClick(View v) {
            final int position = getAdjustedPosition();
            // Drops clicks whose position falls outside the current data range.
            if (position < 0 || position >= getItemCount())
                return;
            // The item view is compared by identity; any other view is treated as a child and
            // looked up by its id.
            if (v == getItemView()) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(recyclerView, v, position);
                }
            } else {
                if (childClickListeners != null) {
                    final OnChildClickListener listener = childClickListeners.get(v.getId());
                    if (listener != null) {
                        listener.onChildClick(recyclerView, v, position);
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Long clicks outside the data range return false, so the event is not consumed.
            final int position = getAdjustedPosition();
            if (position < 0 || position >= getItemCount())
                return false;
            if (v == getItemView()) {
                if (onItemLongClickListener != null) {
                    return onItemLongClickListener.onItemLongClick(recyclerView, v, position);
                }
            } else {
                if (childLongClickListeners != null) {
                    final OnChildLongClickListener listener = childLongClickListeners.get(v.getId());
                    if (listener != null) {
                        return listener.onChildLongClick(recyclerView, v, position);
                    }
                }
            }
            // Also reached when the matching listener is missing, leaving the long click
            // unconsumed.
            return false;
        }

        protected final int getAdjustedPosition() {
            // Uses the offset from the most recent bind of any holder, not necessarily this one.
            return getLayoutPosition() + positionOffset;
        }

        public final View getItemView() {
            return itemView;
        }
    }

}
