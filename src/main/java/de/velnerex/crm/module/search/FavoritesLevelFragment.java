/*
 * Shows the favorites workspace, loaded by LoadFavoritePksCommand instead of the resolver's own
 * command. update shows any posted workspace whose metadata entity is the favorites entity,
 * whatever fragment tag the event carries, so favorites loaded for another level reach this one
 * too.
 */
package de.velnerex.crm.module.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.module.entity.command.LoadFavoritePksCommand;
import de.velnerex.crm.module.entity.field.UpdateWorkSpaceEvent;
import de.velnerex.crm.module.resolver.SingleEntryWorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;

import java.util.Observable;

/**
 * The user's favorites: shows the "Favorite" workspace whenever LoadFavoritePksCommand posts it, and loads it
 * when it opens (offline from the storage). A row opens the record's detail.
 */
public class FavoritesLevelFragment extends WorkSpaceListLevelFragment {

    public static FavoritesLevelFragment newInstance(int fragmentTagIndex) {
        WorkSpaceTableModelParcelable model = new WorkSpaceTableModelParcelable();
        model.entity = LoadFavoritePksCommand.FAVORITE_ENTITY;
        model.fragmentTag = String.valueOf(fragmentTagIndex);
        // The resolver is kept in the model, but this level's loadWorkSpace never runs its
        // command.
        model.mContextWorkSpaceResolver = new SingleEntryWorkSpaceResolverParcelable();
        FavoritesLevelFragment fragment = new FavoritesLevelFragment();
        fragment.setTableModel(model);
        return fragment;
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getString(R.string.mainMenuSection_favorites);
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context, R.mipmap.ic_favorite_mark);
    }

    @Override
    protected void loadWorkSpace() {
        // The result arrives later through update, not as a return value.
        executeCommand(new LoadFavoritePksCommand(false));
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // The metadata null check guards the entity comparison. A workspace that also carries this
        // level's tag is handled twice: once by the superclass and once here.
        if (data instanceof UpdateWorkSpaceEvent && ((UpdateWorkSpaceEvent) data).getWorkSpace().metaData != null
                && LoadFavoritePksCommand.FAVORITE_ENTITY.equals(((UpdateWorkSpaceEvent) data).getWorkSpace().metaData.entity)) {
            handleWorkSpace(((UpdateWorkSpaceEvent) data).getWorkSpace());
        }
    }
}
