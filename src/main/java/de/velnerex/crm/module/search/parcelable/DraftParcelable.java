package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A record changed or created on the device and not yet saved on the server. It remembers the
 * record and workspace it was made from, whether it is locked, when it was made, when saving it
 * last failed, and the configuration of its workspace.
 */
public class DraftParcelable extends AttributeContainerParcelable {

    /** The pk of the record the draft was made from; null for a new record. */
    public String baseAC;

    /** The id of the workspace the draft was made in. */
    public String baseWspId;

    public boolean isLocked;

    public String draftDate;

    public String failureDate;

    public WorkSpaceConfigParcelable workSpaceConfig;

    public DraftParcelable() {
        // Default Constructor
    }

    /** A draft of the given record, see the copy constructor of AttributeContainerParcelable. */
    public DraftParcelable(AttributeContainerParcelable other) {
        super(other);
    }

    /** The fields of AttributeContainerParcelable come first in the parcel. */
    protected DraftParcelable(Parcel in) {
        super(in);
        baseAC = in.readString();
        baseWspId = in.readString();
        isLocked = in.readByte() == 1;
        draftDate = in.readString();
        failureDate = in.readString();
        workSpaceConfig = in.readParcelable(DraftParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(baseAC);
        out.writeString(baseWspId);
        out.writeByte((byte) (isLocked ? 1 : 0));
        out.writeString(draftDate);
        out.writeString(failureDate);
        out.writeParcelable(workSpaceConfig, flags);
    }

    /** Its own creator, so a parcelled draft comes back as a draft. */
    public static final Parcelable.Creator<DraftParcelable> CREATOR = new Parcelable.Creator<DraftParcelable>() {
        @Override
        public DraftParcelable createFromParcel(Parcel source) {
            return new DraftParcelable(source);
        }

        @Override
        public DraftParcelable[] newArray(int size) {
            return new DraftParcelable[size];
        }
    };
}
