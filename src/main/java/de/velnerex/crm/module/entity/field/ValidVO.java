package de.velnerex.crm.module.entity.field;

import android.support.annotation.DrawableRes;

/**
 * The result of a validation: valid or not, the message and icon to show, and the severity. A new
 * instance is valid and has no status, which removes a shown notification.
 */
public class ValidVO {

    public enum STATUS {
        INFO,
        WARN,
        ERROR
    }

    public boolean mIsValid = true;
    public String mValidationMessage;
    public String mValidationDetailMessage;
    @DrawableRes
    public int mValidationDrawableRes;
    public STATUS status;
    /**
     * Whether the result is shown to the user as a notification (see CursorMainFragmentEventStrategy).
     */
    public boolean mIsUserChange;
}
