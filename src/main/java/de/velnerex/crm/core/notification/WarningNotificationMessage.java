/*
 * Warning message for the notification list, drawn on the notification_warning colour.
 */
package de.velnerex.crm.core.notification;

import de.velnerex.crm.R;

public class WarningNotificationMessage extends AbstractNotificationMessage {

    public WarningNotificationMessage(String message, String id) {
        super(message, id, R.color.notification_warning);
    }
}
