package de.velnerex.crm.module.session.command;

import android.os.Parcelable;
import android.preference.PreferenceManager;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.session.LoginFragment;
import de.velnerex.crm.module.session.LoginStatus;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

/**
 * Licence check of the login: asks the server whether the module (here "SMARTPHONE") is licensed. Only the
 * server's OK passes; a refusal, and any check without the server (offline), ends the login: what the login
 * stored (session token, password, auto-login, login mode) is cleared, the chain stops, the MODULE_FAILURE dialog
 * is shown, LOGIN_FAILED reported and the login screen left as after LoginCommand's errors.
 */
public class CheckSmartphoneModuleCommand extends AbstractLoginCommand<Parcelable> {

    private final String mModule;

    public CheckSmartphoneModuleCommand(String module, String fragmentTag) {
        super("license/v1/modules", RestHttpRequestMethod.GET, Parcelable.class, fragmentTag);
        mModule = module;
        mPathParams.add(module);
    }

    @Override
    protected boolean runCommandCall() {
        boolean licensed = super.runCommandCall();
        if (!licensed) {
            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString("sessionToken", "")
                .putString("Password", "")
                .putBoolean("AutoLogin", false)
                .putBoolean("appIsInLoginMode", false)
                .commit();
            nextCommand = null;
        }
        return licensed;
    }

    /**
     * Without the server the licence cannot be checked, so the check fails.
     */
    @Override
    public boolean executeOfflineRequest() {
        return false;
    }

    @Override
    protected void resolveParcelable(String jsonResult) {
        // the answer carries no data
    }

    @Override
    public void handleErrorInUI() {
        if (shouldShowProgressIndicator()) {
            handleProgressIndicator(false);
        }
        nextCommand = null;
        mRetainedFragment.getCommandLogicController().disposeCommandChain(getCommandChain());

        DialogConfigurationVO data = new DialogConfigurationVO();
        data.mIsCloseable = true;
        data.mTitle = mContext.getString(R.string.loginView_moduleFailure_title);
        data.mMessage = mContext.getString(R.string.loginView_moduleFailure_message, mModule);
        data.mPositiveButtonText = mContext.getString(R.string.ok);
        data.mDialogTagForListener = mFragmentTag;
        data.mDialogCallerId = DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE;
        ConfirmMessageDialogFragment.newInstance(data).show(mRetainedFragment.getTargetFragment().getFragmentManager(), DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE);

        DefaultObservable.getInstance().handleLogin(LoginStatus.LOGIN_FAILED);
        // As after LoginCommand's errors, the demo mode shows its demo button again.
        ((LoginFragment) mRetainedFragment.getTargetFragment()).setViewState(ConnectionSettings.isDemoMode(mContext) ? LoginFragment.ViewState.DEMO_VERSION : LoginFragment.ViewState.CREDENTIALS);
    }
}
