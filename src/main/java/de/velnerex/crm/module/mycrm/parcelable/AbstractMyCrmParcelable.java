package de.velnerex.crm.module.mycrm.parcelable;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;

/**
 * An entry of the MyCRM tree: a folder or a command; its JSON names its kind in "type".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = MyCrmFolderParcelable.class, name = "FOLDER"),
        @JsonSubTypes.Type(value = MyCrmCommandParcelable.class, name = "COMMAND")})
public abstract class AbstractMyCrmParcelable implements Parcelable {

    public String displayName;

    /**
     * @return the command the entry runs, null for none
     */
    public abstract CommandItemParcelable convertTo();

    @Override
    public int describeContents() {
        return 0;
    }
}
