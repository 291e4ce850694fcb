/*
 * Fetches the full entity metadata list, filtered by a matrix parameter and a client query
 * parameter. On success it clears the ENTITYMETADATA table, caches the list under "entityMetaData"
 * and inserts each entry, all between one open and close of a transaction. A null result writes
 * nothing and leaves the stored table unchanged.
 */
package de.velnerex.crm.module.session.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.SaveListStateParcelableCacheAccessor;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataListParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Load the metadata for all entities needed on this session
 *
 */
public class LoadEntityMetaDataCommand extends AbstractLoginCommand<EntityMetaDataListParcelable> {
	
	public LoadEntityMetaDataCommand() {
		super("metadata/v1/entities",
				RestHttpRequestMethod.GET,
				EntityMetaDataListParcelable.class, "");
		// Builds a nested matrix parameter, filter with display=app.
		Map<String, String> filterMatrixParams = new HashMap<String, String>();
		filterMatrixParams.put("display", "app");
		mMatrixParams.put("filter", filterMatrixParams);
		mQueryParams.put("client", "APP");
	}
	
	@Override
	protected void writeToOfflineStorage(String jsonResult) {
		if(mResultParcelable != null) {
			SQLiteDatabase transaction = DatabaseManager.getInstance().openTransaction();
			// The table is emptied before inserting, so entities missing from the new response
			// disappear locally.
			DatabaseManager.getInstance().truncateTable("ENTITYMETADATA", transaction);
			// The in-memory cache is filled with the same list that is written to the table.
			new SaveListStateParcelableCacheAccessor<>(mRetainedFragment)
				.getCache().put("entityMetaData", mResultParcelable.metaData);
			for(EntityMetaDataParcelable	 metaData : mResultParcelable.metaData) {
				DatabaseManager.getInstance().create(metaData, false);
			}
			DatabaseManager.getInstance().closeTransaction(transaction);
		}
	}
}
