package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A field view together with a button; as a field of the mask it stands for the field view it
 * wraps. No mask type creates one yet.
 */
public abstract class FieldButtonView extends LinearLayout implements IFieldView {

    public FieldButtonView(Context context) {
        super(context);
    }

    public abstract AbstractFieldView getFieldView();
}
