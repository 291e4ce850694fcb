package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.command.OpenEntityLevelCommand;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.ImageViewLevelFragment;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.entity.localCache.ImageHelper;
import de.velnerex.crm.module.entity.localCache.ImageStatus;
import de.velnerex.crm.module.session.parcelable.metadata.FieldType;
import de.velnerex.crm.util.Utilities;

import java.util.Observable;
import java.util.Observer;

/**
 * An image or signature of the record, shown from the image cache (or the default image). A spinner
 * shows while the image of this field loads. Tapping it opens the image level, where signature
 * fields capture a signature and image fields take a photo or pick one.
 */
public class FieldImageView extends AbstractFieldView<AttributeValueDataDimensionParcelable> implements Observer {

    private final FieldType mFieldType;
    private String mPk;
    private ImageView mImageView;
    private ProgressBar mProgressBar;

    public FieldImageView(Context context, FieldType fieldType) {
        super(context);
        mFieldType = fieldType;
    }

    /**
     * The pk of the record, under which its images are cached.
     */
    public void setPk(String pk) {
        mPk = pk;
    }

    @Override
    protected View getFieldView(int fieldHeight) {
        FrameLayout layout = new FrameLayout(getContext());
        mImageView = new ImageView(getContext());
        mImageView.setId(Utilities.generateViewId(mName + "_image"));
        mImageView.setScaleType(ImageView.ScaleType.FIT_START);
        mImageView.setAdjustViewBounds(true);
        mImageView.setImageResource(R.drawable.ic_default_image);
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailViewLevelFragment level = DetailViewLevelFragment.findLevel(getContext(), mFragmentTag);
                if (level != null) {
                    AbstractLevelFragment.RetainedVO retainedVO = level.getRetainedVO();
                    // the level works on a copy: the field's value changes only when an image is applied
                    AttributeValueDataDimensionParcelable value = mValue != null ? (AttributeValueDataDimensionParcelable) mValue.clone() : null;
                    level.executeCommand(new OpenEntityLevelCommand(ImageViewLevelFragment.newInstance(mAttributeProperties, value, mPk,
                            isEditable(), mFieldType != FieldType.DEFAULT, retainedVO.mCursorMainFragment.mFragmentTagIndex++, mFragmentTag),
                            retainedVO.mLevelContainerFragment));
                }
            }
        });
        layout.addView(mImageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(getContext());
        mProgressBar.setVisibility(GONE);
        layout.addView(mProgressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    @Override
    public void setValue(AttributeValueDataDimensionParcelable value, FieldChangeReason reason) {
        super.setValue(value, reason);
        Drawable image = ImageHelper.resolveImage(getContext(), getResources(), value, mAttributeProperties, mPk);
        mImageView.setImageDrawable(image != null ? image : ContextCompat.getDrawable(getContext(), R.drawable.ic_default_image));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DefaultObservable.getInstance().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        DefaultObservable.getInstance().deleteObserver(this);
        super.onDetachedFromWindow();
    }

    /**
     * Shows or hides the spinner while the image of this field loads.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof ImageStatus && ((ImageStatus) data).getFieldName().equals(mName)) {
            mProgressBar.setVisibility(((ImageStatus) data).getProgressVisibility() == ImageStatus.ProgressVisibility.VISIBLE ? VISIBLE : GONE);
        }
    }
}
