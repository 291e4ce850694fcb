/*
 * Carries the relation configs of a dependent data query across an Android Parcel as a typed list.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Asks for the records related to one record through each of the given relations.
 */
public class DependentDataQueryParcelable implements Parcelable {

    /** The relations. */
    public ArrayList<RelationConfigParcelable> relations;

    public DependentDataQueryParcelable() {
        // Default Constructor
    }

    protected DependentDataQueryParcelable(Parcel in) {
        // createTypedArrayList rebuilds each element with RelationConfigParcelable.CREATOR, so the
        // parcel holds only element data and no class names. A list written as null reads back as
        // null.
        relations = in.createTypedArrayList(RelationConfigParcelable.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This must stay the typed form to match createTypedArrayList; a plain writeList would
        // write a layout the reader cannot parse.
        out.writeTypedList(relations);
    }

    public static final Creator<DependentDataQueryParcelable> CREATOR = new Creator<DependentDataQueryParcelable>() {
        @Override
        public DependentDataQueryParcelable createFromParcel(Parcel source) {
            return new DependentDataQueryParcelable(source);
        }

        @Override
        public DependentDataQueryParcelable[] newArray(int size) {
            return new DependentDataQueryParcelable[size];
        }
    };
}
