package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The rows of a search result.
 */
public class JsonDataContainerParcelable implements Parcelable {

    /** The rows. */
    public ArrayList<AttributeContainerParcelable> rows;

    public JsonDataContainerParcelable() {
        // Default Constructor
    }

    protected JsonDataContainerParcelable(Parcel in) {
        // Each row is read back with the creator of its own class, so drafts stay drafts.
        rows = new ArrayList<AttributeContainerParcelable>();
        in.readList(rows, JsonDataContainerParcelable.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(rows);
    }

    public static final Creator<JsonDataContainerParcelable> CREATOR = new Creator<JsonDataContainerParcelable>() {
        @Override
        public JsonDataContainerParcelable createFromParcel(Parcel source) {
            return new JsonDataContainerParcelable(source);
        }

        @Override
        public JsonDataContainerParcelable[] newArray(int size) {
            return new JsonDataContainerParcelable[size];
        }
    };
}
