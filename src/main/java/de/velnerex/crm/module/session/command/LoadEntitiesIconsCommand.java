/*
 * Fetches icon data for the available entities and merges it into the stored entity metadata. For
 * each icon key that resolves to known metadata, the icon value is set as maskIcon and the record
 * is bulk-written inside one database transaction. Keys without metadata are skipped.
 */
package de.velnerex.crm.module.session.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.contract.EntityMetadataContract;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.session.parcelable.metadata.EntityIconsParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Load the icons for all entities needed on this session
 *
 */
public class LoadEntitiesIconsCommand extends AbstractLoginCommand<EntityIconsParcelable> {
	
	public LoadEntitiesIconsCommand() {
		super("metadata/v1/entities/icons",
				RestHttpRequestMethod.GET,
				EntityIconsParcelable.class, "");
		// Set once at construction; the entities parameter is added per execution.
		mQueryParams.put("client", "APP");
	}
	
	@Override
	protected void executeRestRequest() throws IOException {
		mQueryParams.put("entities", EntityMetaDataLogicController.availableEntities(mRetainedFragment));
		super.executeRestRequest();
	}
	
	@Override
	protected void writeToOfflineStorage(String jsonResult) {
		SQLiteDatabase transaction = DatabaseManager.getInstance().openTransaction();
		ArrayList<EntityMetaDataParcelable> metaDataList = new ArrayList<EntityMetaDataParcelable>();
		// Keys are entity names; each maps to its icon value.
		for(Map.Entry<String, String> icon : mResultParcelable.icons.entrySet()) {
			EntityMetaDataParcelable metaData = EntityMetaDataLogicController.resolveEntityMetaData(mRetainedFragment,icon.getKey());
			// Entities unknown to the local metadata get no record, so icons for them are dropped.
			if(metaData!=null) {
				metaData.maskIcon = icon.getValue();
				metaDataList.add(metaData);
			}
		}
		// Skips the bulk write when nothing matched, but the transaction is still closed below.
		if(metaDataList.size() > 0){
			DatabaseManager.getInstance().createBulk(transaction, metaDataList, EntityMetadataContract.columnInfo);
		}
		DatabaseManager.getInstance().closeTransaction(transaction);
	}
}
