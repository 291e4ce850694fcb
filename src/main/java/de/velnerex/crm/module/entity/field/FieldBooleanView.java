/*
 * Binds a boolean attribute value to a check box. The base class asks for the box, init sets its
 * editability and listener, and setValue mirrors the value into it. A tap on the box turns back
 * into a user change.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import de.velnerex.crm.module.entity.field.vo.AttributeValueBooleanParcelable;

/**
 * A yes/no field shown as a check box.
 */
public class FieldBooleanView extends AbstractFieldView<AttributeValueBooleanParcelable> implements CompoundButton.OnCheckedChangeListener {

    private CheckBox mCheckBox;

    public FieldBooleanView(Context context) {
        super(context);
    }

    @Override
    protected View getFieldView(int fieldHeight) {
        mCheckBox = new CheckBox(getContext());
        return mCheckBox;
    }

    @Override
    public void init(String fragmentTag) {
        super.init(fragmentTag);
        mCheckBox.setEnabled(isEditable());
        mCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void dispose() {
        super.dispose();
        mCheckBox.setOnCheckedChangeListener(null);
    }

    @Override
    public void setValue(AttributeValueBooleanParcelable value, FieldChangeReason reason) {
        super.setValue(value, reason);
        // The listener is off while the box is set, so a programmatic value is not reported back
        // as a user change; a null value, or a null inside it, shows unchecked.
        mCheckBox.setOnCheckedChangeListener(null);
        mCheckBox.setChecked(value != null && Boolean.TRUE.equals(value.value));
        mCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A clone keeps the value's other data and leaves mValue untouched until setValue; without
        // a value a new one is made.
        AttributeValueBooleanParcelable value = mValue != null ? (AttributeValueBooleanParcelable) mValue.clone() : new AttributeValueBooleanParcelable();
        value.value = isChecked;
        setValue(value, FieldChangeReason.USER_CHANGE);
    }
}
