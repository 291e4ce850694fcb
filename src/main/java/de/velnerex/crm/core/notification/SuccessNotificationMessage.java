/*
 * Success message for the notification list, drawn on the notification_success colour.
 */
package de.velnerex.crm.core.notification;

import de.velnerex.crm.R;

public class SuccessNotificationMessage extends AbstractNotificationMessage {

    public SuccessNotificationMessage(String message, String id) {
        super(message, id, R.color.notification_success);
    }
}
