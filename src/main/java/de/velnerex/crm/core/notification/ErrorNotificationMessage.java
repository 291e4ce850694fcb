/*
 * Error message for the notification list, drawn on the notification_error colour.
 */
package de.velnerex.crm.core.notification;

import de.velnerex.crm.R;

public class ErrorNotificationMessage extends AbstractNotificationMessage {

    public ErrorNotificationMessage(String message, String id) {
        super(message, id, R.color.notification_error);
    }
}
