package de.velnerex.crm.module.session.command;

import android.os.Parcelable;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;

import java.io.IOException;

/**
 * Load the cockpit searches of all entities needed on this session (per entity the searches a cockpit can show)
 * and persist them as JSON under {@link #ENTITY_COCKPIT_SEARCHES}; offline the stored ones stay.
 */
public class LoadEntityCockpitSearchesCommand extends AbstractLoginCommand<Parcelable> {

	public final static String ENTITY_COCKPIT_SEARCHES = "entityCockpitSearches";

	public LoadEntityCockpitSearchesCommand() {
		super("metadata/v1/searches/cockpit",
				RestHttpRequestMethod.GET,
				Parcelable.class, "");
		mQueryParams.put("client", "APP");
	}

	@Override
	protected void executeRestRequest() throws IOException {
		mQueryParams.put("entities", EntityMetaDataLogicController.availableEntities(mRetainedFragment));
		super.executeRestRequest();
	}

	@Override
	protected void resolveParcelable(String jsonResult) {
		// stored as it is
	}

	@Override
	protected void writeToOfflineStorage(String jsonResult) {
		MetaDataLogicController.set(ENTITY_COCKPIT_SEARCHES, jsonResult, false);
	}
}
