/*
 * Lets the user pick an image from shared external image storage. execute builds an ACTION_PICK
 * intent and starts it from the level page currently shown under the retained fragment's
 * CursorMainFragment target, so that page receives the result under request code 1.
 */
package de.velnerex.crm.core.level.action;

import android.content.Intent;
import android.provider.MediaStore;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;

public class OpenImageGalleryAction implements IButtonAction {

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_gallery;
    }

    @Override
    public int getStringRes() {
        return R.string.OpenImageGalleryAction_title;
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The cast requires the target fragment to be a CursorMainFragment.
        CursorMainFragment mainFragment = (CursorMainFragment) retainedFragment.getTargetFragment();

        AbstractLevelFragment levelFragment = mainFragment.mLevelContainerPagerAdapter.getCurrentFragment()
                .mLevelPagerAdapter.getCurrentFragment();

        // Request code 1: gallery result
        levelFragment.startActivityForResult(galleryIntent, 1);
    }

    @Override
    public void dispose() {

    }

}
