package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks for the records related through a relation to the current entry of a master workspace.
 */
public class DependentWorkSpaceQueryParameterParcelable implements Parcelable {

    /** The id of the master workspace. */
    public String workSpaceId;

    /** The entity of the master workspace. */
    public String entity;

    /** The pk of the master workspace's current entry. */
    public String pk;

    /** The relation. */
    public String relation;

    /** The master's current entry must be set. */
    public DependentWorkSpaceQueryParameterParcelable(WorkSpaceParcelable master, String relation) {
        this.workSpaceId = master.metaData.id;
        this.entity = master.metaData.entity;
        this.pk = master.mCurrentEntry.pk;
        this.relation = relation;
    }

    protected DependentWorkSpaceQueryParameterParcelable(Parcel in) {
        workSpaceId = in.readString();
        entity = in.readString();
        pk = in.readString();
        relation = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(workSpaceId);
        out.writeString(entity);
        out.writeString(pk);
        out.writeString(relation);
    }

    public static final Creator<DependentWorkSpaceQueryParameterParcelable> CREATOR = new Creator<DependentWorkSpaceQueryParameterParcelable>() {
        @Override
        public DependentWorkSpaceQueryParameterParcelable createFromParcel(Parcel source) {
            return new DependentWorkSpaceQueryParameterParcelable(source);
        }

        @Override
        public DependentWorkSpaceQueryParameterParcelable[] newArray(int size) {
            return new DependentWorkSpaceQueryParameterParcelable[size];
        }
    };
}
