/*
 * Edits a number in a text field, showing it in two forms. While unfocused the text is the locale
 * "render" form, with grouping, fixed fraction digits and the unit. While focused it is a plain
 * edit form with no grouping and no unit. Every text change is parsed back into the value by the
 * subclass's convertValueToNumber, and focus changes rewrite the text in the other form.
 * Subclasses supply the key listener, the parsing and a number check, which isValid runs only
 * after the inherited checks pass and the text holds more than a lone minus sign.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.View;

import de.velnerex.crm.R;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.CompareAttributes;
import de.velnerex.crm.util.Utilities;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public abstract class AbstractFieldNumberView<T extends AbstractAttributeValueParcelable> extends FieldTextView<T> implements View.OnFocusChangeListener {

    public AbstractFieldNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractFieldNumberView(Context context) {
        super(context);
    }

    public AbstractFieldNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Default-locale format with no grouping and all fraction digits, so 1234.5 becomes "1234.5"
     * or "1234,5" depending on the locale.
     */
    protected String formatEditValue(@NonNull T value) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(false);
        // Integer.MAX_VALUE lifts the usual cap of three fraction digits, so the edit form never
        // rounds the stored number.
        numberFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
        return numberFormat.format(value.value);
    }

    @Override
    public void init(String fragmentTag) {
        super.init(fragmentTag);
        // Installs the focus switching and the subclass's key listener. dispose removes both.
        mEditText.setOnFocusChangeListener(this);
        mEditText.setKeyListener(getNumberKeyListener());
    }

    @Override
    public void dispose() {
        super.dispose();
        mEditText.setOnFocusChangeListener(null);
        mEditText.setKeyListener(null);
    }

    @Override
    public void setValue(T value, FieldChangeReason reason) {
        super.setValue(value, reason);
        // Shows the render form, or an empty string when the value or its inner value is null. The
        // inner value must be a Number or the cast fails.
        mEditText.setText(value != null && value.value != null ? formatRenderValue(mEditText.mAttributeProperties, (Number) value.value) : "", reason, this);
    }

    @Override
    public boolean isChangedFromBaseValue() {
        T value = getValue();

        // Identical values, including two nulls if CompareAttributes treats them so, count as
        // unchanged.
        if (CompareAttributes.areEqual(getBaseValue(), value)) {
            return false;
        }

        // Exactly one side being null, at either level, counts as a change.
        if (getBaseValue() == null || getBaseValue().value == null || value == null || value.value == null)
            return true;

        // Comparing the edit strings treats 1 and 1.0 as equal.
        return !CompareAttributes.areEqual(formatEditValue(getBaseValue()), formatEditValue(value));
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Calls the parent's setValue, not this class's, so the value is parsed on every keystroke
        // without replacing the text being typed with the render form.
        super.setValue(convertValueToNumber(mEditText.getText().toString()), FieldChangeReason.USER_CHANGE);
        super.afterTextChanged(s);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // On gaining focus the value stays the same but is re-set with a programmatic reason.
            // The text switches to the edit form, so German-locale 1234.5 shows as "1234,5".
            super.setValue(mValue, FieldChangeReason.PROGRAMMATIC_CHANGE);
            mEditText.setText(mValue != null && mValue.value != null ? formatEditValue(mValue) : "", FieldChangeReason.PROGRAMMATIC_CHANGE, this);
        } else {
            // On losing focus the typed text is parsed once more and then shown again in render
            // form, so "1234,5" becomes, for example, "1.234,50 kg".
            super.setValue(convertValueToNumber(mEditText.getText().toString()), FieldChangeReason.PROGRAMMATIC_CHANGE);
            mEditText.setText(mValue != null && mValue.value != null ? formatRenderValue(mEditText.mAttributeProperties, (Number) mValue.value) : "", FieldChangeReason.PROGRAMMATIC_CHANGE, this);
        }
    }

    /**
     * The pattern appends the unit, quoted, as a suffix. With displayDigits 2, grouping on, a
     * German locale and unit "kg", 1234.5 becomes "1.234,50 kg". A displayDigits of 0 or less
     * keeps up to three fraction digits.
     */
    private String formatRenderValue(AttributeMetaDataParcelable metaData, Number value) {
        NumberFormat nf;
        if (Utilities.isEmpty(mAttributeProperties.unit)) {
            nf = new DecimalFormat("###,###.###", new DecimalFormatSymbols(Locale.getDefault()));
        } else {
            // Doubling any apostrophe keeps a unit that contains one as literal text inside the
            // quoted suffix.
            nf = new DecimalFormat("###,###.### '" + mAttributeProperties.unit.replace("'", "''") + "'", new DecimalFormatSymbols(Locale.getDefault()));
        }
        if (metaData.displayDigits > 0) {
            nf.setMaximumFractionDigits(metaData.displayDigits);
            nf.setMinimumFractionDigits(metaData.displayDigits);
        }
        // useGrouping decides grouping even though the pattern itself contains grouping
        // separators.
        nf.setGroupingUsed(metaData.useGrouping);
        return value != null ? nf.format(value) : "";
    }

    @Override
    public ValidVO isValid(T value) {
        ValidVO validVO = super.isValid(value);

        if (!validVO.mIsValid) {
            return validVO;
        }

        String stringValue = mEditText.getText().toString().trim();
        // An empty field or a lone "-" is treated as unfinished input, and the inherited result is
        // returned.
        if (Utilities.isEmpty(stringValue) || stringValue.equals("-")) {
            return validVO;
        }

        if (value == null || value.value == null) {
            return validVO;
        }

        // A fresh result replaces the inherited one, which was valid at this point, and the
        // subclass fills it in.
        validVO = new ValidVO();

        try {
            verifyNumberValidation(validVO, value);
            mEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.black_overlay));
        } catch (NumberFormatException e) {
            validVO.mIsValid = false;
            validVO.status = ValidVO.STATUS.ERROR;
            // A NumberFormatException from the subclass check marks the field as an error and
            // turns the text red.
            validVO.mValidationMessage = "Wert kann nicht zu einem " + value._type + " formatiert werden!";
            mEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_red));
        }

        return validVO;
    }

    protected abstract KeyListener getNumberKeyListener();

    /**
     * Signals an unformattable value by throwing NumberFormatException. On success the text color
     * is reset.
     */
    protected abstract void verifyNumberValidation(ValidVO validVO, T value);

    /**
     * Called on every text change and on focus loss. Its result becomes the field's value.
     */
    protected abstract T convertValueToNumber(String value);

}
