/*
 * Commits the image shown in the active image level page. execute first calls done on mAutograph
 * if one was given. It then walks from the retained fragment's target through the level container
 * pager and the level pager to the current image fragment, and optionally runs the tab selection
 * command. For a writable attribute that the fragment reports as changed, it caches the bitmap
 * bytes with their MD5 checksum and broadcasts a value change through the DefaultObservable
 * singleton. The loading hint is shown and hidden within that same call.
 */
package de.velnerex.crm.core.level.action;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.tenonedesign.t1autograph.T1Autograph;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.LevelContainerTabSelectionCommand;
import de.velnerex.crm.module.entity.AbstractImageViewLevelFragment;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.ValueChangeEvent;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.entity.localCache.ImageHelper;
import de.velnerex.crm.module.entity.localCache.ImageStatus;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.DrawableResolverHelper;
import de.velnerex.crm.util.Utilities;

public class ApplyImageAction implements IButtonAction {

    /**
     * May be null, in which case execute skips the done call.
     */
    private T1Autograph mAutograph;
    private boolean     mCloseLevel;

    public ApplyImageAction(T1Autograph autograph, boolean closeLevel) {
        mAutograph = autograph;
        mCloseLevel = closeLevel;
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_done;
    }

    @Override
    public int getStringRes() {
        return R.string.ok;
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }

    @Override
    public void execute( RetainedFragment retainedFragment) {
        if( mAutograph != null ) {
            mAutograph.done();
        }

        // The casts require the target fragment to be a CursorMainFragment and the innermost
        // current page to be an AbstractImageViewLevelFragment; any other page makes execute throw
        // ClassCastException.
        AbstractImageViewLevelFragment imageLevelFragment = (AbstractImageViewLevelFragment) ( (CursorMainFragment) retainedFragment.getTargetFragment() )
                .mLevelContainerPagerAdapter.getCurrentFragment().mLevelPagerAdapter.getCurrentFragment();

        Bundle extra = imageLevelFragment.getArguments();
        // The "attributeMetadata" argument must be present, because meta is dereferenced below
        // without a null check.
        AttributeMetaDataParcelable meta = extra.getParcelable("attributeMetadata");

        // mCloseLevel holds the constructor's closeLevel argument. When it is set, the tab
        // selection command runs before the image is processed.
        if( mCloseLevel ) {
            LevelContainerTabSelectionCommand command = new LevelContainerTabSelectionCommand(imageLevelFragment,
                    imageLevelFragment.getRetainedVO().mLevelContainerFragment);
            imageLevelFragment.executeCommand(command);
        }

        // When the attribute is read-only for the app or the fragment reports no change, nothing
        // is cached or broadcast, so only the autograph and tab steps take effect.
        if( !meta.readOnlyApp && imageLevelFragment.isChanged() ) {
            // Start loading hint
            DefaultObservable.getInstance().handleLoadImageProgressVisibility(
                    new ImageStatus(meta.id, ImageStatus.ProgressVisibility.VISIBLE));

            // The lookup goes through the fragment's view, so the fragment must have one; a layout
            // without this progress bar is tolerated by the null check.
            ProgressBar progressBar = imageLevelFragment.getView().findViewById(R.id.image_view_signature_progressbar);
            if( progressBar != null ) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // When the bitmap is null or the fragment is marked empty, this object is sent without
            // any field set by this method, so its checksum stays unset.
            AttributeValueDataDimensionParcelable imageData = new AttributeValueDataDimensionParcelable();

            if( imageLevelFragment.getBitmap() != null && !imageLevelFragment.isEmpty() ) {
                byte[] byteArray = DrawableResolverHelper.resolveByteArrayFromBitmap(imageLevelFragment.getBitmap());
                // The MD5 of the encoded bytes is passed to the cache write together with the
                // entity name, the "entryPk" argument and the attribute id.
                imageData.checksum = Utilities.md5(byteArray);
                ImageHelper.getInstance().writeToImageCache(imageLevelFragment.getContext(),
                        meta.entityName,
                        extra.getString("entryPk"),
                        meta.id,
                        imageData.checksum,
                        byteArray);
            }

            // Stop loading hint
            DefaultObservable.getInstance().handleLoadImageProgressVisibility(
                    new ImageStatus(meta.id, ImageStatus.ProgressVisibility.INVISIBLE));

            // Propagate the new image value
            ValueChangeEvent event = new ValueChangeEvent(imageLevelFragment.getArguments().getString("sourceTag"), imageLevelFragment.getAttributeMetaData(),
                    imageData);
            // Sent only after the cache write has returned and the hint has been hidden.
            DefaultObservable.getInstance().handleValueChange(event);
        }
    }

    @Override
    public void dispose() {

    }
}
