/*
 * Reuses the text field's edit text as a single-line input whose characters are masked.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.text.InputType;
import android.view.View;

import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;

/**
 * A text field whose text is hidden.
 */
public class FieldPasswordView extends FieldTextView<AttributeValueStringParcelable> {

    public FieldPasswordView(Context context) {
        super(context);
    }

    @Override
    protected View getFieldView(int fieldHeight) {
        // Passing 1 forces the single-line branch whatever height the field was given. The cast
        // holds because FieldTextView builds a DefaultEditTextView.
        DefaultEditTextView editText = (DefaultEditTextView) super.getFieldView(1);
        // This replaces any input type set so far with plain text in the password variation.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return editText;
    }
}
