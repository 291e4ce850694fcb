package de.velnerex.crm.core.notification;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;

/**
 * An in-app message of the main screen's notification list. Messages are equal when their ids are
 * equal, so a message with a known id updates the shown one instead of adding a second.
 */
public abstract class AbstractNotificationMessage {

    /**
     * Time in ms a message stays in the list.
     */
    public static final long TIME_OUT = 6000;

    public String mMessage;
    public String mDetailMessage;
    public String mId;

    @ColorRes
    public final int mColorRes;

    protected AbstractNotificationMessage(String message, String id, @ColorRes int colorRes) {
        mMessage = message;
        mId = id;
        mColorRes = colorRes;
    }

    /**
     * Removes the message with this id from the adapter once TIME_OUT has passed.
     */
    public void handleTimeOut(final NotificationMessageListAdapter adapter) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.removeNotificationMessage(AbstractNotificationMessage.this);
            }
        }, TIME_OUT);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AbstractNotificationMessage && String.valueOf(mId).equals(String.valueOf(((AbstractNotificationMessage) o).mId));
    }

    @Override
    public int hashCode() {
        return String.valueOf(mId).hashCode();
    }

    @Override
    public String toString() {
        return mDetailMessage == null ? mMessage : mMessage + "\n" + mDetailMessage;
    }
}
