package de.velnerex.crm.module.entity.field;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task once after a short delay, unless it is stopped before; used to collect a burst of
 * events into one.
 */
public class DelayTimer {

    private static final long DELAY = 1000;

    private Timer mTimer;

    public DelayTimer(Context context) {
    }

    public void startDelayTimer(String tag, TimerTask task) {
        stopDelayTimer();
        mTimer = new Timer(tag, true);
        mTimer.schedule(task, DELAY);
    }

    public void stopDelayTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
