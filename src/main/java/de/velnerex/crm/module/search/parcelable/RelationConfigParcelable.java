package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One relation of a dependent data query: its name, how many related records to return at most,
 * and the result config for them.
 */
public class RelationConfigParcelable implements Parcelable {

    public int topCount;

    /** The relation name. */
    public String relationName;

    /** The result config. */
    public ResultConfigParcelable config;

    public RelationConfigParcelable() {
        // Default Constructor
    }

    protected RelationConfigParcelable(Parcel in) {
        topCount = in.readInt();
        relationName = in.readString();
        config = in.readParcelable(RelationConfigParcelable.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(topCount);
        out.writeString(relationName);
        out.writeParcelable(config, flags);
    }

    public static final Creator<RelationConfigParcelable> CREATOR = new Creator<RelationConfigParcelable>() {
        @Override
        public RelationConfigParcelable createFromParcel(Parcel source) {
            return new RelationConfigParcelable(source);
        }

        @Override
        public RelationConfigParcelable[] newArray(int size) {
            return new RelationConfigParcelable[size];
        }
    };
}
