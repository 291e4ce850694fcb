package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;

import de.velnerex.crm.module.entity.field.vo.AttributeValueIntegerParcelable;

/**
 * A whole number field (Integer).
 */
public class FieldIntegerView extends AbstractFieldNumberView<AttributeValueIntegerParcelable> {

    public FieldIntegerView(Context context) {
        super(context);
    }

    @Override
    protected KeyListener getNumberKeyListener() {
        return DigitsKeyListener.getInstance(true, false);
    }

    /**
     * The typed text must be a number in the Integer range; the shown (formatted) text is not
     * checked.
     */
    @Override
    protected void verifyNumberValidation(ValidVO validVO, AttributeValueIntegerParcelable value) {
        if (mEditText.hasFocus()) {
            Integer.valueOf(mEditText.getText().toString().trim());
        }
    }

    /**
     * Text that is no Integer keeps the last number, which isValid then reports.
     */
    @Override
    protected AttributeValueIntegerParcelable convertValueToNumber(String value) {
        AttributeValueIntegerParcelable result = mValue != null ? (AttributeValueIntegerParcelable) mValue.clone() : new AttributeValueIntegerParcelable();
        try {
            result.value = value.trim().isEmpty() ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            // kept
        }
        return result;
    }
}
