package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the server needs to create or look up values for an entry of a workspace: the result
 * config, the workspace metadata and the entry (null for a new one).
 */
public class WorkSpaceWriteParameterParcelable implements Parcelable {

    /** The result config. */
    public ResultConfigParcelable config;

    /** The metaData. */
    public WorkSpaceMetaDataParcelable metaData;

    /** The entry. */
    public AttributeContainerParcelable entry;

    public WorkSpaceWriteParameterParcelable(ResultConfigParcelable config, WorkSpaceMetaDataParcelable metaData, AttributeContainerParcelable entry) {
        this.config = config;
        this.metaData = metaData;
        this.entry = entry;
    }

    protected WorkSpaceWriteParameterParcelable(Parcel in) {
        config = in.readParcelable(WorkSpaceWriteParameterParcelable.class.getClassLoader());
        metaData = in.readParcelable(WorkSpaceWriteParameterParcelable.class.getClassLoader());
        entry = in.readParcelable(WorkSpaceWriteParameterParcelable.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(config, flags);
        out.writeParcelable(metaData, flags);
        out.writeParcelable(entry, flags);
    }

    public static final Creator<WorkSpaceWriteParameterParcelable> CREATOR = new Creator<WorkSpaceWriteParameterParcelable>() {
        @Override
        public WorkSpaceWriteParameterParcelable createFromParcel(Parcel source) {
            return new WorkSpaceWriteParameterParcelable(source);
        }

        @Override
        public WorkSpaceWriteParameterParcelable[] newArray(int size) {
            return new WorkSpaceWriteParameterParcelable[size];
        }
    };
}
