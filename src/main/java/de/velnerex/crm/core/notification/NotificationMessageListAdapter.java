package de.velnerex.crm.core.notification;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.velnerex.crm.R;

/**
 * The main screen's notification list. Messages are matched by id (see AbstractNotificationMessage),
 * and each row is coloured by the message type.
 */
public class NotificationMessageListAdapter extends ArrayAdapter<AbstractNotificationMessage> {

    public NotificationMessageListAdapter(Context context) {
        super(context, R.layout.listview_cell_notification);
    }

    public boolean contains(AbstractNotificationMessage message) {
        return getPosition(message) >= 0;
    }

    public void addNotificationMessage(AbstractNotificationMessage message) {
        add(message);
    }

    /**
     * Replaces the message with the same id, keeping its place.
     */
    public void updateNotificationMessage(AbstractNotificationMessage message) {
        int position = getPosition(message);
        remove(getItem(position));
        insert(message, position);
    }

    public void removeNotificationMessage(AbstractNotificationMessage message) {
        remove(message);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), getItem(position).mColorRes));
        return view;
    }
}
