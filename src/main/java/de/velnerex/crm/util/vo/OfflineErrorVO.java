package de.velnerex.crm.util.vo;

/**
 * Title and message of the error dialog shown when a command fails offline.
 */
public class OfflineErrorVO {

    public String mOfflineErrorTitle;
    public String mOfflineErrorMessage;

}
