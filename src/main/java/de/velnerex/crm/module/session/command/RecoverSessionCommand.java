/*
 * Asks the server to recover a session and re-create the user's workspaces under new ids. Just
 * before the POST, the payload is built from each workspace in the local database whose id is
 * neither static nor local. When the response arrives, writeToOfflineStorage saves any new session
 * token. It then rewrites each returned workspace's old id to its new id in the workspace table,
 * relations, display names and drafts.
 */
package de.velnerex.crm.module.session.command;

import android.os.Build;
import android.preference.PreferenceManager;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.parcelable.SessionRecoveryParcelable;
import de.velnerex.crm.module.session.parcelable.WorkSpaceRecoveryParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SessionParcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class RecoverSessionCommand extends AbstractRestCommand<SessionRecoveryParcelable, String> {

    /**
     * When true, the command runs as part of login and no progress indicator is shown.
     */
    private boolean mIsLogin;

    /**
     * Creates a new instance of {@link RecoverSessionCommand}.
     */
    public RecoverSessionCommand(boolean useCredentials, boolean isLogin) {
        super("session/v1/session/recovery", RestHttpRequestMethod.POST, SessionRecoveryParcelable.class, "");
        mIsLogin = isLogin;
        setUseCredentials(useCredentials);
        mQueryParams.put("loginType", "MOBILE");
        mQueryParams.put("deviceName", Build.MODEL);
        // Locale parameter joins language and country, for example de and DE give de_DE.
        mQueryParams.put("locale", Locale.getDefault().getLanguage()+"_"+ Locale.getDefault().getCountry());
    }

    /**
     * @see AbstractRestCommand#executeRestRequest()
     */
    @Override
    protected void executeRestRequest() throws IOException {
        // Payload is built here rather than in the constructor, so it reflects the database at the
        // moment the request is sent.
        mPayload = resolveSessionRecovery();
        super.executeRestRequest();
    }

    private SessionRecoveryParcelable resolveSessionRecovery() {

        ArrayList<WorkSpaceRecoveryParcelable> workSpacesToRecover = new ArrayList<>();
        for (WorkSpaceParcelable workspace : DatabaseManager.getInstance().readEntries(WorkSpaceParcelable.class, new Predicate())) {

            // Static and local workspaces are left out; if none remain, the payload carries an
            // empty list.
            if (!WorkSpaceLogicController.isStaticWorkSpaceId(workspace.metaData.id) &&
                    !WorkSpaceLogicController.isLocal(workspace.metaData.id)) {
                workSpacesToRecover.add(new WorkSpaceRecoveryParcelable(workspace));
            }

        }

        return new SessionRecoveryParcelable(workSpacesToRecover);
    }


    @Override
    protected void writeToOfflineStorage(String rawJSON) {
        SessionParcelable newSession = mResultParcelable.newSession;
        // A missing newSession leaves the stored token unchanged.
        if (newSession != null) {

            PreferenceManager.getDefaultSharedPreferences(mContext)
                    .edit()
                    .putString("sessionToken", newSession.sessionToken)
                    .apply();

        }

        if (mResultParcelable.workSpacesToRecover != null) {
            for (WorkSpaceRecoveryParcelable workspace : mResultParcelable.workSpacesToRecover) {

                // The observable is notified for each workspace before its id is rewritten in the
                // four places below, all keyed by the old id.
                DefaultObservable.getInstance().handleSessionRecovery(workspace);

                WorkSpaceLogicController.updateWspId(workspace.oldMetaData.id, workspace.newId);

                WorkSpaceLogicController.updateRelationWspId(workspace.oldMetaData.id,workspace.newId);
                WorkSpaceLogicController.updateDisplayNameWspId(workspace.oldMetaData.id, workspace.newId);
                WorkSpaceLogicController.updateDraftWspId(workspace.oldMetaData.id,workspace.newId);
            }
        }
    }

    @Override
    protected boolean shouldShowProgressIndicator() {
        return !mIsLogin;
    }

    @Override
    protected boolean shouldChangeOfflineMode() {
        // Returning false keeps this command from changing offline mode.
        return false;
    }
}
