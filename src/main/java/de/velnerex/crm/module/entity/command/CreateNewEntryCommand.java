/*
 * Creates a new draft entry in a workspace, either by posting to the server or, offline, by
 * building a default entry locally. Both paths end in handleWorkSpaceResult, which finds or
 * creates the workspace for the result's metadata id and turns the entry into a draft titled after
 * the entity. It inserts the draft into the workspace's elements at the index given at
 * construction and persists the workspace offline. The constructor fills the payload config with
 * the extra fields the entity needs.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.parcelable.StatusParcelable;
import de.velnerex.crm.module.search.command.AbstractWorkSpaceCommand;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;

import java.util.ArrayList;

public class CreateNewEntryCommand extends AbstractWorkSpaceCommand {

    /**
     * Position in the workspace's element list where the draft is inserted; an index past the list
     * size makes the insert in handleWorkSpaceResult fail.
     */
    private final int mIndexOfNewEntry;

    public CreateNewEntryCommand(WorkSpaceWriteParameterParcelable inPayload, int inIndexOfNewEntry, String inFragmentTag) {
        super("workspace/v1/entry/new", RestHttpRequestMethod.POST, WorkSpaceParcelable.class, inFragmentTag, false, null);

        // A missing config is created here so the additional fields can be set on it.
        if (inPayload.config == null) {
            inPayload.config = new ResultConfigParcelable();
        }


        // The extra fields are resolved for the payload's entity, depending on whether its entry
        // counts as a quick entry.
        inPayload.config.additionalFields = AttributeMetaDataLogicController.resolveAttributeNamesFor(inPayload.metaData.entity,
                AttributeContainerLogicController.isQuickEntry(inPayload.entry));
        mPayload = inPayload;
        mIndexOfNewEntry = inIndexOfNewEntry;
    }

    @Override
    public boolean executeOfflineRequest(){
        if(mPayload instanceof WorkSpaceWriteParameterParcelable) {
            WorkSpaceWriteParameterParcelable payload = (WorkSpaceWriteParameterParcelable) mPayload;
            // A payload without a workspace id gets the offline workspace id for its entity, and
            // whether inserts are allowed comes from the entity metadata.
            if(payload.metaData.id == null) {
                payload.metaData.id = WorkSpaceLogicController.getOfflineWorkSpaceIdFor(payload.metaData.entity);
                payload.metaData.insertAllowed = EntityMetaDataLogicController.isCreatable(payload.metaData.entity);
            }

            // Built locally in place of a server answer: a writable entry of the payload's entity
            // with offline default values and a fresh status.
            AttributeContainerParcelable entry = new AttributeContainerParcelable();
            entry.entity = payload.metaData.entity;
            entry.writable = true;
            entry.values = AttributeContainerLogicController.createOfflineDefaultValues(payload.metaData.entity, entry);
            entry.status = new StatusParcelable();

            WorkSpaceParcelable wsp = new WorkSpaceParcelable();
            wsp.mCurrentEntry = entry;
            wsp.metaData = payload.metaData;

            // unregister a local workspace from the observable
            if(WorkSpaceLogicController.isLocal(wsp.metaData.id)) {
                DefaultObservable.getInstance().deleteObserver(wsp);
            }

            // The local workspace is put where a server result would go, so handleWorkSpaceResult
            // treats the online and offline paths the same way.
            mResultParcelable = wsp;
            handleWorkSpaceResult();
        }

        // The base offline handling runs only after the draft has been stored.
        return super.executeOfflineRequest();
    }

    @Override
    protected void writeToOfflineStorage(final String inResultString) {
        // Online, the raw result string is not stored as is; the parsed result goes through the
        // same draft handling, which persists the workspace itself.
        handleWorkSpaceResult();
    }


    private void handleWorkSpaceResult() {
        WorkSpaceParcelable ws = null;
        AttributeContainerParcelable entry;
        WorkSpaceParcelable existingWsp = WorkSpaceLogicController.resolveWorkSpace(((WorkSpaceParcelable) mResultParcelable).metaData.id);
        if (existingWsp != null) {
            ws = existingWsp;
        } else {
            ws = new WorkSpaceParcelable();
        }
        // The result's current entry is preferred; otherwise the first element is taken, so a
        // result with neither has no entry to use.
        if (((WorkSpaceParcelable) mResultParcelable).mCurrentEntry != null) {
            entry = ((WorkSpaceParcelable) mResultParcelable).mCurrentEntry;
        } else {
            entry = ((WorkSpaceParcelable) mResultParcelable).elements.get(0);
        }

        EntityMetaDataParcelable entityMetaData = EntityMetaDataLogicController.resolveEntityMetaData(null, ((WorkSpaceParcelable) mResultParcelable).metaData.entity);
        // The draft's title is the new-draft text filled with the entity's display name from the
        // metadata.
        entry.displayName = mContext.getString(R.string.workSpaceTableView_newDraftTitle, entityMetaData.displayName);

        // The result's metadata is copied onto the workspace, and the returned workspace is the
        // one used from here on.
        ws = WorkSpaceLogicController.updateWspMetadata(ws, mResultParcelable);

        // The entry becomes a draft that records its workspace id, read after the metadata update
        // so a new workspace already has its id.
        ws.mCurrentEntry = WorkSpaceLogicController.resolveDraft(entry);
        ((DraftParcelable) ws.mCurrentEntry).baseWspId = ws.metaData.id;

        // A newly created workspace may have no element list yet.
        if (ws.elements == null) {
            ws.elements = new ArrayList<AttributeContainerParcelable>();
        }
        ws.elements.add(mIndexOfNewEntry, ws.mCurrentEntry);
        // The workspace holding the draft becomes the command's result before it is written to
        // offline storage.
        mResultParcelable = ws;

        // persist the updated workspace to the offline storage
        super.writeToOfflineStorage("");
    }
}
