package de.velnerex.crm.module.commandsearch;

import de.velnerex.crm.R;

/**
 * What a command item does (see {@link CommandSearchController#doAction}), with the drawables that mark it: an
 * overlay on its icon and the source it was found in.
 */
public enum CommandSearchStrategy {
    /** A record the full-text search found: opens it. */
    LUCENE_ENTRY(0, R.drawable.ic_search),
    /** A record named by a CRM link or MyCRM: opens it. */
    CRM_BOOKMARK(R.drawable.ic_open, 0),
    /** A search of a CRM link or MyCRM: lists the records of the entity that contain its text. */
    CRM_SEARCH(R.drawable.ic_search, 0),
    /** An entity: opens its search. */
    ENTITY(0, 0);

    final int mOverlayRes;

    final int mSourceRes;

    CommandSearchStrategy(int overlayRes, int sourceRes) {
        mOverlayRes = overlayRes;
        mSourceRes = sourceRes;
    }
}
