package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The membership of a record in a workspace, with the record's position there.
 */
public class RelationWspAcParcelable implements Parcelable {

    /** The pk of the record. */
    public String acPk;

    /** The id of the workspace. */
    public String wspId;

    /** The position of the record in the workspace. */
    public int order;

    public RelationWspAcParcelable() {
        // Default Constructor
    }

    protected RelationWspAcParcelable(Parcel in) {
        acPk = in.readString();
        wspId = in.readString();
        order = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(acPk);
        out.writeString(wspId);
        out.writeInt(order);
    }

    public static final Creator<RelationWspAcParcelable> CREATOR = new Creator<RelationWspAcParcelable>() {
        @Override
        public RelationWspAcParcelable createFromParcel(Parcel source) {
            return new RelationWspAcParcelable(source);
        }

        @Override
        public RelationWspAcParcelable[] newArray(int size) {
            return new RelationWspAcParcelable[size];
        }
    };
}
