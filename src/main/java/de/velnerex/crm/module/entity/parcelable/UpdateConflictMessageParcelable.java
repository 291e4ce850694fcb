package de.velnerex.crm.module.entity.parcelable;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * A status message telling that the record was changed on the server since it was loaded, so it
 * cannot be saved as it is.
 */
@JsonTypeName("UpdateConflictMessage")
public class UpdateConflictMessageParcelable extends StatusMessageParcelable {

    public UpdateConflictMessageParcelable() {
        _type = "UpdateConflictMessage";
    }

    protected UpdateConflictMessageParcelable(Parcel in) {
        super(in);
    }

    /** Its own creator, so a parcelled conflict comes back as a conflict. */
    public static final Creator<UpdateConflictMessageParcelable> CREATOR = new Creator<UpdateConflictMessageParcelable>() {
        @Override
        public UpdateConflictMessageParcelable createFromParcel(Parcel source) {
            return new UpdateConflictMessageParcelable(source);
        }

        @Override
        public UpdateConflictMessageParcelable[] newArray(int size) {
            return new UpdateConflictMessageParcelable[size];
        }
    };
}
