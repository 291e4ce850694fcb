package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;

import de.velnerex.crm.module.entity.field.vo.AttributeValueDoubleParcelable;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * A decimal number field (Double), typed with the default locale's decimal separator.
 */
public class FieldDecimalView extends AbstractFieldNumberView<AttributeValueDoubleParcelable> {

    public FieldDecimalView(Context context) {
        super(context);
    }

    @Override
    protected KeyListener getNumberKeyListener() {
        return DigitsKeyListener.getInstance("0123456789-" + new DecimalFormatSymbols().getDecimalSeparator());
    }

    /**
     * The typed text must be a number as a whole; the shown (formatted) text is not checked.
     */
    @Override
    protected void verifyNumberValidation(ValidVO validVO, AttributeValueDoubleParcelable value) {
        if (mEditText.hasFocus()) {
            parse(mEditText.getText().toString().trim());
        }
    }

    /**
     * Text that is no number keeps the last number, which isValid then reports.
     */
    @Override
    protected AttributeValueDoubleParcelable convertValueToNumber(String value) {
        AttributeValueDoubleParcelable result = mValue != null ? (AttributeValueDoubleParcelable) mValue.clone() : new AttributeValueDoubleParcelable();
        try {
            result.value = value.trim().isEmpty() ? null : parse(value.trim());
        } catch (NumberFormatException e) {
            // kept
        }
        return result;
    }

    private static Double parse(String text) {
        ParsePosition position = new ParsePosition(0);
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(false);
        Number number = numberFormat.parse(text, position);
        if (number == null || position.getIndex() != text.length()) {
            throw new NumberFormatException(text);
        }
        return number.doubleValue();
    }
}
