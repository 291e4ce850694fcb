/*
 * Info message for the notification list, drawn on the notification_info colour.
 */
package de.velnerex.crm.core.notification;

import de.velnerex.crm.R;

public class InfoNotificationMessage extends AbstractNotificationMessage {

    public InfoNotificationMessage(String message, String id) {
        super(message, id, R.color.notification_info);
    }
}
