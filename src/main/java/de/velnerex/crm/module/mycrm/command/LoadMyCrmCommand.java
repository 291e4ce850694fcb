package de.velnerex.crm.module.mycrm.command;

import android.os.Parcelable;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.mycrm.MyCrmStatus;

/**
 * Loads the user's MyCRM tree (folders and the commands in them) and stores it as JSON under the metadata key
 * {@link #MY_CRM}, where the MyCRM level reads it; offline the stored tree stays. Then the root MyCRM level shows the
 * stored tree (MyCrmStatus).
 */
public class LoadMyCrmCommand extends AbstractRestCommand<Parcelable, String> {

    public static final String MY_CRM = "MyCrm";

    private boolean mIsLogin;

    /**
     * @param isLogin whether the command runs right after the login, without a progress indicator
     */
    public LoadMyCrmCommand(boolean isLogin) {
        super("mycrm/v1/mycrm", RestHttpRequestMethod.GET, Parcelable.class, "");
        mIsLogin = isLogin;
    }

    @Override
    protected void resolveParcelable(String jsonResult) {
        // stored as it is
    }

    @Override
    protected void writeToOfflineStorage(String jsonResult) {
        MetaDataLogicController.set(MY_CRM, jsonResult, false);
    }

    @Override
    protected boolean shouldShowProgressIndicator() {
        return !mIsLogin;
    }

    @Override
    protected boolean handleResultInUI() {
        DefaultObservable.getInstance().handleMyCrmStatus(new MyCrmStatus(true));
        return super.handleResultInUI();
    }
}
