package de.velnerex.crm.module.mycrm;

/**
 * Sent through DefaultObservable when loading the MyCRM tree ended; when the update finished, the root MyCRM level
 * shows the stored tree.
 */
public class MyCrmStatus {

    private final boolean mUpdateFinished;

    public MyCrmStatus(boolean updateFinished) {
        mUpdateFinished = updateFinished;
    }

    public boolean isUpdateFinished() {
        return mUpdateFinished;
    }
}
