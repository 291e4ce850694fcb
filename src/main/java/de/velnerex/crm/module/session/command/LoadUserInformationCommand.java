package de.velnerex.crm.module.session.command;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.session.parcelable.metadata.UserInfoParcelable;

/**
 * Load the information about the logged-in user (e.g. the full name) and persist it.
 */
public class LoadUserInformationCommand extends AbstractLoginCommand<UserInfoParcelable> {

	/**
	 * Key under which the raw user information JSON is persisted and read back for offline use.
	 */
	public final static String USER_INFORMATION = "UserInformation";

	public LoadUserInformationCommand() {
		super("settings/v1/user/information",
				RestHttpRequestMethod.GET,
				UserInfoParcelable.class, "");
	}

	@Override
	protected void writeToOfflineStorage(String jsonResult) {
		PersistenceLogicController.persistString(mContext, USER_INFORMATION, jsonResult);
	}

	@Override
	public boolean executeOfflineRequest() {
		resolveParcelable(PersistenceLogicController.getString(mContext, USER_INFORMATION, ""));
		return super.executeOfflineRequest();
	}
}
