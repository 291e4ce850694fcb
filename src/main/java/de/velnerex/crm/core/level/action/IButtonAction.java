/*
 * Contract for a button action: its icon and label resources, whether it works offline, what it
 * runs against a retained fragment, and its release hook.
 */
package de.velnerex.crm.core.level.action;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import de.velnerex.crm.core.command.RetainedFragment;

public interface IButtonAction {
    @DrawableRes int getDrawableRes();

    @StringRes int getStringRes();

    boolean isAvailableOffline();

    void execute(RetainedFragment retainedFragment);

    void dispose();
}
