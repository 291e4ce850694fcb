/*
 * Binds MyCrm entries to list rows that show an icon, an optional badge and the display name.
 * Folders are always enabled and use the folder icon. Other entries are turned into a command item
 * whose search strategy supplies the icon and badge; in offline state these rows are disabled and
 * grayed. Callers read mItems and mOfflineState directly, and setOfflineStateEnabled redraws all
 * rows.
 */
package de.velnerex.crm.module.mycrm;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.module.commandsearch.CommandSearchController;
import de.velnerex.crm.module.commandsearch.CommandSearchStrategy;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.module.mycrm.parcelable.AbstractMyCrmParcelable;
import de.velnerex.crm.module.mycrm.parcelable.MyCrmFolderParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

/**
 * A simple custom view adapter holding MycrmMetadata
 *
 */
public class MyCrmRecyclerViewAdapter extends RecyclerView.Adapter<MyCrmRecyclerViewAdapter.ItemHolder>{

    /**
     * May be null; getItemCount then reports zero rows.
     */
    public ArrayList<AbstractMyCrmParcelable> mItems;
    public boolean mOfflineState;

    public MyCrmRecyclerViewAdapter(ArrayList<AbstractMyCrmParcelable> items, Boolean offlineState){
        mItems = items;
        mOfflineState = offlineState;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType){
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_cell_text_image, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position){
        Drawable badgeDrawable = null;
        // Holders are reused, so the image, badge and text color are set again on every bind; the
        // badge stays null for folders.
        final AbstractMyCrmParcelable entry = mItems.get(position);
        Drawable drawable = null;
        holder.mDisplayName.setText(entry.displayName);

        boolean isFolder = false;

        if(entry instanceof MyCrmFolderParcelable){
            drawable = ContextCompat.getDrawable(holder.mImage.getContext(), R.mipmap.ic_mycrmfolder);
            holder.mDisplayName.setEnabled(true);
            holder.itemView.setEnabled(true);
            isFolder = true;
        }else{
            // If convertTo returns null, no icon is set and the row keeps the enabled state from
            // its previous binding.
            final CommandItemParcelable commandItem = entry.convertTo();
            if (commandItem != null){
                final CommandSearchController commandSearch = new CommandSearchController(CommandSearchStrategy.valueOf(commandItem.actionType));
                drawable = commandSearch.getDrawable(holder.mImage.getContext(), commandItem);
                badgeDrawable = commandSearch.getOverlayDrawable(holder.mImage.getContext(), commandItem);
                holder.mDisplayName.setEnabled(!mOfflineState);
                holder.itemView.setEnabled(!mOfflineState);
            }
        }

        // Folders are never grayed, which matches the fragment still opening them while offline.
        if (mOfflineState && !isFolder){
            if (drawable != null) drawable =  Utilities.grayedDrawable(drawable);
            if (badgeDrawable != null) badgeDrawable =  Utilities.grayedDrawable(badgeDrawable);
        }
        holder.mImage.setImageDrawable(drawable);
        holder.mBadgeImage.setImageDrawable(badgeDrawable);
        // This is a color state list, so the text color follows the enabled state set above.
        holder.mDisplayName.setTextColor(ContextCompat.getColorStateList(holder.mDisplayName.getContext(), R.color.offline_state_list_item_color));
    }

    @Override
    public int getItemCount(){
        return mItems == null ? 0 : mItems.size();
    }
    
    public void setOfflineStateEnabled(boolean enabled){
        mOfflineState = enabled;
        // The enabled state and graying both depend on this flag, so every row is redrawn.
        notifyDataSetChanged();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView mImage;
        public ImageView mBadgeImage;
        public TextView mDisplayName;

        public ItemHolder(View view) {
            super(view);
            mImage = view.findViewById(R.id.imageView_item);
            mBadgeImage = view.findViewById(R.id.overlay_image_view_item);
            mDisplayName = view.findViewById(R.id.textView_item);
        }
    }
}
