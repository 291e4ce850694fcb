package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.net.Uri;

import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;

/**
 * A text field holding a web address, opened in the browser.
 */
public class FieldUrlView extends FieldTextView<AttributeValueStringParcelable> {

    public FieldUrlView(Context context) {
        super(context);
    }

    @Override
    protected Uri getActionUri(String text) {
        return Uri.parse(text.contains(":") ? text : "http://" + text);
    }
}
