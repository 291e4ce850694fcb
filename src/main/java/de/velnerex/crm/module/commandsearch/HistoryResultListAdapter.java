/*
 * Shows one RecyclerView row per history entry and binds each row's text to the query string of
 * the entry's LuceneQueryParcelable. The list is held by reference as given; setItems swaps it and
 * triggers a full redraw rather than item-level updates.
 */
package de.velnerex.crm.module.commandsearch;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.module.commandsearch.parcelable.SearchHistoryParcelable;

import java.util.ArrayList;

/**
 * Adapter for the command search history: one row with the text of each earlier search.
 */
public class HistoryResultListAdapter extends RecyclerView.Adapter<HistoryResultListAdapter.ViewHolder> {

    /**
     * May be null; getItemCount then reports zero, so no row is bound.
     */
    private ArrayList<SearchHistoryParcelable> mItems;

    public HistoryResultListAdapter(ArrayList<SearchHistoryParcelable> items) {
        mItems = items;
    }

    /**
     * Replaces the list and redraws it; null counts as empty.
     */
    public void setItems(ArrayList<SearchHistoryParcelable> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public SearchHistoryParcelable getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_cell_text, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTextView.setText(getItem(position).data.query);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTextView;

        public ViewHolder(View v) {
            super(v);
            // The text view is looked up once per holder, not on every bind.
            mTextView = v.findViewById(R.id.textView_item);
        }
    }
}
