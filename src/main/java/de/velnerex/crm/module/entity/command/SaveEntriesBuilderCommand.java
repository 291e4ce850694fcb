/*
 * Turns a list of drafts into a chain of REST saves. The builder runs first and appends one inner
 * save command per draft. Each save command builds its payload before the call, writes the outcome
 * to the local database in writeToOfflineStorage, then updates the UI in handleResultInUI. All
 * save commands share the builder's workspace, flag and fragment tag, so each in turn may rewrite
 * the workspace's current entry. Draft rows in the database, keyed by the draft's pk, carry a
 * draft through an offline attempt or a refused save.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.contract.AttributeContainerContract;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.DraftResultEvent;
import de.velnerex.crm.module.entity.field.UpdateDraftListEvent;
import de.velnerex.crm.module.entity.field.UpdateWorkSpaceEvent;
import de.velnerex.crm.module.entity.localCache.ImageHelper;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves drafts on the server, one save command per draft after this one. A saved draft is
 * replaced by the server's record; a draft the server refuses, or one saved while offline, is
 * kept on the device with the server's status. With showEntry the workspace's current entry
 * becomes the result and is shown again in the level tagged fragmentTag.
 */
public class SaveEntriesBuilderCommand extends AbstractCommand {

    /**
     * Drafts to save, in the order their save commands are appended.
     */
    private final ArrayList<DraftParcelable> mDrafts;
    /**
     * May be null: then each draft's metadata is built from its entity and no workspace entry is
     * replaced.
     */
    private final WorkSpaceParcelable mWorkSpace;
    /**
     * When true, each outcome also becomes the workspace's current entry and is announced for
     * redisplay.
     */
    private final boolean mShowEntry;

    public SaveEntriesBuilderCommand(ArrayList<DraftParcelable> drafts, WorkSpaceParcelable workSpace, boolean showEntry, String fragmentTag) {
        mDrafts = drafts;
        mWorkSpace = workSpace;
        mShowEntry = showEntry;
        // mFragmentTag is inherited; the inner commands pass it to their REST base and use it to
        // find the detail level.
        mFragmentTag = fragmentTag;
    }

    @Override
    public void beforeCommandCall() {
        super.beforeCommandCall();
        List<AbstractCommand> commands = new ArrayList<>();
        for (DraftParcelable draft : mDrafts) {
            commands.add(new SaveEntryCommand(draft));
        }
        CommandLogicController.getINSTANCE().appendCommandsTo(this, commands);
    }

    /**
     * POSTs one draft as the entry of a write parameter to workspace/v1/entry/save; the answer is
     * a workspace whose first element is the record as the server has it now.
     */
    private class SaveEntryCommand extends AbstractRestCommand<WorkSpaceParcelable, String> {

        private final DraftParcelable mDraft;
        /**
         * Set only when the server returned a valid record; still null afterwards means the draft
         * was kept, either refused or saved offline.
         */
        private AttributeContainerParcelable mSavedEntry;

        SaveEntryCommand(DraftParcelable draft) {
            super("workspace/v1/entry/save", RestHttpRequestMethod.POST, WorkSpaceParcelable.class, SaveEntriesBuilderCommand.this.mFragmentTag);
            mDraft = draft;
        }

        @Override
        public void beforeCommandCall() {
            super.beforeCommandCall();
            // Cached images go along as Base64 values.
            DraftParcelable copy = new DraftParcelable(mDraft);
            copy.baseAC = mDraft.baseAC;
            // Image resolution works on the copy, which carries the draft's baseAC, and its result
            // becomes the sent entry.
            AttributeContainerParcelable entry = new AttributeContainerParcelable(ImageHelper.resolveChangedImagesForAttributeContainer(mContext, copy));
            // The entry goes out under the pk of the record the draft is based on; the draft's own
            // pk stays local and is used to find and delete the stored draft.
            entry.pk = mDraft.baseAC;
            // When present, this is the workspace's own metadata object, so an id filled in below
            // is written into the shared workspace too; otherwise a new one is built for the
            // draft's entity.
            WorkSpaceMetaDataParcelable metaData = mWorkSpace != null && mWorkSpace.metaData != null ? mWorkSpace.metaData : new WorkSpaceMetaDataParcelable(mDraft.entity);
            // The two fills make metadata and draft agree: workspace id "W1" with a draft
            // baseWspId of null gives the draft "W1"; if both are null, both stay null.
            if (metaData.id == null) {
                metaData.id = mDraft.baseWspId;
            }
            if (mDraft.baseWspId == null) {
                mDraft.baseWspId = metaData.id;
            }
            // Without a workspace the config is sent as null.
            mPayload = new WorkSpaceWriteParameterParcelable(mWorkSpace != null ? mWorkSpace.config : null, metaData, entry);
        }

