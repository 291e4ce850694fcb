package de.velnerex.crm.module.resolver;

import android.os.Parcel;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.UpdateWorkSpaceEvent;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.session.parcelable.FragmentFinderParcelable;
import de.velnerex.crm.module.session.parcelable.WorkSpaceRecoveryParcelable;

import java.util.Observable;
import java.util.Observer;

/**
 * Knows which workspace a list level shows: getWorkSpaceCommand gives the command that loads it for the level
 * mFragmentTag. While it lives it observes DefaultObservable and follows the id of the workspace loaded for its
 * level (also across a session recovery), so that an offline request finds the stored copy again.
 */
public abstract class WorkSpaceResolverParcelable extends FragmentFinderParcelable implements Observer {

    /** The entry of the workspace that is open in the detail level. */
    public AttributeContainerParcelable mCurrentEntry;

    /** The id of the workspace last loaded for mFragmentTag; null before the first result. */
    public String mWorkSpaceId;

    protected WorkSpaceResolverParcelable() {
        DefaultObservable.getInstance().addObserver(this);
    }

    protected WorkSpaceResolverParcelable(Parcel in) {
        super(in);
        mCurrentEntry = in.readParcelable(WorkSpaceResolverParcelable.class.getClassLoader());
        mWorkSpaceId = in.readString();
        DefaultObservable.getInstance().addObserver(this);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(mCurrentEntry, flags);
        out.writeString(mWorkSpaceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the command that loads the workspace for the level mFragmentTag and posts it as UpdateWorkSpaceEvent
     */
    public abstract AbstractCommand getWorkSpaceCommand();

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof UpdateWorkSpaceEvent) {
            UpdateWorkSpaceEvent event = (UpdateWorkSpaceEvent) data;
            if (mFragmentTag != null && mFragmentTag.equals(event.getFragmentTag()) && event.getWorkSpace().metaData != null) {
                mWorkSpaceId = event.getWorkSpace().metaData.id;
            }
        } else if (data instanceof WorkSpaceRecoveryParcelable && mWorkSpaceId != null
                && mWorkSpaceId.equals(((WorkSpaceRecoveryParcelable) data).oldMetaData.id)) {
            mWorkSpaceId = ((WorkSpaceRecoveryParcelable) data).newId;
        }
    }

    public void dispose() {
        DefaultObservable.getInstance().deleteObserver(this);
    }
}
