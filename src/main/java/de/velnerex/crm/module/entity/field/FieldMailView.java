package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.net.Uri;

import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;

/**
 * A text field holding a mail address, opened in the mail app.
 */
public class FieldMailView extends FieldTextView<AttributeValueStringParcelable> {

    public FieldMailView(Context context) {
        super(context);
    }

    @Override
    protected Uri getActionUri(String text) {
        return Uri.parse("mailto:" + text);
    }
}
