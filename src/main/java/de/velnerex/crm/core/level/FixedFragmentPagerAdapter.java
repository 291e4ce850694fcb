/*
 * Manages page fragments through one pending transaction that instantiateItem and destroyItem fill
 * and finishUpdate commits. Pages are looked up by getTag(position), so a fragment that already
 * exists is reattached instead of created again. setPrimaryItem moves menu visibility and the
 * user-visible hint from the old page to the new one.
 */
package de.velnerex.crm.core.level;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter that adds each page fragment under the tag getTag(position), so a page can be found
 * by its own tag. A page that is no longer in the adapter (POSITION_NONE) is removed from the
 * fragment manager; other pages leaving the screen are only detached.
 */
public abstract class FixedFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * Null between update passes; the first instantiateItem or destroyItem of a pass begins it.
     */
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;

    public FixedFragmentPagerAdapter(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract String getTag(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null)
            mCurTransaction = mFragmentManager.beginTransaction();

        // getTag must give each page a stable tag of its own, or two positions would share one
        // fragment.
        Fragment fragment = mFragmentManager.findFragmentByTag(getTag(position));
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, getTag(position));
        }
        // Pages other than the current primary start hidden until setPrimaryItem picks them.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null)
            mCurTransaction = mFragmentManager.beginTransaction();

        // The PagerAdapter default for getItemPosition is POSITION_UNCHANGED, so unless a subclass
        // overrides it, pages are only detached.
        if (getItemPosition(object) == POSITION_NONE)
            mCurTransaction.remove((Fragment) object);
        else
            mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Committed at once, so the fragments and their views exist before the pager calls
            // isViewFromObject; allowing state loss lets updates run after state is saved.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches a page by identity of its view; a fragment whose view is null matches nothing.
        return ((Fragment) object).getView() == view;
    }
}
