/*
 * Wraps the list of history entries for the parcel. Entries are written with writeTypedList and
 * rebuilt through SearchHistoryParcelable.CREATOR, so every element is read back as that type.
 */
package de.velnerex.crm.module.commandsearch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The user's earlier command searches, the latest first.
 */
public class SearchHistoryContainerParcelable implements Parcelable {

    public ArrayList<SearchHistoryParcelable> data;

    public SearchHistoryContainerParcelable() {
        // Default Constructor
    }

    protected SearchHistoryContainerParcelable(Parcel in) {
        // A null list written by writeTypedList comes back as null, not as an empty list.
        data = in.createTypedArrayList(SearchHistoryParcelable.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(data);
    }

    public static final Creator<SearchHistoryContainerParcelable> CREATOR = new Creator<SearchHistoryContainerParcelable>() {
        @Override
        public SearchHistoryContainerParcelable createFromParcel(Parcel source) {
            return new SearchHistoryContainerParcelable(source);
        }

        @Override
        public SearchHistoryContainerParcelable[] newArray(int size) {
            return new SearchHistoryContainerParcelable[size];
        }
    };
}
