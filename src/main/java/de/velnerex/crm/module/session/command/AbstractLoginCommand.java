/*
 * Base class for login-time REST commands. On success, the parsed result is handed to the shared
 * DefaultObservable's login-result handler before the parent's UI handling. On error, an
 * invalid-connection-settings status opens a dialog that leads to the settings screen, and any
 * other status falls back to the parent's error handling. In both error branches the observable is
 * then told that login failed.
 */
package de.velnerex.crm.module.session.command;

import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.command.rest.RestStatus;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.session.LoginStatus;
import de.velnerex.crm.module.settings.GlobalSettingsActivity;
import de.velnerex.crm.module.view.command.HandlePopupCommand;
import de.velnerex.crm.module.view.command.OpenActivityCommand;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

/**
 * base command used for LoginCommands that manipulates the
 * resulting {@link LoginStatus}.
 */
public class AbstractLoginCommand<T extends Parcelable> extends AbstractRestCommand<T, String> {

	public AbstractLoginCommand(String relativeUrl,
			RestHttpRequestMethod httpMethod,
			Class<T> parcelable, String fragmentTag) {
		super(relativeUrl, httpMethod, parcelable, fragmentTag);
	}
	
	/**
	 * Pass the result to the model.
	 */
	@Override
	protected boolean handleResultInUI() {
		// Runs before the parent's handling, so the shared observable sees the parsed result
		// before anything else in the UI step.
		DefaultObservable.getInstance().handleLoginResult(mResultParcelable);
		return super.handleResultInUI();
	}
	
	@Override
	public void handleErrorInUI() {
		// Only this one status gets the settings dialog, because it means the server configuration
		// is unusable rather than that the request failed.
		if(mResponseCode == RestStatus.INVALID_CONNECTION_SETTINGS.getStatusCode()) {
			handleLoginError(mRetainedFragment.getActivity(), mRetainedFragment, mFragmentTag);
		} else {
			super.handleErrorInUI();
		}
		// Runs after either branch, so every error in a login command ends in LOGIN_FAILED.
		DefaultObservable.getInstance().handleLogin(LoginStatus.LOGIN_FAILED);
	}
	
	/**
	 * Static, so it needs only an activity and a retained fragment, not a command instance. The
	 * dialog tag lets the listener registered under that tag receive the button result.
	 */
	public static void handleLoginError(FragmentActivity activity, RetainedFragment retainedFragment, final String dialogTagForListener) {
		DialogConfigurationVO vo = new DialogConfigurationVO();
		vo.mTitle = activity.getString(R.string.loginView_noServerConfig_title);
		vo.mMessage = activity.getString(R.string.loginView_noServerConfig_message);
		vo.mPositiveButtonText = activity.getString(R.string.loginView_noServerConfig_openSettings);
		vo.mNegativeButtonText = activity.getString(R.string.cancel);
		vo.mDialogTagForListener = dialogTagForListener;
		// The popup command is chained before the command that opens GlobalSettingsActivity, both
		// on the retained fragment's command controller.
		retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, new HandlePopupCommand(vo), new OpenActivityCommand(activity, GlobalSettingsActivity.class));
	}
}
