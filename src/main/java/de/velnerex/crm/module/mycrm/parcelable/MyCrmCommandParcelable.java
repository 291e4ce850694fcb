/*
 * A MyCRM tree entry that runs one command. Jackson selects it by the "COMMAND" type. A parcel
 * carries displayName and then command. convertTo hands callers the stored command object itself.
 */
package de.velnerex.crm.module.mycrm.parcelable;

import android.os.Parcel;

import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;

/**
 * A command of the MyCRM tree, e.g. a bookmark of a record or a search.
 */
public class MyCrmCommandParcelable extends AbstractMyCrmParcelable {

    public CommandItemParcelable command;

    public MyCrmCommandParcelable() {
        // Default Constructor
    }

    /**
     * displayName is inherited from the abstract entry. It is read first because writeToParcel
     * writes it first.
     */
    protected MyCrmCommandParcelable(Parcel in) {
        displayName = in.readString();
        command = in.readParcelable(MyCrmCommandParcelable.class.getClassLoader());
    }

    @Override
    public CommandItemParcelable convertTo() {
        // Returns null when no command was set.
        return command;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(displayName);
        // A null command is allowed: writeParcelable writes a marker that reads back as null.
        out.writeParcelable(command, flags);
    }

    public static final Creator<MyCrmCommandParcelable> CREATOR = new Creator<MyCrmCommandParcelable>() {
        @Override
        public MyCrmCommandParcelable createFromParcel(Parcel source) {
            return new MyCrmCommandParcelable(source);
        }

        @Override
        public MyCrmCommandParcelable[] newArray(int size) {
            return new MyCrmCommandParcelable[size];
        }
    };
}
