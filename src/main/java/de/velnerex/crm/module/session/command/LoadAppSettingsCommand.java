/*
 * Fetches the user's app settings for the entities available on this device and stores the raw
 * JSON under a fixed key. When offline, it re-reads that key. After the call, the server's major
 * version is compared with the app's. If the server's is larger, the command builds a
 * version-conflict dialog (a store link in demo mode, a plain notice otherwise) and disposes the
 * controller's command chains. The UI step always passes the resulting status, possibly null, to
 * the shared observable.
 */
package de.velnerex.crm.module.session.command;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.session.VersionStatus;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.Version;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.io.IOException;

/**
 * Load the app settings from server and persist them.
 */
public class LoadAppSettingsCommand extends AbstractLoginCommand<AppSettingsParcelable> {

	/**
	 * Storage key shared by writeToOfflineStorage and executeOfflineRequest; changing it orphans
	 * previously stored settings.
	 */
	public final static String APP_SETTINGS = "AppSettings";
	/**
	 * Stays null unless a newer server major version was detected in runCommandCall.
	 */
	private VersionStatus mVersionStatus;

	public LoadAppSettingsCommand() {
		super("settings/v1/user/app",
				RestHttpRequestMethod.GET,
				AppSettingsParcelable.class, "");
	}

	@Override
	protected void executeRestRequest() throws IOException {
		// Added here rather than in the constructor so the entity list is read at execution time
		// from the retained fragment.
		mQueryParams.put("entities", EntityMetaDataLogicController.availableEntities(mRetainedFragment));
		super.executeRestRequest();
	}

	@Override
	protected boolean runCommandCall() {
		super.runCommandCall();
		// Reads versionInfo from mResultParcelable after the parent call, so the parsed result
		// must exist by then.
		Version serverVersion = new Version(mResultParcelable.versionInfo);
		Version appVersion = new Version();
		// Only major versions are compared. For example, server 3.0 against app 2.4 shows a
		// dialog, while 2.9 against 2.4, or 2.x against 3.x, shows none.
		if(serverVersion.getMajorVersion().isLargerThan(appVersion.getMajorVersion())) {
			DialogConfigurationVO versionDialogVO;
			// In demo mode the dialog offers a store link and tags the caller as OPEN_PLAY_STORE,
			// so the listener can tell it apart from the plain confirm dialog.
			if(ConnectionSettings.isDemoMode(mContext)) {
				versionDialogVO = new DialogConfigurationVO();
				versionDialogVO.mTitle = mContext.getString(R.string.loginView_newerDemoVersion_title);
				versionDialogVO.mMessage = mContext.getString(R.string.loginView_newerDemoVersion_message);
				versionDialogVO.mPositiveButtonText = mContext.getString(R.string.loginView_newerDemoVersion_appLink, "PlayStore");
				versionDialogVO.mNegativeButtonText = mContext.getString(R.string.cancel);
				// Both branches route the dialog result to the target fragment's tag, so the
				// retained fragment must have a target fragment set.
				versionDialogVO.mDialogTagForListener = mRetainedFragment.getTargetFragment().getTag();
				versionDialogVO.mDialogCallerId = "OPEN_PLAY_STORE";
				mVersionStatus = new VersionStatus(VersionStatus.VERSION_DEMO, versionDialogVO);
			} else {
				versionDialogVO = new DialogConfigurationVO();
				versionDialogVO.mTitle = mContext.getString(R.string.loginView_differentVersions_title);
				versionDialogVO.mMessage = mContext.getString(R.string.loginView_differentVersions_message,
						serverVersion.getVersionString(),
						appVersion.getVersionString());
				versionDialogVO.mPositiveButtonText = mContext.getString(R.string.ok);
				versionDialogVO.mDialogTagForListener =  mRetainedFragment.getTargetFragment().getTag();
				versionDialogVO.mDialogCallerId 
				= DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT;
				mVersionStatus = new VersionStatus(VersionStatus.VERSION_UPDATE, versionDialogVO);
			}
			// Runs only on a conflict, telling the shared controller to dispose its command
			// chains.
			CommandLogicController.getINSTANCE().disposeCommandChains();
		}
		
		// Returns true whether or not a conflict was found, independent of the parent call's
		// return value.
		return true;
	}

	@Override
	protected boolean handleResultInUI() {
		// Called even without a conflict, in which case mVersionStatus is null.
		DefaultObservable.getInstance().handleVersionConflict(mVersionStatus);
		return super.handleResultInUI();
	}

	@Override
	protected void writeToOfflineStorage(String jsonResult) {
		// Persists the raw JSON string rather than the parsed object; executeOfflineRequest parses
		// it again.
		PersistenceLogicController.persistString(mContext, APP_SETTINGS, jsonResult);
	}
	
	@Override
	public boolean executeOfflineRequest() {
		// Falls back to an empty string when no settings were ever stored under APP_SETTINGS.
		resolveParcelable(PersistenceLogicController.getString(mContext, APP_SETTINGS,""));
		return super.executeOfflineRequest();
	}
}
