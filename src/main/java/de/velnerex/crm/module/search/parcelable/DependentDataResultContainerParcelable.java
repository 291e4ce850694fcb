package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * The answer to a dependent data query, keyed by the pk of the record the query was made for.
 */
public class DependentDataResultContainerParcelable implements Parcelable {

    /** The entries, keyed by record pk. */
    public Map<String, DependentDataEntryContainerParcelable> entries;

    public DependentDataResultContainerParcelable() {
        // Default Constructor
    }

    protected DependentDataResultContainerParcelable(Parcel in) {
        entries = in.readHashMap(DependentDataResultContainerParcelable.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeMap(entries);
    }

    public static final Creator<DependentDataResultContainerParcelable> CREATOR = new Creator<DependentDataResultContainerParcelable>() {
        @Override
        public DependentDataResultContainerParcelable createFromParcel(Parcel source) {
            return new DependentDataResultContainerParcelable(source);
        }

        @Override
        public DependentDataResultContainerParcelable[] newArray(int size) {
            return new DependentDataResultContainerParcelable[size];
        }
    };
}
