package de.velnerex.crm.core.level;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

import de.velnerex.crm.core.command.SaveListStateParcelableCacheAccessor;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.module.view.DependentContextListViewItem;
import de.velnerex.crm.module.view.HidingViewScrollListener;
import de.velnerex.crm.module.view.ProgressIndicatorObserver;

import java.util.ArrayList;
import java.util.Observable;

/**
 * A level showing entries, which its actions reach as their delegate. While it is shown, its
 * spinner follows the progress indicator of the commands working for it, and the views of
 * mHidingScrollListener hide on scrolling.
 */
public abstract class AbstractEntryLevelFragment<T extends DependentContextListViewItem> extends AbstractFabLevelFragment implements EntryActionDelegate<T> {

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected HidingViewScrollListener mHidingScrollListener;

    protected boolean isLongTouchAvailable() {
        return !mOfflineEnabled;
    }

    /**
     * Keeps the list in the retained fragment's list cache under key, e.g. while the view state is
     * saved.
     */
    protected void persistLocalContent(Fragment fragment, String key, ArrayList<T> list) {
        new SaveListStateParcelableCacheAccessor<T>(((AbstractLevelFragment) fragment).getRetainedVO().mRetainedFragment).getCache().put(key, list);
    }

    @Override
    protected void onResumeFragment() {
        super.onResumeFragment();
        if (mHidingScrollListener != null)
            mHidingScrollListener.addListener();
        ProgressIndicatorObserver.getInstance().addObserver(this);
    }

    @Override
    protected void onPauseFragment() {
        super.onPauseFragment();
        if (mHidingScrollListener != null)
            mHidingScrollListener.removeListener();
        ProgressIndicatorObserver.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (observable instanceof ProgressIndicatorObserver && mSwipeRefreshLayout != null) {
            ProgressIndicatorObserver.ProgressIndicatorEvent event = (ProgressIndicatorObserver.ProgressIndicatorEvent) data;
            if (getTag() != null && getTag().equals(event.mFragmentTag))
                mSwipeRefreshLayout.setRefreshing(event.mShow);
        }
    }
}
