/*
 * Fetches app masks and quick masks for the available entities and merges them into stored entity
 * metadata. The response is parsed with the shared object mapper. For each entity in the masks map
 * that resolves to local metadata, the mask and quick mask are serialized to JSON fields, and the
 * records are bulk-written in one transaction.
 */
package de.velnerex.crm.module.session.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.contract.EntityMetadataContract;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.session.parcelable.mask.AppMaskParcelable;
import de.velnerex.crm.module.session.parcelable.mask.MasksParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Load the masks for each entity for the current user/app
 *
 */
public class LoadMasksCommand extends AbstractLoginCommand<MasksParcelable> {

	public LoadMasksCommand() {
		super("metadata/v1/masks/app",
				RestHttpRequestMethod.GET,
				MasksParcelable.class, "");
		// Fixed at construction; entities is added per execution.
		mQueryParams.put("client", "APP");
	}

	@Override
	protected void executeRestRequest() throws IOException {
		mQueryParams.put("entities", EntityMetaDataLogicController.availableEntities(mRetainedFragment));
		super.executeRestRequest();
	}
	
	@Override
	protected void resolveParcelable(String jsonResult) {
		// Parsed directly into MasksParcelable with the shared mapper.
		mResultParcelable = ObjectMapperHelper.INSTANCE.getMappedParcelable(jsonResult, MasksParcelable.class);	
	}

	@Override
	protected void writeToOfflineStorage(String jsonResult) {
		SQLiteDatabase transaction = DatabaseManager.getInstance().openTransaction();
		ArrayList<EntityMetaDataParcelable> metaDataList = new ArrayList<EntityMetaDataParcelable>();
		// Iterates only the keys of masks, so an entity present only in quickMasks is never
		// stored.
		for(String entity : mResultParcelable.masks.keySet()) {
			EntityMetaDataParcelable metaData = EntityMetaDataLogicController.resolveEntityMetaData(mRetainedFragment,entity);
			AppMaskParcelable mask = mResultParcelable.masks.get(entity);
			if(metaData!=null && mask!=null) {
				metaData.mask = ObjectMapperHelper.INSTANCE.getMappedJson(mask);
			}
			// The mask variable is reused for the quick mask; each null is checked separately, so
			// one can be set without the other.
			mask = mResultParcelable.quickMasks.get(entity);
			if(metaData!=null && mask!=null) {
				metaData.quickMask = ObjectMapperHelper.INSTANCE.getMappedJson(mask);
			}
			// Known entities are written even when both masks are null, keeping their existing
			// mask fields.
			if(metaData!=null) {
				metaDataList.add(metaData);
			}
		}
		// With no matching entities nothing is written, but the transaction is still closed.
		if(metaDataList.size() > 0){
			DatabaseManager.getInstance().createBulk(transaction, metaDataList, EntityMetadataContract.columnInfo);
		}
		DatabaseManager.getInstance().closeTransaction(transaction);
	}
}
