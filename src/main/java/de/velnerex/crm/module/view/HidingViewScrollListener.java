/*
 * Slides a set of views out of sight when the user scrolls a RecyclerView or NestedScrollView far
 * enough in one direction, and brings them back after enough scrolling the other way. addListener
 * attaches a listener suited to the scrolling view's type. That listener sums scroll deltas,
 * compares the sum with the hide or show threshold, and calls the outer onHide or onShow. Those
 * two methods animate the views in both lists and, if a DependingSizeView is set, swap a view's
 * height and re-weight the SwipeRefreshLayout above the scrolling view. For a RecyclerView,
 * addListener must run before removeListener, which removes the instance stored by addListener.
 */
package de.velnerex.crm.module.view;

import android.animation.ObjectAnimator;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class HidingViewScrollListener {
    /**
     * Default distances, in the same pixel units as the scroll deltas, for the one-argument
     * constructor.
     */
    private static final int HIDE_THRESHOLD = 48;
    private static final int SHOW_THRESHOLD = 20;
    private static final String TRANSLATION_Y = "translationY";

    /**
     * Accumulated scroll needed to hide the views; mShowThreshold is the accumulated scroll back
     * needed to show them.
     */
    private int mHideThreshold;
    private int mShowThreshold;

    private HidingListenerVO mHidingListenerVO;
    /**
     * Kept so removeListener can pass the same instance to removeOnScrollListener; it stays null
     * for a NestedScrollView.
     */
    private RecyclerViewScrollListener mRecyclerViewScrollListener;

    public HidingViewScrollListener(HidingListenerVO vo) {
        this(vo, HIDE_THRESHOLD, SHOW_THRESHOLD);
    }

    public HidingViewScrollListener(HidingListenerVO vo, int hideThreshold, int showThreshold) {
        mHidingListenerVO     = vo;
        mHideThreshold = hideThreshold;
        mShowThreshold = showThreshold;
    }

    /**
     * Any other view type gets no listener, so the views are never hidden. For a NestedScrollView
     * this replaces any scroll-change listener set there before.
     */
    public void addListener() {
        if (mHidingListenerVO.scrollingView instanceof RecyclerView) {
            mRecyclerViewScrollListener = new RecyclerViewScrollListener(this);
            ((RecyclerView) mHidingListenerVO.scrollingView).addOnScrollListener(mRecyclerViewScrollListener);
        } else if (mHidingListenerVO.scrollingView instanceof NestedScrollView) {
            ((NestedScrollView) mHidingListenerVO.scrollingView).setOnScrollChangeListener(new NestedScrollViewScrollListener(this));
        }
    }

    public void removeListener() {
        if (mHidingListenerVO.scrollingView instanceof RecyclerView) {
            ((RecyclerView) mHidingListenerVO.scrollingView).removeOnScrollListener(mRecyclerViewScrollListener);
        } else if (mHidingListenerVO.scrollingView instanceof NestedScrollView) {
            ((NestedScrollView) mHidingListenerVO.scrollingView).setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
        }
    }

    /**
     * Each animation starts at translation 0, whatever the view's current translation is.
     */
    private void onHide() {
        for (View hidingView : mHidingListenerVO.hidingUpViews) {
            if (hidingView != null) {
                int lowerMargin = 0;
                int upperMargin = 0;

                // Only MarginLayoutParams carry margins; other layout params count as zero margin.
                if (hidingView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) hidingView.getLayoutParams();
                    lowerMargin = marginLayoutParams.bottomMargin;
                    upperMargin = marginLayoutParams.topMargin;
                }

                // Moves the view up by its height plus both margins, e.g. height 56, top 8, bottom
                // 0 gives a target of -64.
                ObjectAnimator.ofFloat(hidingView, TRANSLATION_Y, 0, -(hidingView.getHeight()+ lowerMargin + upperMargin))
                              .setDuration(hidingView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                              .start();
            }
        }

        for (View hidingView : mHidingListenerVO.hidingDownViews) {
            if (hidingView != null) {
                int lowerMargin = 0;
                int upperMargin = 0;

                if (hidingView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) hidingView.getLayoutParams();
                    lowerMargin = marginLayoutParams.bottomMargin;
                    upperMargin = marginLayoutParams.topMargin;
                }

                ObjectAnimator.ofFloat(hidingView, TRANSLATION_Y, 0, hidingView.getHeight() + lowerMargin + upperMargin)
                              .setDuration(hidingView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                              .start();
            }
        }
        // Requires the scrolling view's grandparent to be a SwipeRefreshLayout laid out in a
        // LinearLayout; otherwise the casts throw ClassCastException.
        if (mHidingListenerVO.dependentSizingView != null) {
            mHidingListenerVO.dependentSizingView.dependingView.getLayoutParams().height = mHidingListenerVO.dependentSizingView.newValue;
            LinearLayout.LayoutParams swipeRefreshLayoutParams = (LinearLayout.LayoutParams) ((SwipeRefreshLayout) mHidingListenerVO.scrollingView.getParent().getParent()).getLayoutParams();
            // With MATCH_PARENT and no weight, the SwipeRefreshLayout takes the parent's full
            // height instead of sharing the leftover space.
            swipeRefreshLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            swipeRefreshLayoutParams.weight = 0.0f;
            ((SwipeRefreshLayout) mHidingListenerVO.scrollingView.getParent().getParent()).setLayoutParams(swipeRefreshLayoutParams);
        }
    }

    /**
     * Uses the view's property animator, which starts on its own and moves from the current
     * translation back to 0. Views that are already shown simply stay where they are.
     */
    private void onShow() {
        for (View hidingView : mHidingListenerVO.hidingUpViews) {
            if (hidingView != null) {
                hidingView.animate()
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator(2));
            }
        }

        for (View hidingView : mHidingListenerVO.hidingDownViews) {
            if (hidingView != null) {
                hidingView.animate()
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator(2));
            }
        }
        if (mHidingListenerVO.dependentSizingView != null) {
            mHidingListenerVO.dependentSizingView.dependingView.getLayoutParams().height = mHidingListenerVO.dependentSizingView.oldValue;
            LinearLayout.LayoutParams swipeRefreshLayoutParams = (LinearLayout.LayoutParams) ((SwipeRefreshLayout) mHidingListenerVO.scrollingView.getParent().getParent()).getLayoutParams();
            // Height 0 with weight 1 makes the SwipeRefreshLayout fill whatever space the resized
            // dependingView leaves in the LinearLayout.
            swipeRefreshLayoutParams.height = 0;
            swipeRefreshLayoutParams.weight = 1.0f;
            ((SwipeRefreshLayout) mHidingListenerVO.scrollingView.getParent().getParent()).setLayoutParams(swipeRefreshLayoutParams);
        }
    }

    /**
     * The lists start empty, so the loops can run when none are added; null entries inside them
     * are skipped. A null dependentSizingView turns off the resizing.
     */
    public static class HidingListenerVO {
        public View scrollingView;
        public List<View> hidingDownViews = new ArrayList<>();
        public List<View> hidingUpViews = new ArrayList<>();
        public DependingSizeView dependentSizingView;
    }

    /**
     * onShow applies oldValue to dependingView's layout height and onHide applies newValue.
     */
    public static class DependingSizeView {
        public View dependingView;
        public int oldValue;
        public int newValue;
    }

    private static class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Collects downward dy while the views are shown and upward (negative) dy while they are
         * hidden, and is reset to 0 on each toggle.
         */
        private int scrolledDistance = 0;
        private boolean controlsVisible = true;
        private HidingViewScrollListener mHidingViewScrollListener;

        public RecyclerViewScrollListener (HidingViewScrollListener hidingViewScrollListener) {
            mHidingViewScrollListener = hidingViewScrollListener;
        }

        @Override
        public void onScrolled (RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The sum is tested before the current dy is added, so the toggle fires one callback
            // late. With threshold 48 and deltas 30 and 30, the sum reaches 60 on the second call
            // and the views hide on the third.
            if (scrolledDistance > mHidingViewScrollListener.mHideThreshold && controlsVisible) {
                mHidingViewScrollListener.onHide();
                controlsVisible = false;
                scrolledDistance = 0;
            } else if (scrolledDistance < -mHidingViewScrollListener.mShowThreshold && !controlsVisible) {
                mHidingViewScrollListener.onShow();
                controlsVisible = true;
                scrolledDistance = 0;
            }

            // Scrolling in the opposite direction is ignored, not subtracted. Shown, with dy 30,
            // -10, 20, the sum is 50, not 40.
            if ((controlsVisible && dy>0) || (!controlsVisible && dy<0)) {
                scrolledDistance += dy;
            }
        }
    }

    /**
     * Unlike the RecyclerView listener, this one keeps a non-negative sum and compares it with the
     * show threshold as a positive number. Each toggle depends on the deltas received since the
     * last reset.
     */
    private static class NestedScrollViewScrollListener implements NestedScrollView.OnScrollChangeListener {
        private int scrolledDistance = 0;
        private boolean controlsVisible = true;
        private HidingViewScrollListener mHidingViewScrollListener;


        public NestedScrollViewScrollListener(HidingViewScrollListener hidingViewScrollListener) {
            mHidingViewScrollListener = hidingViewScrollListener;
        }

        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // As in the RecyclerView listener, the test comes before this callback's delta is
            // added.
            if (scrolledDistance > mHidingViewScrollListener.mHideThreshold && controlsVisible) {
                mHidingViewScrollListener.onHide();
                controlsVisible = false;
                scrolledDistance = 0;
            } else if (scrolledDistance > mHidingViewScrollListener.mShowThreshold && !controlsVisible) {
                mHidingViewScrollListener.onShow();
                controlsVisible = true;
                scrolledDistance = 0;
            }

            // While shown, downward scrolling adds and upward scrolling subtracts. While hidden,
            // only upward scrolling counts, as a positive amount, and downward scrolling is
            // ignored.
            if (controlsVisible && scrollY > oldScrollY ) {
                scrolledDistance += (scrollY - oldScrollY);
            } else if (controlsVisible && scrollY < oldScrollY) {
                scrolledDistance += (scrollY - oldScrollY);
            } else if (!controlsVisible && scrollY < oldScrollY) {
                scrolledDistance += (oldScrollY - scrollY);
            }

            // Clamping keeps upward scrolling from building up credit while shown: down 30 then up
            // 50 gives -20, which becomes 0.
            if (scrolledDistance < 0) {
                scrolledDistance = 0;
            }
        }
    }
}
