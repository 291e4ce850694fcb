package de.velnerex.crm.module.entity.field;

import de.velnerex.crm.core.notification.AbstractNotificationMessage;

/**
 * A notification for the main screen's list: shown or updated when its ValidVO is a user change
 * with a status, removed otherwise.
 */
public class NotificationMessageEvent {

    private final ValidVO mValidVO;
    private final AbstractNotificationMessage mNotificationMessage;

    /**
     * The level tag, key and show flag the callers pass are not needed to show the message.
     */
    public NotificationMessageEvent(ValidVO validVO, AbstractNotificationMessage notificationMessage, String fragmentTag, String key, boolean show) {
        mValidVO = validVO;
        mNotificationMessage = notificationMessage;
    }

    public ValidVO getValidVO() {
        return mValidVO;
    }

    public AbstractNotificationMessage getNotificationMessage() {
        return mNotificationMessage;
    }
}
