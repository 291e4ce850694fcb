package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.UpdateDraftListEvent;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

/**
 * Counts the stored drafts for the drafts badge (UpdateDraftListEvent) and, with upload and the server reachable,
 * saves each draft that is not locked in a chain of its own, so that a refused draft does not hold up the others;
 * each save posts its DraftResultEvent. With unlockAll (after a login no draft is being edited) locked drafts are
 * unlocked first.
 */
public class HandleDraftsCommand extends AbstractCommand {

    private final boolean mUpload;

    private final boolean mUnlockAll;

    private int mDraftCount;

    public HandleDraftsCommand(boolean upload, boolean unlockAll) {
        mUpload = upload;
        mUnlockAll = unlockAll;
    }

    @Override
    public void beforeCommandCall() {
        super.beforeCommandCall();
        ArrayList<DraftParcelable> drafts = DatabaseManager.getInstance().readEntries(DraftParcelable.class, new Predicate());
        mDraftCount = drafts.size();
        for (DraftParcelable draft : drafts) {
            if (mUnlockAll && draft.isLocked) {
                draft.isLocked = false;
                DatabaseManager.getInstance().create(draft, true);
            }
            if (mUpload && !draft.isLocked && Utilities.isReachable(mContext)) {
                ArrayList<DraftParcelable> upload = new ArrayList<>();
                upload.add(draft);
                mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment,
                        new SaveEntriesBuilderCommand(upload, null, false, mFragmentTag));
            }
        }
    }

    @Override
    protected boolean handleResultInUI() {
        DefaultObservable.getInstance().handleUpdateDraftList(new UpdateDraftListEvent(mDraftCount));
        return super.handleResultInUI();
    }
}
