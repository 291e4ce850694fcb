/*
 * Looks up entity metadata either straight from the database or through a list cached in a
 * retained fragment. Each lookup by ID or shortcut is a linear scan over that full list. Callers
 * without a fragment pass null and get a fresh read each time. The masks it returns are the
 * strings AttributeMetaDataLogicController parses into attribute names.
 */
package de.velnerex.crm.core.persistence.controller;

import android.support.annotation.Nullable;

import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.command.SaveListStateCache;
import de.velnerex.crm.core.command.SaveListStateParcelableCacheAccessor;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class EntityMetaDataLogicController {

    /**
     * Returns null for an empty ID or when no entry matches. Otherwise it returns the first entry
     * whose id equals entityId exactly.
     */
    public static EntityMetaDataParcelable resolveEntityMetaData(RetainedFragment retainedFragment, String entityId) {
        if (Utilities.isEmpty(entityId)) {
            return null;
        }
        EntityMetaDataParcelable result = null;
        List<EntityMetaDataParcelable> metaDatas = resolveEntityMetaDatas(retainedFragment);
        if (metaDatas != null && metaDatas.size() >= 0) {
            for (EntityMetaDataParcelable metaDataParcelable : metaDatas) {
                if (metaDataParcelable.id.equals(entityId)) {
                    result = metaDataParcelable;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * With a fragment, the list is cached under "entityMetaData" and reused. A cached empty list
     * counts as missing and triggers another read, so an empty table is read again on every call.
     * Without a fragment, every call queries the database.
     */
    public static ArrayList<EntityMetaDataParcelable> resolveEntityMetaDatas(RetainedFragment retainedFragment) {
        ArrayList<EntityMetaDataParcelable> result;
        if (retainedFragment != null) {
            SaveListStateCache<EntityMetaDataParcelable> cache = new SaveListStateParcelableCacheAccessor<EntityMetaDataParcelable>(retainedFragment).getCache();
            result = cache.get("entityMetaData");
            if (result == null || result.size() == 0) {
                result = DatabaseManager.getInstance().readEntries(
                        EntityMetaDataParcelable.class, new Predicate());
                cache.put("entityMetaData", result);
            }
        } else {
            result = DatabaseManager.getInstance().readEntries(
                    EntityMetaDataParcelable.class, new Predicate());
        }
        return result;
    }

    /**
     * Collects the id of every metadata entry, in the order resolveEntityMetaDatas returns them.
     */
    public static ArrayList<String> availableEntities(RetainedFragment retainedFragment) {
        ArrayList<String> availableEntities = new ArrayList<>();
        for (EntityMetaDataParcelable metaDataParcelable : resolveEntityMetaDatas(retainedFragment)) {
            availableEntities.add(metaDataParcelable.id);
        }
        return availableEntities;
    }

    public static boolean isAvailable(String entity, RetainedFragment retainedFragment) {
        return availableEntities(retainedFragment).contains(entity);
    }

    /**
     * An entity is creatable only when its metadata exists, its creatable flag is set, and at
     * least one of its attributes is editable.
     */
    public static boolean isCreatable(String entity) {
        EntityMetaDataParcelable metaDataParcelable = resolveEntityMetaData(null, entity);
        return metaDataParcelable != null && metaDataParcelable.creatable && AttributeMetaDataLogicController.hasEditableFields(entity);
    }

    /**
     * Returns the id of the first entry whose shortCut equals shortcutId, or null when none does.
     * Each entry scanned must have a non-null shortCut, because equals is called on it.
     */
    public static String resolveEntityId(String shortcutId, RetainedFragment retainedFragment) {
        String id = null;
        for (EntityMetaDataParcelable metaDataParcelable : resolveEntityMetaDatas(retainedFragment)) {
            if (metaDataParcelable.shortCut.equals(shortcutId)) {
                id = metaDataParcelable.id;
                break;
            }
        }
        return id;
    }

    /**
     * Returns the quick mask for a quick entry and the regular mask otherwise. The result is null
     * when the metadata or the chosen field is null.
     */
    @Nullable
    public static String resolveMask(boolean isQuickEntry, EntityMetaDataParcelable entityMetaDataParcelable) {
        return isQuickEntry ? getQuickMask(entityMetaDataParcelable) : getMask(entityMetaDataParcelable);
    }

    private static String getMask(EntityMetaDataParcelable entityMetaDataParcelable) {
        return entityMetaDataParcelable != null && entityMetaDataParcelable.mask != null ? entityMetaDataParcelable.mask : null;
    }

    private static String getQuickMask(EntityMetaDataParcelable entityMetaDataParcelable) {
        return entityMetaDataParcelable != null && entityMetaDataParcelable.quickMask != null ? entityMetaDataParcelable.quickMask : null;
    }
}
