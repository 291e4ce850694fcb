/*
 * Holds one task's data for the task list and the notifications. writeToParcel and the Parcel
 * constructor move every field except metaInfo, in the same order. A task read back from a Parcel
 * therefore has metaInfo null, and getEntityName() returns null for it until metaInfo is set
 * again. Equality and hash code depend on id alone.
 */
package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcel;

import de.velnerex.crm.module.bpm.TaskType;
import de.velnerex.crm.module.view.DependentContextListViewItem;

import java.util.Map;

/**
 * A task the server pushed. metaInfo names the record the task is about ("entity", "pk"); it does not travel in the
 * parcel but beside it (a Serializable extra of the task notifications). Tasks are equal when their ids are.
 */
public class TaskListItemParcelable implements DependentContextListViewItem {

    public String id;

    public TaskType taskType;

    public boolean autoOpen;

    public boolean displayNotification;

    public String title;

    public String description;

    public Map<String, String> metaInfo;

    public TaskListItemParcelable() {
        // Default Constructor
    }

    protected TaskListItemParcelable(Parcel in) {
        id = in.readString();
        String type = in.readString();
        // taskType travels as its enum name, and null stays null. A name matching no TaskType
        // constant makes valueOf throw IllegalArgumentException.
        taskType = type != null ? TaskType.valueOf(type) : null;
        // Each boolean takes one byte, and only 1 reads back as true.
        autoOpen = in.readByte() == 1;
        displayNotification = in.readByte() == 1;
        title = in.readString();
        description = in.readString();
    }

    @Override
    public String getDisplay() {
        return title;
    }

    @Override
    public String getDisplayAppendix() {
        return description;
    }

    @Override
    public String getEntityName() {
        // Returns null both when metaInfo is missing and when it has no "entity" key.
        return metaInfo != null ? metaInfo.get("entity") : null;
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }

    @Override
    public boolean equals(Object other) {
        // Only the ids are compared, so two tasks with the same id but different titles are equal.
        // A task whose id is null is not equal to any task.
        return other instanceof TaskListItemParcelable && id != null && id.equals(((TaskListItemParcelable) other).id);
    }

    @Override
    public int hashCode() {
        // Tasks with equal ids hash alike, which keeps hashCode consistent with equals. A null id
        // hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        // Writes the same sequence the Parcel constructor reads: id, type name, two flag bytes,
        // title, description.
        out.writeString(taskType != null ? taskType.name() : null);
        out.writeByte((byte) (autoOpen ? 1 : 0));
        out.writeByte((byte) (displayNotification ? 1 : 0));
        out.writeString(title);
        out.writeString(description);
    }

    public static final Creator<TaskListItemParcelable> CREATOR = new Creator<TaskListItemParcelable>() {
        @Override
        public TaskListItemParcelable createFromParcel(Parcel source) {
            return new TaskListItemParcelable(source);
        }

        @Override
        public TaskListItemParcelable[] newArray(int size) {
            return new TaskListItemParcelable[size];
        }
    };
}
