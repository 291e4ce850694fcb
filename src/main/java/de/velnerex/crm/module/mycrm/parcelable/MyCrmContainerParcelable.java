/*
 * Carries the root folder of a MyCRM tree across an Android Parcel. writeToParcel writes root as
 * one nested parcelable, and the Parcel constructor, reached through CREATOR, reads it back in the
 * same position.
 */
package de.velnerex.crm.module.mycrm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's MyCRM tree.
 */
public class MyCrmContainerParcelable implements Parcelable {

    public MyCrmFolderParcelable root;

    public MyCrmContainerParcelable() {
        // Default Constructor
    }

    protected MyCrmContainerParcelable(Parcel in) {
        // This read mirrors the single writeParcelable call in writeToParcel, so a null root that
        // was written comes back as null.
        root = in.readParcelable(MyCrmContainerParcelable.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(root, flags);
    }

    public static final Creator<MyCrmContainerParcelable> CREATOR = new Creator<MyCrmContainerParcelable>() {
        @Override
        public MyCrmContainerParcelable createFromParcel(Parcel source) {
            return new MyCrmContainerParcelable(source);
        }

        @Override
        public MyCrmContainerParcelable[] newArray(int size) {
            return new MyCrmContainerParcelable[size];
        }
    };
}
