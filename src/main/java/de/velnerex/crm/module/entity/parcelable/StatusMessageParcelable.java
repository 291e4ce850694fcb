package de.velnerex.crm.module.entity.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * One message of a server status. The JSON property "_type" names the message class; a message
 * without a known "_type" is read as this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "_type", visible = true,
        defaultImpl = StatusMessageParcelable.class)
@JsonSubTypes({@JsonSubTypes.Type(UpdateConflictMessageParcelable.class)})
@JsonTypeName("StatusMessage")
public class StatusMessageParcelable implements Parcelable {

    /** The type name, set by each constructor. */
    public String _type;

    /** The severity. */
    public Severity severity;

    /** The message. */
    public String message;

    /** The detail message. */
    public String detailMessage;

    public StatusMessageParcelable() {
        _type = "StatusMessage";
    }

    protected StatusMessageParcelable(Parcel in) {
        _type = in.readString();
        String tmpSeverity = in.readString();
        severity = tmpSeverity != null ? Severity.valueOf(tmpSeverity) : null;
        message = in.readString();
        detailMessage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Field order here must match the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_type);
        out.writeString(severity != null ? severity.name() : null);
        out.writeString(message);
        out.writeString(detailMessage);
    }

    /** The Enum Severity. */
    public enum Severity {
        INFO,
        WARN,
        ERROR
    }

    public static final Creator<StatusMessageParcelable> CREATOR = new Creator<StatusMessageParcelable>() {
        @Override
        public StatusMessageParcelable createFromParcel(Parcel source) {
            return new StatusMessageParcelable(source);
        }

        @Override
        public StatusMessageParcelable[] newArray(int size) {
            return new StatusMessageParcelable[size];
        }
    };
}
