/*
 * Starts the device camera to capture a photo for an image level. If an app can handle the capture
 * intent, execute creates an empty temporary file and shares it through the app's FileProvider.
 * The resulting content URI is given both to the intent as its output and to the stored
 * ImageViewLevelFragment. The camera is then started from the currently shown level page with
 * request code 0.
 */
package de.velnerex.crm.core.level.action;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.entity.ImageViewLevelFragment;
import de.velnerex.crm.module.entity.localCache.ImageHelper;

import java.io.File;

public class OpenCameraAction implements IButtonAction {

    /**
     * Supplies the context, the activity and the place where the output URI is kept, while the
     * activity result goes to the current level page instead.
     */
    private ImageViewLevelFragment mFragment;

    public OpenCameraAction(ImageViewLevelFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_camera;
    }

    @Override
    public int getStringRes() {
        return R.string.OpenCameraAction_title;
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // When no activity matches the capture intent, the action does nothing.
        if (cameraIntent.resolveActivity(retainedFragment.getContext().getPackageManager()) != null) {
            CursorMainFragment mainFragment = (CursorMainFragment) retainedFragment.getTargetFragment();

            AbstractLevelFragment levelFragment = mainFragment.mLevelContainerPagerAdapter.getCurrentFragment()
                    .mLevelPagerAdapter.getCurrentFragment();

            // The file is created with no content, and the intent's EXTRA_OUTPUT directs the
            // capture to it through the URI.
            byte[] bytes                = new byte[0];
            // A millisecond timestamp suffix gives successive presses distinct file names.
            String filename             = "CameraImageTmp" + String.valueOf(System.currentTimeMillis());

            File file = ImageHelper.getInstance().saveFile(mFragment.getContext(), "crmImages/cameraTemp", filename, bytes);

            // When the file cannot be saved, the camera is not started and no URI is stored.
            if (file != null) {
                // The authority is the package name plus ".fileprovider", which must match a
                // provider declared for the app.
                Uri capturedImageUri = FileProvider.getUriForFile(mFragment.getContext(),
                        mFragment.getActivity().getPackageName() + ".fileprovider",
                        file);

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                mFragment.setCameraUri(capturedImageUri);

                // Request code 0: camera result
                levelFragment.startActivityForResult(cameraIntent, 0);
            }
        }
    }

    @Override
    public void dispose() {

    }
}
