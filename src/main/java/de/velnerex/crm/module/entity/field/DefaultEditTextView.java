package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputEditText;
import android.text.TextWatcher;

import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

/**
 * The edit text of a text field. It shows the field's validation icon, with the validation message
 * as its error text, and sets text without notifying the field's own watcher.
 */
public class DefaultEditTextView extends TextInputEditText {

    public AttributeMetaDataParcelable mAttributeProperties;

    private String mValidationMessage;

    public DefaultEditTextView(Context context) {
        super(context);
    }

    public void setValidationStatus(ValidVO validVO) {
        mValidationMessage = validVO.mIsValid ? null : validVO.mValidationMessage;
    }

    /**
     * An icon without an error text shows with the validation message, so the icon is not cleared.
     */
    @Override
    public void setError(CharSequence error, Drawable icon) {
        if (error == null && icon != null) {
            error = mValidationMessage != null ? mValidationMessage : "";
        }
        super.setError(error, icon);
    }

    /**
     * Sets the text while the watcher is removed. A user change keeps the cursor at the end.
     */
    public void setText(CharSequence text, FieldChangeReason reason, TextWatcher watcher) {
        removeTextChangedListener(watcher);
        setText(text);
        addTextChangedListener(watcher);
        if (reason.isUserChange()) {
            setSelection(length());
        }
    }
}
