package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;

import de.velnerex.crm.module.entity.field.vo.AttributeValueLongParcelable;

/**
 * A whole number field (Long).
 */
public class FieldLongView extends AbstractFieldNumberView<AttributeValueLongParcelable> {

    public FieldLongView(Context context) {
        super(context);
    }

    @Override
    protected KeyListener getNumberKeyListener() {
        return DigitsKeyListener.getInstance(true, false);
    }

    /**
     * The typed text must be a number in the Long range; the shown (formatted) text is not
     * checked.
     */
    @Override
    protected void verifyNumberValidation(ValidVO validVO, AttributeValueLongParcelable value) {
        if (mEditText.hasFocus()) {
            Long.valueOf(mEditText.getText().toString().trim());
        }
    }

    /**
     * Text that is no Long keeps the last number, which isValid then reports.
     */
    @Override
    protected AttributeValueLongParcelable convertValueToNumber(String value) {
        AttributeValueLongParcelable result = mValue != null ? (AttributeValueLongParcelable) mValue.clone() : new AttributeValueLongParcelable();
        try {
            result.value = value.trim().isEmpty() ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            // kept
        }
        return result;
    }
}
