/*
 * Carries a server search result across an Android Parcel as three nested Parcelables: metadata,
 * result config and a row container. Each part is written with its class name and rebuilt by its
 * own CREATOR, and a part that is null stays null.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A search result as the server sends it: the workspace metadata, the result config and the rows.
 */
public class WorkSpaceResultContainerParcelable implements Parcelable {

    /** The metaData. */
    public WorkSpaceMetaDataParcelable metaData;

    /** The result config. */
    public ResultConfigParcelable config;

    /** The data. */
    public JsonDataContainerParcelable data;

    public WorkSpaceResultContainerParcelable() {
        // Default Constructor
    }

    protected WorkSpaceResultContainerParcelable(Parcel in) {
        // The three reads follow the write order of metaData, config, data. A mismatch would hand
        // one type's bytes to another type's creator.
        metaData = in.readParcelable(WorkSpaceResultContainerParcelable.class.getClassLoader());
        config = in.readParcelable(WorkSpaceResultContainerParcelable.class.getClassLoader());
        data = in.readParcelable(WorkSpaceResultContainerParcelable.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // flags are passed on, so the nested objects are written with the same write flags as this
        // one.
        out.writeParcelable(metaData, flags);
        out.writeParcelable(config, flags);
        out.writeParcelable(data, flags);
    }

    public static final Creator<WorkSpaceResultContainerParcelable> CREATOR = new Creator<WorkSpaceResultContainerParcelable>() {
        @Override
        public WorkSpaceResultContainerParcelable createFromParcel(Parcel source) {
            return new WorkSpaceResultContainerParcelable(source);
        }

        @Override
        public WorkSpaceResultContainerParcelable[] newArray(int size) {
            return new WorkSpaceResultContainerParcelable[size];
        }
    };
}
