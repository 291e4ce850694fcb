/*
 * Carries one relation's record count and capped flag across an Android Parcel, read back in the
 * same field order it is written.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The number of records related through one relation; moreData tells that the count was capped.
 */
public class CountResultParcelable implements Parcelable {

    /**
     * The count as sent. When moreData is set, this is the capped value, not the full number.
     */
    public int count;

    public boolean moreData;

    /** The relation. */
    public String relation;

    public CountResultParcelable() {
        // Default Constructor
    }

    protected CountResultParcelable(Parcel in) {
        count = in.readInt();
        // The flag travels as one byte, 1 for true and 0 for false, so any other byte value reads
        // as false.
        moreData = in.readByte() == 1;
        relation = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(count);
        out.writeByte((byte) (moreData ? 1 : 0));
        out.writeString(relation);
    }

    public static final Creator<CountResultParcelable> CREATOR = new Creator<CountResultParcelable>() {
        @Override
        public CountResultParcelable createFromParcel(Parcel source) {
            return new CountResultParcelable(source);
        }

        @Override
        public CountResultParcelable[] newArray(int size) {
            return new CountResultParcelable[size];
        }
    };
}
