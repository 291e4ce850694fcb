/*
 * Switches off auto login by writing false to the AutoLogin preference before the base command
 * call runs.
 */
package de.velnerex.crm.module.session.command;

import android.preference.PreferenceManager;

import de.velnerex.crm.core.command.AbstractCommand;

/**
 * The ResetAutoLoginCommand sets the "AutoLogin" preference to false.
 */
public class ResetAutoLoginCommand extends AbstractCommand {

    @Override
    protected boolean runCommandCall() {

        PreferenceManager.getDefaultSharedPreferences(mContext)
            .edit()
            .putBoolean("AutoLogin", false)
            .apply();

        return super.runCommandCall();
    }


}
