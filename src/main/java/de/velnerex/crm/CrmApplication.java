package de.velnerex.crm;

import android.app.Application;

import de.velnerex.crm.core.persistence.DatabaseManager;

/**
 * Starts the parts every entry point needs, whichever activity, service or receiver the process
 * is started for: the local database.
 */
public class CrmApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseManager.init(this);
    }
}
