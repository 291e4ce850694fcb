/*
 * Holds one earlier query and parcels it with writeParcelable, which writes the class name before
 * the data, so readParcelable can rebuild it with this class's loader.
 */
package de.velnerex.crm.module.commandsearch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A command search the user ran before.
 */
public class SearchHistoryParcelable implements Parcelable {

    public LuceneQueryParcelable data;

    public SearchHistoryParcelable() {
        // Default Constructor
    }

    protected SearchHistoryParcelable(Parcel in) {
        data = in.readParcelable(SearchHistoryParcelable.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null query may be written; readParcelable then returns null for it.
        out.writeParcelable(data, flags);
    }

    public static final Creator<SearchHistoryParcelable> CREATOR = new Creator<SearchHistoryParcelable>() {
        @Override
        public SearchHistoryParcelable createFromParcel(Parcel source) {
            return new SearchHistoryParcelable(source);
        }

        @Override
        public SearchHistoryParcelable[] newArray(int size) {
            return new SearchHistoryParcelable[size];
        }
    };
}
