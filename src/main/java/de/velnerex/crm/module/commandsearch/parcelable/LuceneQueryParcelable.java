/*
 * Parcels a search text and a list of entity names, written and read in the same order: the string
 * first, then the string list.
 */
package de.velnerex.crm.module.commandsearch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A command search: the text and the entities whose records it searches.
 */
public class LuceneQueryParcelable implements Parcelable {

    public String query;

    /**
     * Starts empty for objects made with the default constructor. The Parcel constructor replaces
     * it with whatever was written, which is null if a null list was parcelled.
     */
    public ArrayList<String> selectedEntities = new ArrayList<>();

    public LuceneQueryParcelable() {
        // Default Constructor
    }

    protected LuceneQueryParcelable(Parcel in) {
        query = in.readString();
        selectedEntities = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(query);
        out.writeStringList(selectedEntities);
    }

    public static final Creator<LuceneQueryParcelable> CREATOR = new Creator<LuceneQueryParcelable>() {
        @Override
        public LuceneQueryParcelable createFromParcel(Parcel source) {
            return new LuceneQueryParcelable(source);
        }

        @Override
        public LuceneQueryParcelable[] newArray(int size) {
            return new LuceneQueryParcelable[size];
        }
    };
}
