/*
 * Starts CursorMainActivity from the LoginActivity when this command's result is handled in the
 * UI.
 */
package de.velnerex.crm.module.session.command;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.module.session.LoginActivity;
import de.velnerex.crm.module.session.LoginFragment;

/**
 * This command proceeds to the actual cockpit application.
 * <p>
 * It causes the switch from the {@link LoginActivity} to the {@link CursorMainActivity}.
 */
public class ProceedToCockpitCommand extends AbstractCommand {

    @Override
    protected boolean handleResultInUI() {
        FragmentActivity activity = mRetainedFragment.getTargetFragment().getActivity();

        // The main activity is started only when the target fragment is a LoginFragment hosted by
        // a LoginActivity; otherwise only the base handling runs.
        if (mRetainedFragment != null
            && mRetainedFragment.getTargetFragment() instanceof LoginFragment
            && activity instanceof LoginActivity) {
            Intent intent = new Intent(activity, CursorMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Extras, action and data of the login activity's intent are copied so the main
            // activity receives the same launch request. isOfflineModeEnabled is true when the
            // server was unreachable.
            intent.putExtras(activity.getIntent());
            intent.setAction(activity.getIntent().getAction());
            intent.setData(activity.getIntent().getData());
            intent.putExtra(
                "isOfflineModeEnabled",
                !mReachable);

            activity.startActivity(intent);
        }

        return super.handleResultInUI();
    }
}
