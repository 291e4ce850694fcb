package de.velnerex.crm.module.bpm;

import android.content.Context;

import de.velnerex.crm.R;

/**
 * The kinds of tasks the server pushes; their names are the keys of the server's task lists. Each kind has an icon
 * ("ic_" + its drawable name: in mipmap for the notifications, in drawable for the task list) and a display name.
 */
public enum TaskType {
    BPMN("task_bpmn", R.string.taskType_bpmn),
    CTI_CALL("task_cticall", R.string.taskType_ctiCall);

    private final String mDrawableRes;

    private final int mDisplayName;

    TaskType(String drawableRes, int displayName) {
        mDrawableRes = drawableRes;
        mDisplayName = displayName;
    }

    public boolean isBpmn() {
        return this == BPMN;
    }

    /**
     * @return the name of the icon, without its "ic_" prefix.
     */
    public String getDrawableRes() {
        return mDrawableRes;
    }

    /**
     * @return the string resource of the display name.
     */
    public int getDisplayName(Context context) {
        return mDisplayName;
    }
}
