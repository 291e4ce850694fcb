package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.net.Uri;

import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;

/**
 * A text field holding a phone number, opened in the dialer.
 */
public class FieldPhoneView extends FieldTextView<AttributeValueStringParcelable> {

    public FieldPhoneView(Context context) {
        super(context);
    }

    @Override
    protected Uri getActionUri(String text) {
        return Uri.parse("tel:" + text);
    }
}
