/*
 * Shows a string value as read-only text, capped at the field's height in lines, and hands viewing
 * and editing to a separate memo level. That level is opened through the detail level found by
 * this field's fragment tag. The field's own tag goes along, so the result can find its way back.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.command.OpenEntityLevelCommand;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.MemoViewLevelFragment;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;

/**
 * A memo text, shown in short. Tapping it opens the memo in its own level, where it is edited when
 * the field is editable; the edited text comes back as a value change.
 */
public class FieldMemoView extends AbstractFieldView<AttributeValueStringParcelable> {

    private TextView mTextView;

    public FieldMemoView(Context context) {
        super(context);
    }

    @Override
    protected View getFieldView(int fieldHeight) {
        mTextView = new TextView(getContext());
        // A field height of zero or less still shows one line.
        mTextView.setMaxLines(Math.max(fieldHeight, 1));
        mTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The level is looked up on each tap, not kept, because the field may outlive or
                // predate it; with no level found, the tap does nothing.
                DetailViewLevelFragment level = DetailViewLevelFragment.findLevel(getContext(), mFragmentTag);
                if (level != null) {
                    AbstractLevelFragment.RetainedVO retainedVO = level.getRetainedVO();
                    // The post-increment hands each opened memo level a fresh tag index from the
                    // cursor's counter. A field without a value opens an empty memo, and
                    // isEditable decides whether the memo level allows editing.
                    level.executeCommand(new OpenEntityLevelCommand(MemoViewLevelFragment.newInstance(mAttributeProperties,
                            mValue != null ? mValue.value : null, isEditable(), retainedVO.mCursorMainFragment.mFragmentTagIndex++,
                            mFragmentTag), retainedVO.mLevelContainerFragment));
                }
            }
        });
        return mTextView;
    }

    @Override
    public void setValue(AttributeValueStringParcelable value, FieldChangeReason reason) {
        super.setValue(value, reason);
        // Only the text is shown here; the value itself is kept by super.setValue, which the click
        // handler reads as mValue.
        mTextView.setText(value != null ? value.value : null);
    }
}
