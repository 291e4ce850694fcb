/*
 * Reacts to LazyLoadImageStatus notifications by starting the lazy image load for the carried
 * attribute container, using the activity and fragment given at construction.
 */
package de.velnerex.crm.module.entity.localCache;

import android.app.Activity;

import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

import java.util.Observable;
import java.util.Observer;

public class LazyLoadImageObserverHelper implements Observer {

    private Activity mActivity;

    private CursorMainFragment mCursorMainFragment;

    public LazyLoadImageObserverHelper(Activity activity, CursorMainFragment cursorMainFragment){
        mActivity = activity;
        mCursorMainFragment = cursorMainFragment;
    }

    @Override
    public void update(Observable observable, Object result) {
        // check if update was called for ImageLazyLoading
        if(result instanceof LazyLoadImageStatus){
            AttributeContainerParcelable ac = ((LazyLoadImageStatus) result).getAc();
            if(ac != null){
                // The stored activity must be a CursorMainActivity, because ImageHelper looks up
                // its retained fragment to queue a LoadImageCommand for each image not yet cached.
                ImageHelper.storeImagesOfAttributeContainer(mActivity, ac, mCursorMainFragment);
            }
        }
    }
}
