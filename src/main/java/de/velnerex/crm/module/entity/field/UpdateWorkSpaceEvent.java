package de.velnerex.crm.module.entity.field;

import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

/**
 * A workspace was loaded or changed for the level tagged fragmentTag (which shows its current
 * entry).
 */
public class UpdateWorkSpaceEvent {

    private final WorkSpaceParcelable mWorkSpace;
    private final String mFragmentTag;

    public UpdateWorkSpaceEvent(WorkSpaceParcelable workSpace, String fragmentTag) {
        mWorkSpace = workSpace;
        mFragmentTag = fragmentTag;
    }

    public WorkSpaceParcelable getWorkSpace() {
        return mWorkSpace;
    }

    public String getFragmentTag() {
        return mFragmentTag;
    }
}
