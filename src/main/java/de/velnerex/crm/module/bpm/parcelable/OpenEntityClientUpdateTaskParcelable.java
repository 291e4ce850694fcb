/*
 * Carries an entity name and a list of primary keys, which Jackson fills from JSON and which are
 * parcelled in field order: entity, then pks.
 */
package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * Has the app open the records pks of the entity.
 */
public class OpenEntityClientUpdateTaskParcelable extends AbstractClientUpdateTaskParcelable {

    public String entity;

    public ArrayList<String> pks;

    /**
     * Jackson builds the object through this no-argument constructor and then sets the public
     * fields.
     */
    public OpenEntityClientUpdateTaskParcelable() {
        // Default Constructor
    }

    /**
     * Fields must be read back in the order writeToParcel writes them. A null pks list is written
     * and read back as null.
     */
    protected OpenEntityClientUpdateTaskParcelable(Parcel in) {
        entity = in.readString();
        pks = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(entity);
        out.writeStringList(pks);
    }

    public static final Creator<OpenEntityClientUpdateTaskParcelable> CREATOR = new Creator<OpenEntityClientUpdateTaskParcelable>() {
        @Override
        public OpenEntityClientUpdateTaskParcelable createFromParcel(Parcel source) {
            return new OpenEntityClientUpdateTaskParcelable(source);
        }

        @Override
        public OpenEntityClientUpdateTaskParcelable[] newArray(int size) {
            return new OpenEntityClientUpdateTaskParcelable[size];
        }
    };
}
