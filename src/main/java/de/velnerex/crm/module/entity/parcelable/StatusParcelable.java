package de.velnerex.crm.module.entity.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * The server status of a record, a value or a workspace: a list of messages.
 */
public class StatusParcelable implements Parcelable {

    /** The messages. */
    public List<StatusMessageParcelable> messages;

    public StatusParcelable() {
        // Default Constructor
    }

    protected StatusParcelable(Parcel in) {
        // Each message is read back with the creator of its own class.
        messages = new ArrayList<StatusMessageParcelable>();
        in.readList(messages, StatusParcelable.class.getClassLoader());
    }

    /**
     * Valid unless a message has the severity ERROR. No messages count as valid.
     */
    @JsonIgnore
    public boolean isValid() {
        if (messages != null) {
            for (StatusMessageParcelable message : messages) {
                if (message != null && message.severity == StatusMessageParcelable.Severity.ERROR) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(messages);
    }

    public static final Creator<StatusParcelable> CREATOR = new Creator<StatusParcelable>() {
        @Override
        public StatusParcelable createFromParcel(Parcel source) {
            return new StatusParcelable(source);
        }

        @Override
        public StatusParcelable[] newArray(int size) {
            return new StatusParcelable[size];
        }
    };
}
