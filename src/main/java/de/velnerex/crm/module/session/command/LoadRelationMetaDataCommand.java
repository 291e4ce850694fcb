/*
 * Fetches relation rules between the available entities, sending the same entity list as both
 * master and slave. On success it empties RELATIONMETADATA and bulk-inserts each entity's rules,
 * stamping every rule with the entity key it was grouped under. All of this happens in one
 * transaction, and a null result leaves the table as it was.
 */
package de.velnerex.crm.module.session.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.contract.RelationMetaDataContract;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataMapParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Load the relation rules for all entities needed on this session
 *
 */
public class LoadRelationMetaDataCommand extends AbstractLoginCommand<RelationMetaDataMapParcelable> {

	public LoadRelationMetaDataCommand() {
		super("metadata/v1/relations",
				RestHttpRequestMethod.GET,
				RelationMetaDataMapParcelable.class, "");
	}
	
	@Override
	protected void executeRestRequest() throws IOException {
		ArrayList<String> entities = EntityMetaDataLogicController.availableEntities(mRetainedFragment);
		// One list serves both parameters, so relations are requested among the available entities
		// only.
		mQueryParams.put("master", entities);
		mQueryParams.put("slave", entities);
		super.executeRestRequest();
	}

	@Override
	protected void writeToOfflineStorage(String jsonResult) {
		if (mResultParcelable != null) {
			SQLiteDatabase transaction = DatabaseManager.getInstance().openTransaction();
			// Cleared first, so relations missing from the response are removed locally.
			DatabaseManager.getInstance().truncateTable("RELATIONMETADATA", transaction);
			for(Map.Entry<String, List<RelationMetaDataParcelable>> item : mResultParcelable.metaData.entrySet()) {
				List<RelationMetaDataParcelable> list = item.getValue();
				for(RelationMetaDataParcelable metaData :list) {
					// Rules arrive grouped by entity key, and the key is copied into each rule so
					// it is stored with the row.
					metaData.entity = item.getKey();
				}
				// Empty groups are skipped, so no bulk call is made with no rows.
				if(list.size() > 0){
					DatabaseManager.getInstance().createBulk(transaction, list, RelationMetaDataContract.columnInfo);
				}
			}
			DatabaseManager.getInstance().closeTransaction(transaction);
		}
	}
}
