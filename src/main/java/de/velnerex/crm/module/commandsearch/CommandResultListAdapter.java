/*
 * Fills a RecyclerView with command search results of two row kinds. Divider entries become a
 * title row showing a fixed heading, and other entries become an item row with text, an icon, an
 * overlay icon and a grouping label. Selectable entries are drawn through a controller chosen by
 * their action type, and "more matches" entries get a tinted list icon. setItems replaces the list
 * as a whole and dispose empties it. A null list counts as empty for the count and for getItem.
 */
package de.velnerex.crm.module.commandsearch;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.module.bpm.CommandSearchLevelFragment;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class CommandResultListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * The list may be null after dispose or when null is passed in; it is held by reference, not
     * copied.
     */
    private ArrayList<CommandItemParcelable> mCommandItemParcelables;
    private final CommandSearchLevelFragment mCommandSearchLevelFragment;

    /**
     * View-type codes returned by getItemViewType and switched on when creating and binding
     * holders.
     */
    private final int ITEM = 0;
    private final int TITLE = 1;

    public CommandResultListAdapter(final Context context, final CommandSearchLevelFragment fragment, ArrayList<CommandItemParcelable> commandItemParcelables) {
        mContext = context;
        mCommandItemParcelables = commandItemParcelables;
        mCommandSearchLevelFragment = fragment;
    }

    public void setItems(ArrayList<CommandItemParcelable> commandItemParcelables) {
        mCommandItemParcelables = commandItemParcelables;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mCommandItemParcelables != null ? mCommandItemParcelables.size() : 0;
    }

    /**
     * Returns null only when no list is held; with a list, an out-of-range position throws as
     * ArrayList.get does.
     */
    public CommandItemParcelable getItem(int position) {
        return mCommandItemParcelables != null ? mCommandItemParcelables.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike getItemCount this does not check for null; RecyclerView asks only for positions
        // below the count, which is zero without a list.
        return mCommandItemParcelables.get(position).divider ? TITLE : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());


        // Unknown view types fall back to the title row, matching the default branch in
        // onBindViewHolder so the cast there fits.
        switch (viewType) {
            case ITEM:
                viewHolder = new ViewHolderItem(inflater.inflate(R.layout.listview_cell_text_image, parent, false));
                break;
            case TITLE:
                viewHolder = new ViewHolderTitle(inflater.inflate(R.layout.listview_cell_text, parent, false));
                break;
            default:
                viewHolder = new ViewHolderTitle(inflater.inflate(R.layout.listview_cell_text, parent, false));
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The switch uses the holder's own view type, so each cast matches the holder class
        // created for that type.
        switch (holder.getItemViewType()) {
            case ITEM:
                configureItemViewHolder((ViewHolderItem) holder, position);
                break;
            case TITLE:
                configureTitleViewHolder((ViewHolderTitle) holder);
                break;
            default:
                configureTitleViewHolder((ViewHolderTitle) holder);
                break;
        }
    }

    /**
     * Title rows ignore the entry and always show the same heading in the primary color.
     */
    private void configureTitleViewHolder(ViewHolderTitle holder) {
        holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        holder.mTextView.setText(holder.mTextView.getResources().getString(R.string.luceneResultView_result_title));
    }

    private void configureItemViewHolder(ViewHolderItem viewHolderItem, int position) {
        CommandItemParcelable commandItemParcelable = getItem(position);
        // A recycled holder first shows the entry's text alone, without what an earlier entry set.
        viewHolderItem.mTextView.setText(commandItemParcelable.displayName);
        viewHolderItem.mImageView.setImageDrawable(null);
        viewHolderItem.mImageViewOverlay.setImageDrawable(null);
        viewHolderItem.mTextViewGrouping.setVisibility(View.GONE);
        // Selectable entries are fully rendered through the controller for their action type.
        // "More matches" entries get a black-tinted list icon. Entries that are neither show
        // their text only.
        if (commandItemParcelable.selectable) {
            // Selectable entries show their display name converted from HTML to plain text,
            // replacing the raw text set above.
            viewHolderItem.mTextView.setText(Utilities.html2Text(commandItemParcelable.displayName));
            viewHolderItem.mTextView.setTypeface(null, Typeface.NORMAL);
            // valueOf throws IllegalArgumentException when actionType is not the name of a
            // CommandSearchStrategy constant.
            CommandSearchController commandSearchController = new CommandSearchController(CommandSearchStrategy.valueOf(commandItemParcelable.actionType));
            viewHolderItem.mImageView.setImageDrawable(commandSearchController.getDrawable(mContext, commandItemParcelable));
            // A transparent filter leaves the icon's own colors, replacing a black tint the
            // recycled row may carry from a "more matches" entry.
            viewHolderItem.mImageView.setColorFilter(viewHolderItem.mImageView.getContext().getResources().getColor(R.color.transparent));
            viewHolderItem.mImageViewOverlay.setImageDrawable(commandSearchController.getOverlayDrawable(mContext, commandItemParcelable));
            Drawable drawable = commandSearchController.getSourceDrawable(mContext, commandItemParcelable);
            // The grouping label shows the source icon as its leading drawable and is shown
            // without a background.
            viewHolderItem.mTextViewGrouping.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            viewHolderItem.mTextViewGrouping.setVisibility(View.VISIBLE);
            viewHolderItem.mTextViewGrouping.setBackground(null);
        } else if (commandItemParcelable.moreMatches) {
            viewHolderItem.mTextView.setText(commandItemParcelable.displayName);
            Drawable drawable = ContextCompat.getDrawable(viewHolderItem.mTextView.getContext(), R.drawable.ic_listview);
            viewHolderItem.mImageView.setImageDrawable(drawable);
            viewHolderItem.mImageView.setColorFilter(viewHolderItem.mImageView.getContext().getResources().getColor(R.color.black));
        }
    }

    /**
     * Clears the held list itself, which also empties the list the caller passed in, then drops
     * the reference. A second call does nothing.
     */
    public void dispose() {
        if (mCommandItemParcelables != null) {
            mCommandItemParcelables.clear();
            mCommandItemParcelables = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(final int position) {
        // Ids equal positions, so an entry's id changes when the list order changes.
        return position;
    }

    public static class ViewHolderItem extends RecyclerView.ViewHolder {

        public TextView mTextView;
        public ImageView mImageView;
        public ImageView mImageViewOverlay;
        public TextView mTextViewGrouping;

        /**
         * Looks up the four views of the text-and-image cell once for each inflated row.
         */
        public ViewHolderItem(View v) {
            super(v);

            mTextView = v.findViewById(R.id.textView_item);
            mImageView = v.findViewById(R.id.imageView_item);
            mImageViewOverlay = v.findViewById(R.id.overlay_image_view_item);
            mTextViewGrouping = v.findViewById(R.id.textView_appendix_item);
        }
    }

    private static class ViewHolderTitle extends RecyclerView.ViewHolder {

        private TextView mTextView;

        /**
         * The title cell layout is expected to contain the same textView_item id as the item cell.
         */
        private ViewHolderTitle(View v) {
            super(v);

            mTextView = v.findViewById(R.id.textView_item);
        }
    }

}
