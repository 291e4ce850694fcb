/*
 * Parcels the list of command items as a typed list. Each item is written by CommandItemParcelable
 * itself and rebuilt through its CREATOR, so no class names go into the parcel.
 */
package de.velnerex.crm.module.commandsearch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The result of a command search: commands first, then, after a divider, the matching records.
 */
public class CommandResultParcelable implements Parcelable {

    public ArrayList<CommandItemParcelable> commandItems;

    public CommandResultParcelable() {
        // Default Constructor
    }

    protected CommandResultParcelable(Parcel in) {
        // createTypedArrayList returns null when a null list was written, so commandItems can come
        // back null rather than empty.
        commandItems = in.createTypedArrayList(CommandItemParcelable.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(commandItems);
    }

    public static final Creator<CommandResultParcelable> CREATOR = new Creator<CommandResultParcelable>() {
        @Override
        public CommandResultParcelable createFromParcel(Parcel source) {
            return new CommandResultParcelable(source);
        }

        @Override
        public CommandResultParcelable[] newArray(int size) {
            return new CommandResultParcelable[size];
        }
    };
}
