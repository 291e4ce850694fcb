package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import de.velnerex.crm.R;

import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

/**
 * A field edited as text. For a string value the typed text is the value; every change is a user
 * change and is reported to the mask logic as typed.
 */
public class FieldTextView<T extends AbstractAttributeValueParcelable> extends AbstractFieldView<T> implements TextWatcher {

    public FieldTextView(Context context) {
        super(context);
    }

    public FieldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FieldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getFieldView(int fieldHeight) {
        DefaultEditTextView editText = new DefaultEditTextView(getContext());
        editText.mAttributeProperties = mAttributeProperties;
        if (fieldHeight > 1) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.setGravity(Gravity.TOP | Gravity.START);
        } else {
            editText.setSingleLine();
        }
        return editText;
    }

    /**
     * Fields with an action (see getActionUri) get an icon that opens the text with it.
     */
    @Override
    public void create(AttributeMetaDataParcelable attributeProperties, WorkSpaceTableModelParcelable workSpaceTableModel) {
        super.create(attributeProperties, workSpaceTableModel);
        if (getActionUri("") == null) {
            return;
        }
        ImageView action = new ImageView(getContext());
        action.setImageResource(R.drawable.ic_open);
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mEditText.getText().toString().trim();
                if (!text.isEmpty()) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, getActionUri(text)));
                }
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_END);
        params.addRule(CENTER_VERTICAL);
        addView(action, params);
    }

    /**
     * The uri a view intent opens for the field's text; null for fields without an action.
     */
    protected Uri getActionUri(String text) {
        return null;
    }

    @Override
    public void init(String fragmentTag) {
        super.init(fragmentTag);
        mEditText.setEnabled(isEditable());
        // init runs again on every reload, so the watcher is removed before it is added.
        mEditText.removeTextChangedListener(this);
        mEditText.addTextChangedListener(this);
    }

    @Override
    public void dispose() {
        super.dispose();
        mEditText.removeTextChangedListener(this);
    }

    /**
     * A user change comes from the text itself, so only other changes rewrite the text.
     */
    @Override
    public void setValue(T value, FieldChangeReason reason) {
        super.setValue(value, reason);
        if (!reason.isUserChange()) {
            mEditText.setText(value != null && value.value != null ? String.valueOf(value.value) : "", reason, this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mValue instanceof AttributeValueStringParcelable) {
            T value = (T) mValue.clone();
            value.value = s.toString();
            setValue(value, FieldChangeReason.USER_CHANGE);
        }
        MaskEventLogicController.fireFieldValueTyped(mName, mValue, mFragmentTag);
    }
}
