/*
 * Replaces the image of the current image level page with its default drawable. execute cancels
 * mAutograph if it is present and clears the checksum and value of the stored attribute value. It
 * then marks the fragment as both empty and changed, and shows the default drawable as the bitmap
 * and as the image.
 */
package de.velnerex.crm.core.level.action;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.tenonedesign.t1autograph.T1Autograph;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.entity.AbstractImageViewLevelFragment;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.util.Utilities;

public class ResetToDefaultImageAction implements IButtonAction {

    private AttributeValueDataDimensionParcelable mValue;
    private T1Autograph                           mAutograph;

    public ResetToDefaultImageAction(AttributeValueDataDimensionParcelable value, T1Autograph autograph) {
        mValue = value;
        mAutograph = autograph;
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_remove_image;
    }

    @Override
    public int getStringRes() {
        return R.string.ResetToDefaultImageAction_title;
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        if( mAutograph != null ) {
            mAutograph.cancel();
        }

        AbstractImageViewLevelFragment imageLevelFragment = (AbstractImageViewLevelFragment) ( (CursorMainFragment) retainedFragment.getTargetFragment() )
                .mLevelContainerPagerAdapter.getCurrentFragment().mLevelPagerAdapter.getCurrentFragment();

        // Start delete image
        if( mValue != null ) {
            // Reset old value
            mValue.checksum = null;
            mValue.value    = null;
            // Dropping the reference means a second press leaves the former value alone and only
            // resets the view again.
            mValue = null;
        }

        // Both flags matter for ApplyImageAction: it propagates only when isChanged is true, and
        // with isEmpty set it skips caching and sends a value with no checksum.
        imageLevelFragment.setIsEmpty(true);
        imageLevelFragment.setChanged(true);

        // Set image in view
        Drawable drawable = ContextCompat.getDrawable(imageLevelFragment.getContext(), imageLevelFragment.resolveDefaultDrawable());
        // The bitmap is set from the same drawable as the image, so a later bitmap read matches
        // what is shown.
        imageLevelFragment.setBitmap(Utilities.getBitmap(drawable));
        imageLevelFragment.setImage(drawable);
    }

    @Override
    public void dispose() {

    }

}
