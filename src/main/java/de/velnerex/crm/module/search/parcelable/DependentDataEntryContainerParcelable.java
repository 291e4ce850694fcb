/*
 * Carries a map from relation name to search result across an Android Parcel. writeMap and
 * readHashMap handle the whole map, and the values are resolved with this class's loader.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * The records related to one record, as one search result per relation name.
 */
public class DependentDataEntryContainerParcelable implements Parcelable {

    /** The results, keyed by relation name. */
    public Map<String, WorkSpaceResultContainerParcelable> relations;

    public DependentDataEntryContainerParcelable() {
        // Default Constructor
    }

    protected DependentDataEntryContainerParcelable(Parcel in) {
        // readHashMap returns a raw HashMap that is assigned without a type check. This class
        // loader must see WorkSpaceResultContainerParcelable to rebuild the values, and a map
        // written as null reads back as null.
        relations = in.readHashMap(DependentDataEntryContainerParcelable.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeMap(relations);
    }

    public static final Creator<DependentDataEntryContainerParcelable> CREATOR = new Creator<DependentDataEntryContainerParcelable>() {
        @Override
        public DependentDataEntryContainerParcelable createFromParcel(Parcel source) {
            return new DependentDataEntryContainerParcelable(source);
        }

        @Override
        public DependentDataEntryContainerParcelable[] newArray(int size) {
            return new DependentDataEntryContainerParcelable[size];
        }
    };
}
