/*
 * Abstract RecyclerView adapter whose subclasses supply the row layout and the view holder. mItems
 * stores the list passed in, while mFilteredItems is always a fresh copy. Counting and getItem
 * work on the filtered list. getModelIndex and getViewIndex map between the two lists with
 * indexOf, so they depend on equals and return the first match among equal items.
 */
package de.velnerex.crm.module.view;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A list adapter that keeps the full item list (the model) and the filtered list it shows. View
 * positions map to model indices and back. Selections are kept by view position; mSelectedPos marks
 * the one row shown as current. Sorting is by getDisplay(), in either direction.
 */
public abstract class DefaultSelectableListAdapter<T extends DependentContextListViewItem, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> mItems;
    protected List<T> mFilteredItems;
    protected boolean mIsOfflineEnabled;
    protected boolean mShowCheckMarks;
    /**
     * Keys are view positions. setFilter and sortItems do not remap them, so a selected position
     * refers to whatever row sits there afterwards.
     */
    protected SparseBooleanArray mSelectedItems = new SparseBooleanArray();
    /**
     * NO_POSITION (-1) means no row is marked current.
     */
    public int mSelectedPos = RecyclerView.NO_POSITION;
    /**
     * Records the direction of the last sortItems call.
     */
    public boolean mAscSorting = true;

    public DefaultSelectableListAdapter(ArrayList<T> items, boolean useCheckMarks) {
        mShowCheckMarks = useCheckMarks;
        setItems(items);
    }

    protected abstract VH getViewHolder(View itemView);

    protected abstract int getLayoutListResId();

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return getViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutListResId(), parent, false));
    }

    @Override
    public int getItemCount() {
        return mFilteredItems.size();
    }

    public T getItem(int viewPosition) {
        return mFilteredItems.get(viewPosition);
    }

    public List<T> getItems() {
        return mItems;
    }

    /**
     * The list that filtering starts from: all items.
     */
    public List<T> getFilteredItemContainerList() {
        return mItems;
    }

    public void setItems(List<T> items) {
        mItems = items;
        // Only the filtered list is copied; mItems shares the caller's list, so sortItems reorders
        // the caller's list too.
        mFilteredItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setFilter(List<T> filteredItems) {
        // Copies the given list, so later sorting does not reorder the caller's list; mItems stays
        // unchanged.
        mFilteredItems = new ArrayList<>(filteredItems);
        notifyDataSetChanged();
    }

    public void sortItems(final boolean ascending) {
        mAscSorting = ascending;
        Comparator<T> comparator = new Comparator<T>() {
            @Override
            public int compare(T first, T second) {
                // String.valueOf turns a null display into "null" instead of throwing. The
                // comparison ignores case under the default locale. For example, "apple" against
                // "Banana" compares "apple" with "banana", which is negative, so "apple" comes
                // first when ascending; when descending, the sign flips and "Banana" comes first.
                int result = String.valueOf(first.getDisplay()).toLowerCase(Locale.getDefault()).compareTo(String.valueOf(second.getDisplay()).toLowerCase(Locale.getDefault()));
                return ascending ? result : -result;
            }
        };
        // Both lists are sorted with the same comparator, so the shown rows follow the same order
        // as the model.
        Collections.sort(mItems, comparator);
        Collections.sort(mFilteredItems, comparator);
        notifyDataSetChanged();
    }

    public void setOfflineStateEnabled(boolean isOfflineEnabled) {
        mIsOfflineEnabled = isOfflineEnabled;
        notifyDataSetChanged();
    }

    public int getModelIndex(int viewPosition) {
        // For example, with two equal items at model indices 1 and 3, both view rows map to 1.
        return mItems.indexOf(mFilteredItems.get(viewPosition));
    }

    /**
     * @return the view position of the model index, or -1 if it is not shown.
     */
    public int getViewIndex(int modelIndex) {
        // For example, with three items, modelIndex 5 gives -1; an item that is in the model but
        // filtered out also gives -1 through indexOf.
        return modelIndex >= 0 && modelIndex < mItems.size() ? mFilteredItems.indexOf(mItems.get(modelIndex)) : -1;
    }

    public void toggleSelection(int viewPosition) {
        // Deselecting deletes the key instead of storing false, so the array's size counts only
        // selected rows.
        if (mSelectedItems.get(viewPosition, false))
            mSelectedItems.delete(viewPosition);
        else
            mSelectedItems.put(viewPosition, true);
        // Only the toggled row is rebound.
        notifyItemChanged(viewPosition);
    }

    public void clearSelections() {
        mSelectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return mSelectedItems.size();
    }

    public ArrayList<Integer> getSelectedItems() {
        ArrayList<Integer> selectedItems = new ArrayList<>();
        // SparseBooleanArray keeps its keys sorted, so the positions come out in ascending order.
        for (int i = 0; i < mSelectedItems.size(); i++)
            selectedItems.add(mSelectedItems.keyAt(i));
        return selectedItems;
    }
}
