package de.velnerex.crm.module.commandsearch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of a command search result, of a CRM link or of MyCRM. actionType names its
 * {@link de.velnerex.crm.module.commandsearch.CommandSearchStrategy}; entity and id name a record, metaInfo holds
 * more (e.g. "searchLink"). A divider is a title row; a moreMatches entry stands for the entity's further matches.
 */
public class CommandItemParcelable implements Parcelable {

    public String actionType;

    public String entity;

    public String id;

    public String displayName;

    public Map<String, String> metaInfo;

    public boolean divider;

    public boolean moreMatches;

    public boolean selectable;

    public CommandItemParcelable() {
        // Default Constructor
    }

    protected CommandItemParcelable(Parcel in) {
        actionType = in.readString();
        entity = in.readString();
        id = in.readString();
        displayName = in.readString();
        metaInfo = new HashMap<>();
        in.readMap(metaInfo, CommandItemParcelable.class.getClassLoader());
        divider = in.readByte() == 1;
        moreMatches = in.readByte() == 1;
        selectable = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(actionType);
        out.writeString(entity);
        out.writeString(id);
        out.writeString(displayName);
        out.writeMap(metaInfo);
        out.writeByte((byte) (divider ? 1 : 0));
        out.writeByte((byte) (moreMatches ? 1 : 0));
        out.writeByte((byte) (selectable ? 1 : 0));
    }

    public static final Creator<CommandItemParcelable> CREATOR = new Creator<CommandItemParcelable>() {
        @Override
        public CommandItemParcelable createFromParcel(Parcel source) {
            return new CommandItemParcelable(source);
        }

        @Override
        public CommandItemParcelable[] newArray(int size) {
            return new CommandItemParcelable[size];
        }
    };
}
