package de.velnerex.crm.module.commandsearch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.module.entity.command.OpenWorkSpaceListLevelContainerCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.resolver.ExtendedSearchWorkSpaceResolverParcelable;
import de.velnerex.crm.module.resolver.SingleEntryWorkSpaceResolverParcelable;
import de.velnerex.crm.module.resolver.WorkSpaceResolverParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

/**
 * Runs command items and gives their drawables, as their {@link CommandSearchStrategy} says.
 */
public class CommandSearchController {

    private final CommandSearchStrategy mStrategy;

    public CommandSearchController(CommandSearchStrategy strategy) {
        mStrategy = strategy;
    }

    /**
     * An entity item is handed to the main screen (DefaultObservable), which opens the entity's search. A record
     * item opens the record in a new workspace list; a search item lists the records of its entity that contain the
     * text at the end of its "searchLink" (after the last "=" or "/").
     */
    public void doAction(CommandItemParcelable item, AbstractLevelFragment.RetainedVO retainedVO) {
        if (mStrategy == CommandSearchStrategy.ENTITY) {
            DefaultObservable.getInstance().handleCommandItem(item);
            return;
        }
        WorkSpaceResolverParcelable resolver;
        if (mStrategy == CommandSearchStrategy.CRM_SEARCH) {
            SearchParcelable search = new SearchParcelable();
            search.entity = item.entity;
            ExtendedSearchWorkSpaceResolverParcelable searchResolver = new ExtendedSearchWorkSpaceResolverParcelable(search, false);
            String link = item.metaInfo.get("searchLink");
            searchResolver.mQuery = link.substring(Math.max(link.lastIndexOf('='), link.lastIndexOf('/')) + 1);
            resolver = searchResolver;
        } else {
            SingleEntryWorkSpaceResolverParcelable entryResolver = new SingleEntryWorkSpaceResolverParcelable();
            entryResolver.mEntity = item.entity;
            entryResolver.mPks = new ArrayList<>();
            entryResolver.mPks.add(item.id);
            resolver = entryResolver;
        }
        retainedVO.mRetainedFragment.getCommandLogicController().createCommandChain(retainedVO.mRetainedFragment,
                new OpenWorkSpaceListLevelContainerCommand(item.entity, item.displayName, 0, mStrategy != CommandSearchStrategy.CRM_SEARCH,
                        resolver, null, retainedVO.mCursorMainFragment));
    }

    /**
     * @return the icon of the item's entity
     */
    public Drawable getDrawable(Context context, CommandItemParcelable item) {
        return Utilities.resolveDrawable(context, item.entity);
    }

    public Drawable getOverlayDrawable(Context context, CommandItemParcelable item) {
        return mStrategy.mOverlayRes != 0 ? ContextCompat.getDrawable(context, mStrategy.mOverlayRes) : null;
    }

    public Drawable getSourceDrawable(Context context, CommandItemParcelable item) {
        return mStrategy.mSourceRes != 0 ? ContextCompat.getDrawable(context, mStrategy.mSourceRes) : null;
    }
}
