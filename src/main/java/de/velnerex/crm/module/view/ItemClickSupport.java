/*
 * Routes taps and long presses on RecyclerView rows to two optional listeners and reports each
 * row's adapter position. The constructor stores the instance under the tag
 * R.id.item_click_support. It also registers an attach listener that puts the shared click and
 * long-click listeners on each row as it attaches. removeFrom unregisters that attach listener and
 * clears the tag. Positions are looked up at the moment of the tap, so a recycled row reports the
 * position it shows now.
 */
package de.velnerex.crm.module.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.velnerex.crm.R;

/**
 * Click and long-click listeners for the rows of a RecyclerView. One instance per view, kept as
 * the view's tag: addTo returns the existing one.
 */
public final class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * Shared by every row. The position is read at tap time rather than stored per row, because
     * rows are reused for other positions. If the result is NO_POSITION, for instance for a row
     * being removed, or no listener is set, the tap does nothing.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = mRecyclerView.getChildAdapterPosition(v);
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION)
                mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
        }
    };

    /**
     * Returns false, which leaves the long press unconsumed, when no listener is set, when the
     * position is NO_POSITION, or when the listener itself returns false.
     */
    private final View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = mRecyclerView.getChildAdapterPosition(v);
            return mOnItemLongClickListener != null && position != RecyclerView.NO_POSITION
                    && mOnItemLongClickListener.onItemLongClicked(mRecyclerView, position, v);
        }
    };

    /**
     * Every attached row gets the same two listener objects, so replacing the item listeners later
     * takes effect without touching the rows. Nothing is undone on detach; a row that attaches
     * again simply has the listeners set again.
     */
    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            view.setOnClickListener(mOnClickListener);
            view.setOnLongClickListener(mOnLongClickListener);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // The tag lets addTo find this instance instead of building a second one for the same
        // view.
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
        // rows attached before this instance get the listeners too
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            mAttachListener.onChildViewAttachedToWindow(mRecyclerView.getChildAt(i));
        }
    }

    /**
     * Returns the tagged instance when there is one, so repeated calls share a single instance and
     * its listeners.
     */
    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        return support != null ? support : new ItemClickSupport(view);
    }

    /**
     * @return the removed instance, or null if the view had none.
     */
    public static ItemClickSupport removeFrom(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support != null) {
            view.removeOnChildAttachStateChangeListener(support.mAttachListener);
            // With the tag cleared, a later addTo builds a fresh instance that has no item
            // listeners set.
            view.setTag(R.id.item_click_support, null);
        }
        return support;
    }

    /**
     * Returns this so the setters can be chained after addTo. Passing null turns item clicks off.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
        return this;
    }
}
