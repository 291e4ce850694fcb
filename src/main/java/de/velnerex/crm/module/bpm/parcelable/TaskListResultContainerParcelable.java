/*
 * Carries the answer to the task list query between Android components as a Parcelable. The answer
 * is a change flag, two maps keyed by task type and a list of client updates. writeToParcel and
 * the Parcel constructor handle these in the same order, and both must keep that order.
 */
package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's answer to the task list query: per task type whether it changed since the session's last query and,
 * for the changed ones, its tasks; and the commands the server sends the app.
 */
public class TaskListResultContainerParcelable implements Parcelable {

    /**
     * Written as one byte, 1 for true and 0 for false; the constructor reads any other byte as
     * false.
     */
    public boolean isAnyChange;

    public Map<String, Boolean> changesMap;

    public Map<String, ArrayList<TaskListItemParcelable>> tasks;

    public ArrayList<AbstractClientUpdateTaskParcelable> clientUpdates;

    public TaskListResultContainerParcelable() {
        // Default Constructor
    }

    protected TaskListResultContainerParcelable(Parcel in) {
        isAnyChange = in.readByte() == 1;
        changesMap = new HashMap<>();
        // readMap adds the entries to the fresh map. The class loader of this class is used to
        // rebuild values that are themselves parcelables, such as the task lists and their items.
        in.readMap(changesMap, TaskListResultContainerParcelable.class.getClassLoader());
        tasks = new HashMap<>();
        in.readMap(tasks, TaskListResultContainerParcelable.class.getClassLoader());
        clientUpdates = new ArrayList<>();
        in.readList(clientUpdates, TaskListResultContainerParcelable.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte) (isAnyChange ? 1 : 0));
        out.writeMap(changesMap);
        out.writeMap(tasks);
        // Must stay the last write, matching the read order of the Parcel constructor.
        out.writeList(clientUpdates);
    }

    public static final Creator<TaskListResultContainerParcelable> CREATOR = new Creator<TaskListResultContainerParcelable>() {
        @Override
        public TaskListResultContainerParcelable createFromParcel(Parcel source) {
            return new TaskListResultContainerParcelable(source);
        }

        @Override
        public TaskListResultContainerParcelable[] newArray(int size) {
            return new TaskListResultContainerParcelable[size];
        }
    };
}
