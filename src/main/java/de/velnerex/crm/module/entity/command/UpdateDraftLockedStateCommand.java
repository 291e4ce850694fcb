package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.contract.AttributeContainerContract;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;

/**
 * Locks or unlocks the stored draft with the pk: a locked draft is being edited and is not uploaded by
 * HandleDraftsCommand. Nothing happens when no such draft is stored.
 */
public class UpdateDraftLockedStateCommand extends AbstractCommand {

    private final String mPk;

    private final boolean mLocked;

    public UpdateDraftLockedStateCommand(String pk, boolean locked) {
        mPk = pk;
        mLocked = locked;
    }

    @Override
    protected boolean runCommandCall() {
        super.runCommandCall();
        DraftParcelable draft = DatabaseManager.getInstance().readSingleEntry(DraftParcelable.class,
                new Predicate(new Condition(AttributeContainerContract.AttributeContainerEntry.COLUMN_NAME_PK, mPk)));
        if (draft != null) {
            draft.isLocked = mLocked;
            DatabaseManager.getInstance().create(draft, true);
        }
        return true;
    }
}
