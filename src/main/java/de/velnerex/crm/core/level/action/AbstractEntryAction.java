package de.velnerex.crm.core.level.action;

import java.util.List;

/**
 * Base of the button actions that work on the entries of a level, reached through its delegate.
 * The entries an action works on can also be handed in directly with setSelectedEntries.
 */
public abstract class AbstractEntryAction<T> implements IButtonAction {

    protected EntryActionDelegate<T> mEntryActionDelegate;
    protected List<T> mSelectedEntries;

    protected AbstractEntryAction(EntryActionDelegate<T> actionDelegate) {
        mEntryActionDelegate = actionDelegate;
    }

    public void setSelectedEntries(List<T> selectedEntries) {
        mSelectedEntries = selectedEntries;
    }

    @Override
    public void dispose() {
        mEntryActionDelegate = null;
        mSelectedEntries = null;
    }
}
