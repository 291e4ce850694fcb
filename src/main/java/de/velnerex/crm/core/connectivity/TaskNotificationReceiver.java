package de.velnerex.crm.core.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.velnerex.crm.core.level.CursorMainActivity;

/**
 * Receives the taps on a task notification and on its action buttons, and hands the intent (the task, its
 * metaInfo and the action) to the main screen, whose onNewIntent runs the action.
 */
public class TaskNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mainIntent = new Intent(intent);
        mainIntent.setClass(context, CursorMainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(mainIntent);
    }
}
