package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A command the server sends with the task list; its JSON names its kind in "type".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = OpenTaskListClientUpdateTaskParcelable.class, name = "OpenTaskList"),
        @JsonSubTypes.Type(value = OpenEntityClientUpdateTaskParcelable.class, name = "OpenEntity"),
        @JsonSubTypes.Type(value = RefreshEntityClientUpdateTaskParcelable.class, name = "RefreshEntity")})
public abstract class AbstractClientUpdateTaskParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
