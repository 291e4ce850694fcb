/*
 * Provides the base layout and state for one attribute field of an entity form. create builds the
 * child views from the attribute metadata. A DefaultEditTextView is wrapped in a TextInputLayout
 * that shows the display name as a hint. Any other view gets a separate label above it and a
 * hidden status icon in its bottom-right corner. init must follow create, since it reads the
 * workspace model and metadata that create stores. It also reads mValue to decide whether editing
 * is allowed, then shows the validation status. mValue is the current value and mBaseValue the
 * reference for change detection. A user change clears the value's status and reports old and new
 * clones to MaskEventLogicController.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.cache.PropertyType;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.parcelable.StatusMessageParcelable;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeType;
import de.velnerex.crm.util.CompareAttributes;
import de.velnerex.crm.util.Utilities;

import java.util.regex.Pattern;

public abstract class AbstractFieldView<T extends AbstractAttributeValueParcelable> extends RelativeLayout implements IFieldView<T> {

    protected String mName;
    protected boolean mEditable;
    protected T mBaseValue;
    protected AttributeMetaDataParcelable mAttributeProperties;
    protected String mFragmentTag;
    protected T mValue;
    protected int mStatusImageId = 0;
    public DefaultEditTextView mEditText;
    private TextInputLayout mInputLayout;
    private FieldChangeReason mFieldChangeReason;
    protected WorkSpaceTableModelParcelable mWorkSpaceTableModel;

    public AbstractFieldView(Context context) {
        super(context);
    }

    public AbstractFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractFieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract View getFieldView(int fieldHeight);

    /**
     * Each row is 40dp. A multi-row field adds (rows-1)*8dp minus 12dp. So 1 row gives 40dp, 2
     * rows give 80-4=76dp and 3 rows give 120+4=124dp, each term converted to px separately. 0
     * rows give 0.
     */
    public static int getViewHeight(Context context, int fieldHeight) {
        int divider = 0;
        if (fieldHeight > 1) {
            divider = (fieldHeight - 1) * Utilities.dp2px(context, 8) - Utilities.dp2px(context, 12);
        }
        return (Utilities.dp2px(context, 40) * fieldHeight) + divider;
    }

    @Override
    public void create(AttributeMetaDataParcelable attributeProperties, WorkSpaceTableModelParcelable workSpaceTableModel) {
        mWorkSpaceTableModel = workSpaceTableModel;
        mAttributeProperties = attributeProperties;
        // The name must be set before building the views, because the label, layout and
        // status-image ids below are derived from it.
        setName(attributeProperties.id);


        View fieldView = getFieldView(attributeProperties.fieldHeight);

        // Only a DefaultEditTextView becomes mEditText. For other views mEditText stays null, and
        // status is shown through the separate image instead.
        if (fieldView instanceof DefaultEditTextView) {
            mEditText = (DefaultEditTextView) fieldView;
            // The 12dp bottom padding is larger than the other sides.
            mEditText.setPadding(Utilities.dp2px(getContext(), 6), Utilities.dp2px(getContext(), 4), Utilities.dp2px(getContext(), 4), Utilities.dp2px(getContext(), 12));
            mInputLayout = new TextInputLayout(getContext());
            mInputLayout.setHintTextAppearance(R.style.HintTextStyle);
            mInputLayout.setHint(attributeProperties.displayName);
            mInputLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The edit text takes the full row height from getViewHeight. The outer layout wraps
            // around it plus the hint.
            mInputLayout.addView(mEditText, LayoutParams.MATCH_PARENT, AbstractFieldView.getViewHeight(getContext(), attributeProperties.fieldHeight));
            addView(mInputLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            RelativeLayout innerRelativeLayout = new RelativeLayout(getContext());
            innerRelativeLayout.setId(Utilities.generateViewId(mName+"_layout"));
            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textViewParams.setMargins(Utilities.dp2px(getContext(), 4), 0, 0, 0);
            textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            TextView textView = new TextView(getContext());
            textView.setId(Utilities.generateViewId(mName+"_label"));
            textView.setTextAppearance(getContext(), R.style.HintTextStyle);
            textView.setLayoutParams(textViewParams);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_grey));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setText(Utilities.html2Text(attributeProperties.displayName));
            textView.setVisibility(VISIBLE);
            addView(textView, textViewParams);
            RelativeLayout.LayoutParams fieldViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            fieldViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            innerRelativeLayout.addView(fieldView, fieldViewParams);
            // A non-zero mStatusImageId marks this label-and-icon layout, and
            // setFieldStatusDrawable chooses its branch on it.
            mStatusImageId = Utilities.generateViewId(mName+"_statusImage");
            ImageView statusImage = new ImageView(getContext());
            statusImage.setId(mStatusImageId);
            RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imageViewParams.addRule(ALIGN_PARENT_END);
            imageViewParams.addRule(ALIGN_PARENT_BOTTOM);
            statusImage.setVisibility(GONE);
            innerRelativeLayout.addView(statusImage, imageViewParams);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, AbstractFieldView.getViewHeight(getContext(), attributeProperties.fieldHeight));
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
            // Places the field below the label. The height again comes from getViewHeight.
            layoutParams.addRule(RelativeLayout.BELOW, textView.getId());
            addView(innerRelativeLayout, layoutParams);
        }


        if (attributeProperties.fieldHeight > 1) {
            // Fields taller than one row lose their background.
            fieldView.setBackgroundResource(0);
        }
    }

    @Override
    public void init(String fragmentTag) {
        mFragmentTag = fragmentTag;
        // Editing needs the attribute not to be READONLY, a non-null and writable current entry,
        // and a non-null, writable mValue. So a value set only after init does not change
        // editability.
        boolean editable = !PropertyType.READONLY.get(mWorkSpaceTableModel, getAttributeProperties().id);

        // Editable only if the current entry and the value itself are writable
        if (editable) {
            editable = mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry != null
                    && mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry.writable
                    && mValue != null && mValue.writable;
        }

        setEditable(editable);
        // Because isValid checks editability first, a field that is not editable shows the lock
        // status here.
        setFocusable(editable);
        setFieldStatusDrawable(isValid(mValue));
    }

    public void setFieldStatusDrawable(ValidVO validVO) {
        // The image branch hides the icon when the result is valid and otherwise shows the
        // result's drawable. The edit-text branch hands the status and icon to the edit text.
        if (mStatusImageId != 0) {
            final View statusImage = findViewById(mStatusImageId);
            if (statusImage instanceof ImageView) {
                if (validVO.mIsValid) {
                    statusImage.setVisibility(GONE);
                } else {
                    ((ImageView) statusImage).setImageResource(validVO.mValidationDrawableRes);
                    statusImage.setVisibility(VISIBLE);
                }
            }
        } else {
            Drawable drawable = null;
            if (mEditText != null) {
                if (validVO.mValidationDrawableRes != 0) {
                    drawable = ContextCompat.getDrawable(getContext(), validVO.mValidationDrawableRes);
                    // Bounds are set to the drawable's intrinsic size. A result with drawable id 0
                    // passes a null icon.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                mEditText.setValidationStatus(validVO);
                mEditText.setError(null, drawable);
            }
        }
    }

    @Override
    public AttributeMetaDataParcelable getAttributeProperties() {
        return mAttributeProperties;
    }

    @Override
    public void setBaseValue(T value, FieldChangeReason reason) {
        mBaseValue = value;
        // A read-only base value turns editing off, but a writable one never turns it back on.
        // Focusability is left as it is.
        if (mBaseValue != null && !mBaseValue.writable) {
            setEditable(false);
        }
    }

    @Override
    public T getBaseValue() {
        return mBaseValue;
    }

    @Override
    public void setValue(T value, FieldChangeReason reason) {
        // The reason is recorded for every change, including programmatic ones.
        mFieldChangeReason = reason;
        T oldValue = null;
        if (mValue != null) {
            // The old value is cloned before mValue is overwritten, so the event gets a copy of
            // the previous state.
            oldValue = (T) mValue.clone();
        }
        mValue = value;
        if (reason.isUserChange()) {
            // A changed value no longer carries the status the server gave the old one.
            if (mValue != null) {
                mValue.status = null;
            }
            // Only user changes fire the mask-logic event. Both values are passed as clones, or
            // null, rather than as mValue itself.
            MaskEventLogicController.fireFieldValueChanged(mWorkSpaceTableModel, mAttributeProperties.id, oldValue, mValue != null ? (T) mValue.clone() : null);
        }
    }

    public FieldChangeReason getFieldChangeReason() {
        return mFieldChangeReason;
    }

    @Override
    public T getValue() {
        return mValue;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void dispose() {
    }

    public void handleVerification(final ValidVO validVO, String fragmentTag, boolean answered) {
        // Wraps the result, tag and answered flag in a VerifyEvent for the shared
        // DefaultObservable instance.
        DefaultObservable.getInstance().handleVerifyInput(new VerifyEvent(this, validVO, fragmentTag, answered));
    }

    @Override
    public ValidVO isValid(T value) {
        ValidVO validVO = new ValidVO();
        validVO.mIsValid = true;
        validVO.mValidationMessage = null;
        validVO.mValidationDrawableRes = 0;

        // Checks run in order and only the first match fills the result. The order is: lock when
        // not editable, input mask, empty required field, server status messages, then
        // confidential.
        if (!isEditable()) {
            validVO.mIsValid = false;
            validVO.mValidationMessage = getContext().getString(R.string.error_title);
            validVO.mValidationDrawableRes = R.drawable.ic_lock;
        } else if (!AttributeType.valueOf(mAttributeProperties._type).equals(AttributeType.LOOKUP_FIELD) &&
                !Utilities.isEmpty(mAttributeProperties.inputMask) &&
                !PropertyType.REQUIRED.get(mWorkSpaceTableModel, mAttributeProperties.id) &&
                value instanceof AttributeValueStringParcelable &&
                value.value != null &&
                !Pattern.matches("(?s)" + mAttributeProperties.inputMask, (String) value.value)) {
            validVO.mIsValid = false;
            StringBuilder builder = new StringBuilder();
            // The message is the mask error, then a newline and the example. If there is no error
            // text, the message starts with the newline.
            if (!Utilities.isEmpty(mAttributeProperties.inputMaskError)) {
                builder.append(mAttributeProperties.inputMaskError);
            }
            if (!Utilities.isEmpty(mAttributeProperties.inputMaskExample)) {
                builder.append("\n");
                builder.append(mAttributeProperties.inputMaskExample);
            }
            validVO.mValidationMessage = builder.toString();
            validVO.mValidationDrawableRes = R.drawable.ic_warning;
            validVO.status = ValidVO.STATUS.WARN;
        } else if (PropertyType.REQUIRED.get(mWorkSpaceTableModel, mAttributeProperties.id) && value != null && value.isEmpty()) {
            validVO.mIsValid = false;
            validVO.mValidationMessage = getResources().getString(R.string.detailView_emptyRequiredFields_message);
            validVO.mValidationDrawableRes = R.drawable.ic_error;
            validVO.status = ValidVO.STATUS.ERROR;
        } else if (value != null && value.status != null && value.status.messages != null) {
            // Each status message is applied in turn to the same result by
            // Utilities.convertStatusMessageToValidVO.
            for(StatusMessageParcelable message : value.status.messages) {
                Utilities.convertStatusMessageToValidVO(validVO, message);
            }
        } else if (mAttributeProperties.confidential) {
            validVO.mIsValid = false;
            validVO.mValidationMessage = getContext().getString(R.string.error_title);
            validVO.mValidationDrawableRes = R.drawable.ic_invisible;
        }
        return validVO;
    }

    @Override
    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    @Override
    public boolean isEditable() {
        return mEditable;
    }

    @Override
    public boolean isChangedFromBaseValue() {
        return !CompareAttributes.areEqual(getBaseValue(), getValue());
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only the name, the editable flag and the status-image id are saved. Values and the base
        // value are not.
        Bundle bundle = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable("instanceState", superState);
        bundle.putString("mName", mName);
        bundle.putBoolean("mEditable", mEditable);
        bundle.putInt("imageId", mStatusImageId);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The keys must match those used in onSaveInstanceState. A non-Bundle state goes straight
        // to the parent.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("instanceState");
            super.onRestoreInstanceState(superState);
            mName = bundle.getString("mName");
            mEditable = bundle.getBoolean("mEditable");
            mStatusImageId = bundle.getInt("imageId");
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public TextInputLayout getTextInputLayout() {
        return mInputLayout;
    }
}
