package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.net.Uri;

import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;

/**
 * A text field holding an address, opened in the map app.
 */
public class FieldLocationView extends FieldTextView<AttributeValueStringParcelable> {

    public FieldLocationView(Context context) {
        super(context);
    }

    @Override
    protected Uri getActionUri(String text) {
        return Uri.parse("geo:0,0?q=" + Uri.encode(text));
    }
}
