/*
 * Carries the settings for one dialog as public mutable fields: title, message, three button
 * labels, whether it can be closed, and two identifying strings. It also defines a fixed set of
 * string tag constants.
 */
package de.velnerex.crm.util.vo;

import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;

public class DialogConfigurationVO {

    /**
     * Each tag is a plain string constant. Code that compares tags must use these exact values.
     */
    public static final String DIALOG_TAG_MODULE_FAILURE = "MODULE_FAILURE";
    public static final String DIALOG_TAG_HTTP_ERROR = "HTTP_ERROR";
    public static final String DIALOG_TAG_CERTIFICATE_FAILURE = "CERTIFICATE_FAILURE";
    public static final String DIALOG_TAG_OFFLINE_FAILURE = "OFFLINE_FAILURE";
    public static final String DIALOG_TAG_NEW_ACTION = "NEW_ACTION";
    public static final String DIALOG_TAG_REFRESH_ACTION = "REFRESH_ACTION";
    public static final String DIALOG_TAG_SELECT_DEPVIEW_ACTION = "SELECT_DEPVIEW";
    public static final String DIALOG_TAG_SELECT_ENTRY_ACTION = "SELECT_ENTRY_ACTION";

    public static final String DIALOG_TAG_FAVORITE_ACTION = "FAVORITE_ACTION";
    public static final String DIALOG_TAG_EXECUTE_LINK_ACTION = "EXECUTE_LINK_ACTION";
    public static final String DIALOG_TAG_CLOSE_ACTION = "CLOSE_ACTION";
    public static final String DIALOG_TAG_OPEN_PLAY_STORE = "OPEN_PLAY_STORE";
    public static final String DIALOG_TAG_LEVEL_MAX_COUNT = "LEVEL_MAX_COUNT";
    public static final String DIALOG_TAG_DOC_TOO_LARGE = "DOCUMENT_TOO_LARGE";
    public static final String DIALOG_TAG_REST_CALL_TIMED_OUT = "REST_TIMED_OUT";
    /**
     * This tag is the fully qualified class name, so renaming or moving that class changes the
     * value.
     */
    public static final String DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT = ConfirmMessageDialogFragment.class.getName();

    /**
     * This defaults to false. Every string field below starts as null until a caller sets it.
     */
    public boolean mIsCloseable = false;
    public String mTitle;
    public String mMessage;
    public String mPositiveButtonText;
    public String mNeutralButtonText;
    public String mNegativeButtonText;
    /**
     * Nothing in this class checks or fills these two strings.
     */
    public String mDialogTagForListener;
    public String mDialogCallerId;

}
