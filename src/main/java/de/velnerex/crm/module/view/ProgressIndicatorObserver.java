package de.velnerex.crm.module.view;

import java.util.Observable;

/**
 * Tells the screens when to show or hide the progress indicator of a REST call.
 */
public class ProgressIndicatorObserver extends Observable {

    private static final ProgressIndicatorObserver INSTANCE = new ProgressIndicatorObserver();

    public static ProgressIndicatorObserver getInstance() {
        return INSTANCE;
    }

    private ProgressIndicatorObserver() {
    }

    /**
     * Sends a {@link ProgressIndicatorEvent} to the observers (UI thread).
     */
    public void showProgressIndicator(boolean show, String fragmentTag) {
        setChanged();
        notifyObservers(new ProgressIndicatorEvent(show, fragmentTag));
    }

    /**
     * Show or hide the progress indicator of the fragment with the given tag.
     */
    public static class ProgressIndicatorEvent {

        public final boolean mShow;

        public final String mFragmentTag;

        ProgressIndicatorEvent(boolean show, String fragmentTag) {
            mShow = show;
            mFragmentTag = fragmentTag;
        }
    }
}
