/*
 * Carries one record's display name in one workspace across an Android Parcel. The parcel
 * constructor must read the three strings in the same order writeToParcel writes them, and CREATOR
 * is what the platform calls to rebuild an instance.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The display name a record has in one workspace.
 */
public class AttributeContainerDisplayNameParcelable implements Parcelable {

    /** The pk of the record. */
    public String acPk;

    /** The id of the workspace. */
    public String wspId;

    /** The display name. */
    public String displayName;

    public AttributeContainerDisplayNameParcelable() {
        // Default Constructor
    }

    /**
     * Reads acPk, wspId and displayName in write order. All three are strings, so swapping two
     * reads would not fail; it would silently mix up the values.
     */
    protected AttributeContainerDisplayNameParcelable(Parcel in) {
        acPk = in.readString();
        wspId = in.readString();
        displayName = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(acPk);
        out.writeString(wspId);
        out.writeString(displayName);
    }

    public static final Creator<AttributeContainerDisplayNameParcelable> CREATOR = new Creator<AttributeContainerDisplayNameParcelable>() {
        @Override
        public AttributeContainerDisplayNameParcelable createFromParcel(Parcel source) {
            return new AttributeContainerDisplayNameParcelable(source);
        }

        @Override
        public AttributeContainerDisplayNameParcelable[] newArray(int size) {
            return new AttributeContainerDisplayNameParcelable[size];
        }
    };
}
