/*
 * Looks up a field image in the local cache and applies it to an image fragment. On a cache miss
 * it falls back to the fragment's default drawable and marks the fragment empty. The work runs in
 * handleResultInUI, where the fragment's views are updated.
 */
package de.velnerex.crm.module.entity.command;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.module.entity.AbstractImageViewLevelFragment;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.entity.localCache.ImageHelper;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

public class ResolveImageFromCacheCommand extends AbstractCommand {

    AbstractImageViewLevelFragment mFragment;
    private String mEntryPk;
    private AttributeValueDataDimensionParcelable mValue;
    private AttributeMetaDataParcelable mAttributeMetaData;

    public ResolveImageFromCacheCommand(AbstractImageViewLevelFragment fragment, AttributeValueDataDimensionParcelable value, AttributeMetaDataParcelable attributeMetaData, String pk) {
        mFragment = fragment;
        mValue = value;
        mAttributeMetaData = attributeMetaData;
        mEntryPk = pk;
    }

    @Override
    protected boolean handleResultInUI() {
        BitmapDrawable bitmap = ImageHelper.resolveImage(mFragment.getContext(), mFragment.getResources(), mValue, mAttributeMetaData, mEntryPk);
        // The empty flag reflects only a cache miss, even though a default image is still
        // displayed.
        mFragment.setIsEmpty(bitmap == null);
        Drawable drawable = bitmap != null ? bitmap : ContextCompat.getDrawable(mFragment.getContext(), mFragment.resolveDefaultDrawable());
        // A cached image supplies its bitmap directly. On a miss, the default drawable is
        // converted to a bitmap, so setBitmap always gets an image.
        mFragment.setBitmap(bitmap != null ? bitmap.getBitmap() : Utilities.getBitmap(drawable));
        mFragment.setImage(drawable);
        return super.handleResultInUI();
    }
}