        @Override
        public boolean executeOfflineRequest() {
            // Offline, the draft is written to the database first, so it is kept on the device.
            keepDraft();
            return super.executeOfflineRequest();
        }

        @Override
        protected void writeToOfflineStorage(String result) {
            // a session recovery during the save may have moved the stored draft to a new workspace id
            DraftParcelable stored = DatabaseManager.getInstance().readSingleEntry(DraftParcelable.class, new Predicate(new Condition(AttributeContainerContract.AttributeContainerEntry.COLUMN_NAME_PK, mDraft.pk)));
            // If no stored draft is found, the in-memory baseWspId is used as it is.
            if (stored != null) {
                mDraft.baseWspId = stored.baseWspId;
            }
            // The first element is the record the server answered with; the result parcelable is
            // disposed after taking it and not read again.
            AttributeContainerParcelable savedEntry = mResultParcelable.elements.get(0);
            mResultParcelable.dispose();
            // A valid record replaces the draft: the draft row is deleted, its images move from
            // the key they were cached under (baseAC, or pk for a draft without one) to the saved
            // record, and the record is stored under the draft's workspace id.
            if (AttributeContainerLogicController.isValid(savedEntry)) {
                mSavedEntry = savedEntry;
                AttributeContainerLogicController.deleteDraft(mDraft.pk);
                ImageHelper.moveDraftImage(mContext, mDraft.baseAC != null ? mDraft.baseAC : mDraft.pk, savedEntry);
                AttributeContainerLogicController.persistAttributeContainer(null, savedEntry, mDraft.baseWspId, savedEntry.displayName);
            } else {
                // A refused record keeps the draft with the server's status and values, so its
                // messages can be shown, and stamps the time of the failure.
                mDraft.status = savedEntry.status;
                mDraft.values = savedEntry.values;
                mDraft.failureDate = String.valueOf(Utilities.getCurrentTime());
                keepDraft();
            }
        }

        private void keepDraft() {
            // draftDate is set only the first time, so it keeps the time the draft was first
            // stored while later writes overwrite the row.
            if (mDraft.draftDate == null) {
                mDraft.draftDate = String.valueOf(Utilities.getCurrentTime());
            }
            DatabaseManager.getInstance().create(mDraft, true);
        }

        @Override
        protected boolean handleResultInUI() {
            // Only a reachable server gives an outcome to announce; offline the draft was just
            // kept and no DraftResultEvent is sent.
            if (mReachable) {
                DefaultObservable.getInstance().handleDraftResult(new DraftResultEvent(mSavedEntry != null));
                if (mSavedEntry == null) {
                    // A refused record stays open with the server's messages, and its next close asks again.
                    nextCommand = null;
                    DetailViewLevelFragment level = DetailViewLevelFragment.findLevel(mContext, mFragmentTag);
                    if (level != null) {
                        level.mCloseWithoutVerify = false;
                    }
                }
            }
            // The count is read from the database after this save, so it includes a kept draft and
            // no longer a saved one.
            DefaultObservable.getInstance().handleUpdateDraftList(new UpdateDraftListEvent(
                    DatabaseManager.getInstance().readEntries(DraftParcelable.class, new Predicate()).size()));
            if (mWorkSpace != null) {
                // The saved record, or the kept draft when there is none, takes the place of the
                // current entry.
                AttributeContainerParcelable entry = mSavedEntry != null ? mSavedEntry : mDraft;
                // both are stored on the device
                entry.isOfflineAvailable = true;
                // indexOf uses equals; with no elements, or a current entry that is not in the
                // list, index is -1 and the list is left unchanged.
                int index = mWorkSpace.elements != null ? mWorkSpace.elements.indexOf(mWorkSpace.mCurrentEntry) : -1;
                if (index != -1) {
                    mWorkSpace.elements.set(index, entry);
                }
                // Only with showEntry does the outcome become the current entry and get
                // redisplayed in the tagged level.
                if (mShowEntry) {
                    mWorkSpace.mCurrentEntry = entry;
                    DefaultObservable.getInstance().handleUpdateWorkSpace(new UpdateWorkSpaceEvent(mWorkSpace, mFragmentTag));
                }
            }
            return super.handleResultInUI();
        }
    }
}
