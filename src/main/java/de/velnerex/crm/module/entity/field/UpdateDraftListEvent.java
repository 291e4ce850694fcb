package de.velnerex.crm.module.entity.field;

/**
 * The number of drafts kept on the device changed.
 */
public class UpdateDraftListEvent {

    private final int mSize;

    public UpdateDraftListEvent(int size) {
        mSize = size;
    }

    public int getSize() {
        return mSize;
    }
}
