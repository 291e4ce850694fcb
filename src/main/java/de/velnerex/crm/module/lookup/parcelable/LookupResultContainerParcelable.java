/*
 * The entries a lookup offers for one field, parcelled as a typed list. No class names are written
 * per element, so every element must be a LookupSelectItemParcelable, and
 * LookupSelectItemParcelable.CREATOR rebuilds them all.
 */
package de.velnerex.crm.module.lookup.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The entries a lookup offers for one field.
 */
public class LookupResultContainerParcelable implements Parcelable {

    public ArrayList<LookupSelectItemParcelable> items;

    public LookupResultContainerParcelable() {
        // Default Constructor
    }

    private LookupResultContainerParcelable(Parcel source) {
        // A list written as null comes back as null, not as an empty list. A null element comes
        // back as a null entry.
        this.items = source.createTypedArrayList(LookupSelectItemParcelable.CREATOR);
    }

    public static final Creator<LookupResultContainerParcelable> CREATOR
            = new Creator<LookupResultContainerParcelable>() {
        public LookupResultContainerParcelable createFromParcel(Parcel in) {
            return new LookupResultContainerParcelable(in);
        }

        public LookupResultContainerParcelable[] newArray(int size) {
            return new LookupResultContainerParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a length and then each element through its own writeToParcel. A null list is
        // written as a single marker.
        dest.writeTypedList(this.items);
    }
}
