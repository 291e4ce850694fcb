/*
 * Fetches the attribute metadata of the entities available to this session from
 * "metadata/v1/attributes" as the APP client, then replaces the local attribute metadata table
 * with what the server returned. The entity list is added to the query only when the request runs,
 * while the fixed client parameter is set once at construction. Storing uses the parsed
 * mResultParcelable, not the raw JSON.
 */
package de.velnerex.crm.module.session.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.contract.AttributeMetaDataContract;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataMapParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Load the attribute metadata of all entities needed on this session
 *
 */
public class LoadAttributeMetaDataCommand extends AbstractLoginCommand<AttributeMetaDataMapParcelable> {

	public LoadAttributeMetaDataCommand() {
		super("metadata/v1/attributes",
				RestHttpRequestMethod.GET,
				AttributeMetaDataMapParcelable.class, "");
		mQueryParams.put("client", "APP");
	}

	@Override
	protected void executeRestRequest() throws IOException {
		// The entity list is computed anew each time the request runs, so it reflects the entities
		// available at that moment.
		mQueryParams.put("entities", EntityMetaDataLogicController.availableEntities(mRetainedFragment));
		super.executeRestRequest();
	}

	@Override
	protected void writeToOfflineStorage(String jsonResult) {
		// Without a parsed result the stored table is left untouched rather than emptied.
		if (mResultParcelable != null) {
			// The truncate and every bulk insert share this one transaction, which is closed after
			// the last entity.
			SQLiteDatabase transaction = DatabaseManager.getInstance().openTransaction();
			// The table holds only the attributes of this response.
			DatabaseManager.getInstance().truncateTable(AttributeMetaDataContract.TABLE_NAME_AMD, transaction);
			// Each map entry pairs an entity name with that entity's attribute list.
			for (Map.Entry<String, List<AttributeMetaDataParcelable>> item : mResultParcelable.metaData.entrySet()) {
				for (AttributeMetaDataParcelable metaData : item.getValue()) {
					// The map key is the entity of each attribute.
					metaData.entityName = item.getKey();
				}
				// An entity with an empty list adds no rows and gets no createBulk call.
				if (item.getValue().size() > 0) {
					DatabaseManager.getInstance().createBulk(transaction, item.getValue(), AttributeMetaDataContract.columnInfo);
				}
			}
			DatabaseManager.getInstance().closeTransaction(transaction);
		}
	}
}
