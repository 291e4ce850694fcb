/*
 * Binds list items into rows showing a label, an optional appendix, an entity icon and an overlay
 * mark, following the selection and offline state inherited from DefaultSelectableListAdapter.
 * onBindViewHolder reads mSelectedItems for multi-selection, mSelectedPos for the single selected
 * row, and mIsOfflineEnabled and mShowCheckMarks for display rules. getViewHolder and
 * getLayoutListResId are overrides that supply the holder type and the row layout.
 */
package de.velnerex.crm.module.view;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class SelectableListAdapter<T extends DependentContextListViewItem> extends DefaultSelectableListAdapter<T, SelectableListAdapter.ViewHolder> {

    public SelectableListAdapter (ArrayList<T> items, boolean useCheckMarks) {
        super(items, useCheckMarks);
    }

    @Override
    public int getItemViewType (int position) {
        return super.getItemViewType(position);
    }

    @Override
    protected SelectableListAdapter.ViewHolder getViewHolder (View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder (SelectableListAdapter.ViewHolder holder, int position) {
        T dependentContextListViewItem = getItem(position);
        holder.mTextView.setText(dependentContextListViewItem.getDisplay());
        // When offline mode is on, items not available offline are disabled; the color state list
        // set next then picks its color from that state.
        holder.mTextView.setEnabled(!mIsOfflineEnabled || dependentContextListViewItem.isAvailableOffline());
        holder.mTextView.setTextColor(ContextCompat.getColorStateList(holder.mTextView.getContext(), R.color.offline_state_list_item_color));

        String appendix = dependentContextListViewItem.getDisplayAppendix();
        // An empty appendix hides the holder's appendix.
        // INVISIBLE keeps the row layout stable in offline mode.
        if (!Utilities.isEmpty(appendix)) {
            holder.mTextViewAppendix.setVisibility(mIsOfflineEnabled ? View.INVISIBLE : View.VISIBLE);
            holder.mTextViewAppendix.setText(appendix);
        } else {
            holder.mTextViewAppendix.setVisibility(View.GONE);
        }

        Drawable drawable = null;
        // With no entity name the drawable stays null, so setImageDrawable below clears any icon
        // left from a recycled row.
        if (!Utilities.isEmpty(dependentContextListViewItem.getEntityName())) {
            drawable = Utilities.resolveDrawable(holder.mTextView.getContext(), dependentContextListViewItem.getEntityName());
        }
        // The selection mark, enabled, selected and activated states are updated on every bind,
        // with or without an icon; only a resolved icon is grayed.
        if (drawable != null && mIsOfflineEnabled && !dependentContextListViewItem.isAvailableOffline()) {
            drawable = Utilities.grayedDrawable(drawable);
        }

        // Positions missing from mSelectedItems count as not selected.
        final boolean isSelected = mSelectedItems.get(position, false);
        final boolean isAttributeContainer = dependentContextListViewItem instanceof AttributeContainerParcelable;
        // Favorites show the favorite mark unless selected, in which case the check mark is shown
        boolean showFavorite = isAttributeContainer && ((AttributeContainerParcelable) dependentContextListViewItem).favorite && !isSelected;
        holder.mImageViewSelected.setImageResource(showFavorite ? R.mipmap.ic_favorite_mark : R.drawable.ic_ok);
        // A favorite always shows its overlay, as either the favorite mark or the check mark.
        // Other rows show it only when check marks are on and the row is selected; otherwise it is
        // INVISIBLE, so it keeps its space.
        holder.mImageViewSelected.setVisibility(isAttributeContainer && ((AttributeContainerParcelable) dependentContextListViewItem).favorite ? View.VISIBLE :
                (mShowCheckMarks && isSelected ? View.VISIBLE : View.INVISIBLE));
        holder.itemView.setEnabled(!mIsOfflineEnabled || dependentContextListViewItem.isAvailableOffline());
        // selected marks the single row at mSelectedPos, while activated follows the
        // multi-selection map; a row can have either, both or neither.
        holder.itemView.setSelected(mSelectedPos == position);
        holder.itemView.setActivated(isSelected);
        holder.mImageView.setImageDrawable(drawable);

        // Only the "search" icon is tinted black. Clearing the filter otherwise keeps a recycled
        // holder from carrying that tint to another row.
        if ("search".equals(dependentContextListViewItem.getEntityName())) {
            holder.mImageView.setColorFilter(holder.mImageView.getContext().getResources().getColor(R.color.black));
        } else {
            holder.mImageView.clearColorFilter();
        }
    }

    @Override
    protected int getLayoutListResId () {
        return R.layout.listview_cell_text_image;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public TextView mTextViewAppendix;
        public ImageView mImageView;
        public ImageView mImageViewSelected;

        public ViewHolder (View itemView) {
            super (itemView);
            mTextView = itemView.findViewById(R.id.textView_item);
            mTextViewAppendix = itemView.findViewById(R.id.textView_appendix_item);
            mImageView = itemView.findViewById(R.id.imageView_item);
            mImageViewSelected  = itemView.findViewById(R.id.overlay_image_view_item);
            // Starts invisible until onBindViewHolder sets the overlay's visibility for the bound
            // item.
            mImageViewSelected.setVisibility(View.INVISIBLE);
        }
    }
}
