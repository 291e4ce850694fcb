package de.velnerex.crm.core.connectivity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started with the main screen (CursorMainActivity). It is not bound, is not restarted by the system
 * and ends with the app's task.
 */
public class StartService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }
}
