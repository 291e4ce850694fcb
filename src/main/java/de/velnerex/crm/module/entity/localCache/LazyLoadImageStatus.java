package de.velnerex.crm.module.entity.localCache;

import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

/**
 * Asks LazyLoadImageObserverHelper to load the images of an entry that are not cached yet.
 */
public class LazyLoadImageStatus {

    private final AttributeContainerParcelable mAc;

    public LazyLoadImageStatus(AttributeContainerParcelable ac) {
        mAc = ac;
    }

    public AttributeContainerParcelable getAc() {
        return mAc;
    }
}
