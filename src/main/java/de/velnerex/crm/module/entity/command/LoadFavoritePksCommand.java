package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.search.command.AbstractWorkSpaceCommand;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.EntityFavoriteContainerParcelable;
import de.velnerex.crm.module.search.parcelable.FavoriteContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the user's favorites: per entity the pks of its favorite records, with the rows of those that changed since
 * the last sync (all of them on a full sync). The favorites are kept as the "Favorite" workspace, which is stored
 * for offline use and posted as UpdateWorkSpaceEvent (the favorites badge and list follow it).
 */
public class LoadFavoritePksCommand extends AbstractWorkSpaceCommand {

    public static final String FAVORITE_ENTITY = "Favorite";

    public static final String FAVORITE_WSP_ID = WorkSpaceLogicController.STATIC_WSP_PREFIX + FAVORITE_ENTITY;

    private static final String LAST_SYNC_DATE = "favoritesLastSyncDate";

    private final boolean mFullSync;

    public LoadFavoritePksCommand(boolean fullSync) {
        super("favorites/v1/favorites", RestHttpRequestMethod.POST, FavoriteContainerParcelable.class, null, false, FAVORITE_ENTITY);
        mFullSync = fullSync;
        mOfflineWorkSpaceId = FAVORITE_WSP_ID;
    }

    @Override
    public void beforeCommandCall() {
        super.beforeCommandCall();
        long lastSyncDate = PersistenceLogicController.getLong(mContext, LAST_SYNC_DATE, 0);
        if (!mFullSync && lastSyncDate > 0) {
            mQueryParams.put("lastSyncDate", String.valueOf(lastSyncDate));
        }
    }

    /**
     * Builds the "Favorite" workspace in the order of the pks, a changed record from the result, the others from the
     * stored workspace, and stores it.
     */
    @Override
    protected void writeToOfflineStorage(final String pResult) {
        FavoriteContainerParcelable favorites = (FavoriteContainerParcelable) mResultParcelable;
        Map<String, AttributeContainerParcelable> entries = new HashMap<>();
        WorkSpaceParcelable stored = WorkSpaceLogicController.resolveWorkSpace(FAVORITE_WSP_ID);
        if (stored != null) {
            for (AttributeContainerParcelable entry : stored.elements) {
                entries.put(entry.pk, entry);
            }
            stored.dispose();
        }
        WorkSpaceParcelable workSpace = new WorkSpaceParcelable();
        workSpace.metaData = new WorkSpaceMetaDataParcelable(FAVORITE_ENTITY);
        workSpace.metaData.id = FAVORITE_WSP_ID;
        workSpace.elements = new ArrayList<>();
        for (EntityFavoriteContainerParcelable entityFavorites : favorites.favorites.values()) {
            if (entityFavorites.data != null && entityFavorites.data.rows != null) {
                for (AttributeContainerParcelable row : entityFavorites.data.rows) {
                    entries.put(row.pk, row);
                }
            }
            for (String pk : entityFavorites.newPks) {
                if (entries.containsKey(pk)) {
                    entries.get(pk).favorite = true;
                    workSpace.elements.add(entries.get(pk));
                }
            }
        }
        mResultParcelable = workSpace;
        super.writeToOfflineStorage(pResult);
        if (favorites.lastSyncDate != null) {
            PersistenceLogicController.persistLong(mContext, LAST_SYNC_DATE, favorites.lastSyncDate.getTime());
        }
    }
}
