/*
 * Shows task filter entries as grid cells, each with an icon and a localized label, and keeps
 * exactly one entry checked on each click, with entry 0 standing for all the others. The three
 * lists are parallel by position and must be at least as long as allEntries. A click clears every
 * flag, checks the clicked cell, rebinds all cells and passes getSelectedItems to
 * handleGridEntryClicked, a hook that subclasses override. getSelectedIndex and getSelectedItems
 * read the same flags.
 */
package de.velnerex.crm.module.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class TaskFilterSelectableAdapter extends RecyclerView.Adapter<TaskFilterSelectableAdapter.SimpleViewHolder> {

    private final List<String> mI18nEntries;
    private List<String> mAllEntries;
    /**
     * One flag per entry in mAllEntries; a click leaves exactly one set.
     */
    private boolean[] mCheckSelected;
    private List<String> mDrawableRes;
    private Context mContext;

    public TaskFilterSelectableAdapter(List<String> allEntries, String selectedItem, List<String> i18nEntries, List<String> drawableRes, Context context) {
        this.mDrawableRes = drawableRes;
        this.mContext = context;
        mAllEntries = allEntries;
        mCheckSelected = new boolean[mAllEntries.size()];
        mI18nEntries = i18nEntries;

        if (Utilities.isEmpty(selectedItem)) {
            // An empty selection checks entry 0, so allEntries must not be empty.
            mCheckSelected[0] = true;
        } else {
            // If selectedItem matches no entry, no flag is set and getSelectedIndex returns -1;
            // each entry equal to it is checked.
            for (int i = 0, allEntriesSize = mAllEntries.size(); i < allEntriesSize; i++) {
                mCheckSelected[i] = selectedItem.equals(mAllEntries.get(i));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mAllEntries.size();
    }

    public String getItem(int position) {
        return mAllEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SimpleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.taskfilter_gridcell, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        Drawable drawable = Utilities.resolveDrawable(mContext, mDrawableRes.get(position));

        // The null background is set on purpose, because a recycled holder could still carry the
        // highlight of a checked cell.
        if (!mCheckSelected[position]) {
            holder.imageView.setBackground(null);
        } else {
            holder.imageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.taskfilter_cell_background));
        }
        holder.imageView.setImageDrawable(drawable);
        holder.textView.setText(mI18nEntries.get(position));
        holder.textView.setGravity(Gravity.CENTER_HORIZONTAL);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing every flag before setting one keeps the grid to a single choice.
                for (int i = 0, checkSelectedLength = mCheckSelected.length; i < checkSelectedLength; i++) {
                    mCheckSelected[i] = false;
                }
                mCheckSelected[position] = true;
                // Rebinds all cells so the old highlight goes away and the new one appears.
                TaskFilterSelectableAdapter.this.notifyDataSetChanged();

                handleGridEntryClicked(getSelectedItems());
            }
        });
    }

    /**
     * No-op by default; subclasses override it to react to the new selection.
     */
    protected void handleGridEntryClicked(List<String> selectedItems) {}

    public int getSelectedIndex() {
        // The index of the checked entry: 0 when entry 0 (all) is checked, else the index of the
        // first returned item, or -1 when no entry is checked.
        if (mCheckSelected[0]) {
            return 0;
        }
        ArrayList<String> selectedItems = getSelectedItems();
        // For entries [all, open, done] with done checked, the list is [done], so the result is 2.
        return selectedItems.isEmpty() ? -1 : mAllEntries.indexOf(selectedItems.get(0));
    }


    /**
     * Entry 0 is never in the result. For entries [all, open, done], checking all gives [open,
     * done] and checking open gives [open].
     */
    public ArrayList<String> getSelectedItems() {
        ArrayList<String> selectedSearchItems = new ArrayList<>();
        // The first entry stands for all other entries
        if (mCheckSelected[0] == true) {
            for (int i = 1, e = getItemCount(); i < e; i++) {
                selectedSearchItems.add(getItem(i));
            }
        } else {
            for (int i = 1, e = getItemCount(); i < e; i++) {
                if (mCheckSelected[i] == true) {
                    selectedSearchItems.add(getItem(i));
                }
            }
        }

        return selectedSearchItems;
    }

    /**
     * Holds the icon and label views of one grid cell layout.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;
        private final ImageView imageView;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view_cell_grid);
            textView = itemView.findViewById(R.id.text_view_cell_grid);
        }
    }
}
