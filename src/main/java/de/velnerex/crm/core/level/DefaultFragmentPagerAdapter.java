/*
 * Backs a ViewPager with a list of fragments kept in step with a parallel list of tags, and
 * detaches a TabLayout selection listener while pages are added, removed or switched. The
 * constructor installs this adapter on the pager, and subclasses supply each tab's custom view.
 * dispose clears and drops both lists and the view references, after which getCount reports 0 and
 * the other methods have no list to work on.
 */
package de.velnerex.crm.core.level;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultFragmentPagerAdapter<T extends Fragment> extends FixedFragmentPagerAdapter {

    public static final String FRAGMENT_TAG = "fragmentTag";

    /**
     * Index i of mFragments matches index i of mFragmentTags; addItem and removeItem keep them
     * aligned.
     */
    public List<T> mFragments = new ArrayList<>();
    public List<String> mFragmentTags = new ArrayList<>();
    protected ViewPager mViewPager;
    protected TabLayout mTabLayout;

    public abstract void setTabCustomView(TabLayout.Tab tab, T fragment, Context context);

    public DefaultFragmentPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, TabLayout tabLayout) {

        super(fragmentManager);
        this.mViewPager = viewPager;
        this.mViewPager.setAdapter(this);
        this.mTabLayout = tabLayout;
    }

    @Override
    public T getItem(int position) {

        return mFragments.get(position);
    }

    @Override
    public int getCount() {

        return mFragments != null ? mFragments.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for a fragment no longer listed makes the pager drop its page on
        // notifyDataSetChanged.
        return mFragments.contains(object) ? mFragments.indexOf(object) : POSITION_NONE;
    }

    @Override
    public String getTag(int position) {
        return mFragmentTags.get(position);
    }

    public void addItem(T fragment, TabLayout.OnTabSelectedListener tabListener) {

        // The tag comes from the fragment's own tag, or, when that is null, from its FRAGMENT_TAG
        // argument.
        mFragmentTags.add(fragment.getTag() != null ? fragment.getTag() : fragment.getArguments().getString(FRAGMENT_TAG));
        // The listener is detached around notifyDataSetChanged so tab changes caused by the update
        // are not reported to it.
        mTabLayout.removeOnTabSelectedListener(tabListener);
        mFragments.add(fragment);
        notifyDataSetChanged();
        mTabLayout.addOnTabSelectedListener(tabListener);
    }

    public void removeItem(T fragment) {

        // Here the listener is the fragment's parent, which must implement OnTabSelectedListener.
        mTabLayout.removeOnTabSelectedListener((TabLayout.OnTabSelectedListener) fragment.getParentFragment());
        // The tag is removed by the fragment's position before the fragment itself, keeping both
        // lists aligned.
        int position = mFragments.indexOf(fragment);
        mFragmentTags.remove(position);
        mFragments.remove(fragment);
        notifyDataSetChanged();
        mTabLayout.addOnTabSelectedListener((TabLayout.OnTabSelectedListener) fragment.getParentFragment());
    }

    public T getCurrentFragment() {

        // An empty pager still reports item 0.
        int position = mViewPager.getCurrentItem();
        return position == -1 || position >= mFragments.size() ? null :
                mFragments.get(position);
    }

    public void switchToLevel(TabLayout.OnTabSelectedListener tabListener, int position) {

        mTabLayout.removeOnTabSelectedListener(tabListener);
        mViewPager.setCurrentItem(position);
        mTabLayout.addOnTabSelectedListener(tabListener);
    }

    public void dispose() {

        if (mFragments != null) {

            mFragments.clear();
            mFragments = null;
        }

        if (mFragmentTags != null) {

            mFragmentTags.clear();
            mFragmentTags = null;
        }

        mViewPager = null;
        mTabLayout = null;
    }
}
