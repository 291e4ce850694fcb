package de.velnerex.crm.module.entity.field;

/**
 * The outcome of saving one draft on the server.
 */
public class DraftResultEvent {

    private final boolean mSuccessful;

    public DraftResultEvent(boolean successful) {
        mSuccessful = successful;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }
}
