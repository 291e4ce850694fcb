/*
 * Base level for showing a single image field. onCreateView finds the image view and starts
 * ResolveImageFromCacheCommand with this fragment and the "value", "attributeMetadata" and
 * "entryPk" arguments. The bitmap and the empty and changed flags live only in fields here, and
 * public setters let outside code store them. Subclasses supply just the default drawable, which
 * is also used as the level icon.
 */
package de.velnerex.crm.module.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.AbstractFabLevelFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.module.entity.command.ResolveImageFromCacheCommand;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

/**
 * Shows the image of an image field full size, resolved from the image cache. Its actions change
 * the image (bitmap, empty and changed flags) and hand it back to the field of the level with the
 * "sourceTag" argument.
 */
public abstract class AbstractImageViewLevelFragment extends AbstractFabLevelFragment {

    /**
     * Set in onCreateView, so setImage works only after the view has been created.
     */
    private ImageView mImageView;
    private Bitmap mBitmap;
    private boolean mIsEmpty;
    private boolean mIsChanged;

    /**
     * The drawable shown when the field has no image.
     */
    @DrawableRes
    public abstract int resolveDefaultDrawable();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mImageView = view.findViewById(R.id.image_view_level_image);
        // Requires the "value", "attributeMetadata" and "entryPk" arguments to be set when the
        // level is created; the command is started only after mImageView has been found.
        executeCommand(new ResolveImageFromCacheCommand(this, getArguments().getParcelable("value"), getAttributeMetaData(),
                getArguments().getString("entryPk")));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The action buttons are set up once the view hierarchy exists, after the superclass's own
        // activity setup.
        initFabActions(getView());
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_level_image;
    }

    public AttributeMetaDataParcelable getAttributeMetaData() {
        return getArguments().getParcelable("attributeMetadata");
    }

    public void setImage(Drawable image) {
        mImageView.setImageDrawable(image);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setIsEmpty(boolean isEmpty) {
        mIsEmpty = isEmpty;
    }

    public boolean isEmpty() {
        return mIsEmpty;
    }

    public void setChanged(boolean changed) {
        mIsChanged = changed;
    }

    public boolean isChanged() {
        return mIsChanged;
    }

    @Override
    public String getDisplayName(Context context) {
        // The field's display name is run through html2Text, so markup in it does not appear in
        // the level title.
        return Utilities.html2Text(getAttributeMetaData().displayName);
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        // The level icon is the subclass's default drawable, whether or not an image has been set.
        return ContextCompat.getDrawable(context, resolveDefaultDrawable());
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.ENTITY;
    }
}
