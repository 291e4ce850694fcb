/*
 * Payload sent to observers, pairing a version code, either demo or update, with the dialog
 * configuration that the login screen shows for it.
 */
package de.velnerex.crm.module.session;

import de.velnerex.crm.util.vo.DialogConfigurationVO;

public class VersionStatus {

    public static final int VERSION_DEMO = 0;

    public static final int VERSION_UPDATE = 1;

    private int mCode;

    private DialogConfigurationVO mVo;

    public VersionStatus(final int code, final DialogConfigurationVO dialogConfigVO) {
        this.mCode = code;
        this.mVo = dialogConfigVO;
    }

    public int getVersionCode() {
        return mCode;
    }

    public DialogConfigurationVO getDialogConfigVO() {
        return mVo;
    }

}
