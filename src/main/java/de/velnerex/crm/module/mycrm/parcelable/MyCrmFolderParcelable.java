/*
 * A folder node of the MyCRM tree that parcels its display name followed by its child nodes.
 * writeToParcel and the Parcel constructor keep the same order, and children may hold any
 * AbstractMyCrmParcelable, including further folders.
 */
package de.velnerex.crm.module.mycrm.parcelable;

import android.os.Parcel;

import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;

import java.util.ArrayList;

/**
 * A folder of the MyCRM tree.
 */
public class MyCrmFolderParcelable extends AbstractMyCrmParcelable {

    public ArrayList<AbstractMyCrmParcelable> children;

    public MyCrmFolderParcelable() {
        // Default Constructor
    }

    protected MyCrmFolderParcelable(Parcel in) {
        displayName = in.readString();
        // readList appends into an existing list, so the list is created before reading; after
        // unparceling, children is a list even when the written one was empty.
        children = new ArrayList<>();
        in.readList(children, MyCrmFolderParcelable.class.getClassLoader());
    }

    @Override
    public CommandItemParcelable convertTo() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(displayName);
        out.writeList(children);
    }

    public static final Creator<MyCrmFolderParcelable> CREATOR = new Creator<MyCrmFolderParcelable>() {
        @Override
        public MyCrmFolderParcelable createFromParcel(Parcel source) {
            return new MyCrmFolderParcelable(source);
        }

        @Override
        public MyCrmFolderParcelable[] newArray(int size) {
            return new MyCrmFolderParcelable[size];
        }
    };
}
