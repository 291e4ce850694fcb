/*
 * Shows and edits one image or signature value as a fragment level, with the value and flags
 * carried in the arguments that newInstance builds. The "signature" flag decides in onCreate
 * whether a T1Autograph exists, and that field, not the flag, later picks the floating actions.
 * Camera and gallery results come back through onActivityResult, which decodes the chosen image
 * within the attribute's limits and stores it as the level's changed bitmap. A camera result is
 * read from mCameraUri, so setCameraUri has to be called before request code 0 returns.
 */
package de.velnerex.crm.module.entity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.util.IOUtils;
import com.tenonedesign.t1autograph.T1Autograph;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.action.ApplyImageAction;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.OpenCameraAction;
import de.velnerex.crm.core.level.action.OpenImageGalleryAction;
import de.velnerex.crm.core.level.action.ResetToDefaultImageAction;
import de.velnerex.crm.core.level.action.strategy.AbstractEntryActionStrategy;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.DrawableResolverHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The image level of an image or signature field. An editable image field offers the camera, the
 * gallery, removing the image and applying it; a signature field captures through the signature
 * pad and offers removing and applying.
 */
public class ImageViewLevelFragment extends AbstractImageViewLevelFragment {

    /**
     * Source of the camera photo for request code 0; it stays null until setCameraUri is called.
     */
    private Uri mCameraUri;
    /**
     * Non-null only when the "signature" argument was true in onCreate; the action list tests this
     * field to tell a signature level from an image level.
     */
    private T1Autograph mAutograph;

    /**
     * @param sourceTag the tag of the detail level whose field gets the applied image
     */
    public static ImageViewLevelFragment newInstance(AttributeMetaDataParcelable attributeMetaData, AttributeValueDataDimensionParcelable value,
                                                     String entryPk, boolean editable, boolean signature, int fragmentTag, String sourceTag) {
        ImageViewLevelFragment fragment = new ImageViewLevelFragment();
        Bundle args = new Bundle();
        // The int tag is stored as a String, so 3 becomes "3" and has to be read back with
        // getString.
        args.putString("fragmentTag", String.valueOf(fragmentTag));
        args.putParcelable("attributeMetadata", attributeMetaData);
        args.putParcelable("value", value);
        args.putString("entryPk", entryPk);
        args.putString("sourceTag", sourceTag);
        args.putBoolean("editable", editable);
        args.putBoolean("signature", signature);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; a fragment created another way has null
        // arguments here.
        if (getArguments().getBoolean("signature")) {
            mAutograph = new T1Autograph();
        }
    }

    public void setCameraUri(Uri cameraUri) {
        mCameraUri = cameraUri;
    }

    @Override
    public int resolveDefaultDrawable() {
        return R.drawable.ic_default_image;
    }

    @Override
    protected void resolveActionStrategy(View rootView) {
        actionResolverStrategy = new AbstractEntryActionStrategy() {
            @Override
            protected List<IButtonAction> resolveLevelFragmentFABs(boolean isReadOnly) {
                List<IButtonAction> actions = new ArrayList<>();
                // The list depends only on the "editable" argument, so a non-editable level gets
                // no actions at all.
                if (getArguments().getBoolean("editable")) {
                    // A signature level skips camera and gallery and gets only reset and apply.
                    if (mAutograph == null) {
                        actions.add(new OpenCameraAction(ImageViewLevelFragment.this));
                        actions.add(new OpenImageGalleryAction());
                    }
                    // For an image level mAutograph is null, so both reset and apply receive null
                    // here.
                    actions.add(new ResetToDefaultImageAction(getArguments().getParcelable("value"), mAutograph));
                    // true: applying closes this level
                    actions.add(new ApplyImageAction(mAutograph, true));
                }
                return actions;
            }
        };
    }

    /**
     * Request code 0 is the photo the camera wrote to mCameraUri, 1 the image picked in the
     * gallery. The image is scaled to the attribute's limits and shown as the changed image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri imageUri = null;
        if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK with code 0 yields mCameraUri, and code 1 with non-null data yields
            // data.getData(). Any other code, a missing intent or a cancelled result leaves null
            // and returns.
            imageUri = requestCode == 0 ? mCameraUri : (requestCode == 1 && data != null ? data.getData() : null);
        }
        if (imageUri == null) {
            return;
        }
        // The stream is closed by try-with-resources; a read failure is only logged and the shown
        // image stays unchanged.
        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(imageUri)) {
            AttributeMetaDataParcelable metaData = getAttributeMetaData();
            Bitmap bitmap = DrawableResolverHelper.decodeBitmap(IOUtils.toByteArray(inputStream), metaData.maxFileSize, metaData.maxWidth, metaData.maxHeight);
            // When decoding returns null, the current image, empty state and changed flag all stay
            // as they were.
            if (bitmap != null) {
                setBitmap(bitmap);
                setImage(new BitmapDrawable(getResources(), bitmap));
                setIsEmpty(false);
                setChanged(true);
            }
        } catch (IOException e) {
            Log.e(ImageViewLevelFragment.class.getName(), "Image [" + imageUri + "] could not be read!", e);
        }
    }
}
