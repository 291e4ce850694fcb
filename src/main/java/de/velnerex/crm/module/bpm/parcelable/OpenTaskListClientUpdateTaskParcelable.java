/*
 * Carries a single task-list type, filled by Jackson from JSON and parcelled as one string.
 */
package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcel;

/**
 * Has the app show the task list of a task type (all types when it is null).
 */
public class OpenTaskListClientUpdateTaskParcelable extends AbstractClientUpdateTaskParcelable {

    public String taskListType;

    /**
     * Jackson uses this no-argument constructor before it sets taskListType.
     */
    public OpenTaskListClientUpdateTaskParcelable() {
        // Default Constructor
    }

    /**
     * The one string is read back as writeToParcel wrote it, with null kept as null.
     */
    protected OpenTaskListClientUpdateTaskParcelable(Parcel in) {
        taskListType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(taskListType);
    }

    public static final Creator<OpenTaskListClientUpdateTaskParcelable> CREATOR = new Creator<OpenTaskListClientUpdateTaskParcelable>() {
        @Override
        public OpenTaskListClientUpdateTaskParcelable createFromParcel(Parcel source) {
            return new OpenTaskListClientUpdateTaskParcelable(source);
        }

        @Override
        public OpenTaskListClientUpdateTaskParcelable[] newArray(int size) {
            return new OpenTaskListClientUpdateTaskParcelable[size];
        }
    };
}
