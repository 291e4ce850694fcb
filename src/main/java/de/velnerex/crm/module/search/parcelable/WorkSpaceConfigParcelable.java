package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The workspace configuration stored with a draft. No setting of it is read so far.
 */
public class WorkSpaceConfigParcelable implements Parcelable {

    public WorkSpaceConfigParcelable() {
        // Default Constructor
    }

    protected WorkSpaceConfigParcelable(Parcel in) {
        // Nothing is parcelled.
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Nothing is parcelled.
    }

    public static final Creator<WorkSpaceConfigParcelable> CREATOR = new Creator<WorkSpaceConfigParcelable>() {
        @Override
        public WorkSpaceConfigParcelable createFromParcel(Parcel source) {
            return new WorkSpaceConfigParcelable(source);
        }

        @Override
        public WorkSpaceConfigParcelable[] newArray(int size) {
            return new WorkSpaceConfigParcelable[size];
        }
    };
}
