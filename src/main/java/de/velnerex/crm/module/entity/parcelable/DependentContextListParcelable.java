package de.velnerex.crm.module.entity.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The context a workspace list is opened in, handed on with its table model. The callers so far
 * open lists without a context and pass null.
 */
public class DependentContextListParcelable implements Parcelable {

    public DependentContextListParcelable() {
        // Default Constructor
    }

    protected DependentContextListParcelable(Parcel in) {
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

    public static final Creator<DependentContextListParcelable> CREATOR = new Creator<DependentContextListParcelable>() {
        @Override
        public DependentContextListParcelable createFromParcel(Parcel source) {
            return new DependentContextListParcelable(source);
        }

        @Override
        public DependentContextListParcelable[] newArray(int size) {
            return new DependentContextListParcelable[size];
        }
    };
}
