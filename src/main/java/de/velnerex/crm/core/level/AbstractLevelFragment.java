package de.velnerex.crm.core.level;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * A level: one page of a level container on the main screen. Its tag is its "fragmentTag"
 * argument. onResumeFragment and onPauseFragment tell when the level becomes and stops being the
 * page the user sees.
 */
public abstract class AbstractLevelFragment extends Fragment implements Observer, ConfirmMessageDialogFragment.ConfirmMessageDialogFragmentListener {

    /**
     * The main screen's fragments as seen from a level.
     */
    public static class RetainedVO {
        public CursorMainFragment mCursorMainFragment;
        public LevelContainerFragment mLevelContainerFragment;
        public RetainedFragment mRetainedFragment;
    }

    /**
     * Set when the level is closed without asking it (beforeClose) first.
     */
    public boolean mCloseWithoutVerify;

    protected boolean mOfflineEnabled;

    private boolean mPageResumed;

    public abstract String getDisplayName(Context context);

    public abstract Drawable getLevelIcon(Context context);

    public abstract LevelType getLevelType();

    /**
     * A second icon shown in the tab, e.g. the entity of the level's record.
     */
    public Drawable getExtendedLevelIcon(Context context) {
        return null;
    }

    public boolean isClosable() {
        return true;
    }

    /**
     * Asked before the level is closed by closingCommand. Returning false keeps the level open; a
     * level doing so may append commands (e.g. a popup) to closingCommand.
     */
    public boolean beforeClose(AbstractCommand closingCommand) {
        return true;
    }

    /**
     * Levels are built from the main fragment (container level) or, outside a container, from the
     * activity's main fragment and its current container.
     */
    public RetainedVO getRetainedVO() {
        RetainedVO vo = new RetainedVO();
        if (getParentFragment() instanceof LevelContainerFragment) {
            vo.mLevelContainerFragment = (LevelContainerFragment) getParentFragment();
            vo.mCursorMainFragment = (CursorMainFragment) vo.mLevelContainerFragment.getParentFragment();
        } else {
            vo.mCursorMainFragment = (CursorMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag(CursorMainFragment.class.getName());
            vo.mLevelContainerFragment = vo.mCursorMainFragment.mLevelContainerPagerAdapter.getCurrentFragment();
        }
        vo.mRetainedFragment = vo.mCursorMainFragment.mRetainedFragment;
        return vo;
    }

    public void executeCommand(AbstractCommand command) {
        ArrayList<AbstractCommand> commands = new ArrayList<>();
        commands.add(command);
        executeCommand(commands);
    }

    public void executeCommand(ArrayList<AbstractCommand> commands) {
        RetainedFragment retainedFragment = getRetainedVO().mRetainedFragment;
        retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, commands);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A level opened while the main screen is offline starts offline.
        mOfflineEnabled = getRetainedVO().mCursorMainFragment.mIsOfflineModeEnabled;
    }

    protected void setOfflineEnabled(boolean isOfflineEnabled) {
        mOfflineEnabled = isOfflineEnabled;
    }

    /**
     * The level became the page the user sees: attach listeners and observers here.
     */
    protected void onResumeFragment() {
    }

    /**
     * The level is no longer the page the user sees: detach what onResumeFragment attached.
     */
    protected void onPauseFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePageState(true);
    }

    @Override
    public void onPause() {
        updatePageState(false);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updatePageState(isResumed());
    }

    /**
     * The level is shown while it is resumed, the current page of its container, and the container
     * is the current page of the main screen.
     */
    void updatePageState(boolean isResumed) {
        boolean shown = isResumed && getUserVisibleHint() && (getParentFragment() == null || getParentFragment().getUserVisibleHint());
        if (shown != mPageResumed) {
            mPageResumed = shown;
            if (shown)
                onResumeFragment();
            else
                onPauseFragment();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Dismisses the dialog; the command chains that wait for it go on.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        dialog.dismiss();
        CursorMainFragment.handleSuspendedCommandChains(getRetainedVO().mRetainedFragment, true);
    }

    /**
     * Dismisses the dialog; the command chains that wait for it are dropped.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
        CursorMainFragment.handleSuspendedCommandChains(getRetainedVO().mRetainedFragment, false);
    }

    @Override
    public void onDialogNeutralClick(DialogFragment dialog) {
        dialog.dismiss();
    }
}
