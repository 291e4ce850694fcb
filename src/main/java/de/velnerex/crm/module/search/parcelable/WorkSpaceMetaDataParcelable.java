package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identifies a workspace: its id, its entity, and whether new entries may be added to it.
 */
public class WorkSpaceMetaDataParcelable implements Parcelable {

    /** The workspace id. */
    public String id;

    /** The entity. */
    public String entity;

    public boolean insertAllowed;

    public WorkSpaceMetaDataParcelable() {
        // Default Constructor
    }

    /** A workspace of the entity that has no id yet. */
    public WorkSpaceMetaDataParcelable(String entity) {
        this.entity = entity;
    }

    protected WorkSpaceMetaDataParcelable(Parcel in) {
        id = in.readString();
        entity = in.readString();
        insertAllowed = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(entity);
        out.writeByte((byte) (insertAllowed ? 1 : 0));
    }

    public static final Creator<WorkSpaceMetaDataParcelable> CREATOR = new Creator<WorkSpaceMetaDataParcelable>() {
        @Override
        public WorkSpaceMetaDataParcelable createFromParcel(Parcel source) {
            return new WorkSpaceMetaDataParcelable(source);
        }

        @Override
        public WorkSpaceMetaDataParcelable[] newArray(int size) {
            return new WorkSpaceMetaDataParcelable[size];
        }
    };
}
