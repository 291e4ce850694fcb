/*
 * Drives the action mode of a list level's multi-selection. It shows the selection count once at
 * creation and adds no menu items. On close it clears the adapter's selections and resets the
 * fragment's mLongTouchActionMode to null.
 */
package de.velnerex.crm.module.view;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import de.velnerex.crm.core.level.AbstractListLevelFragment;

/**
 * The contextual action bar of a list level's multi-selection. Its custom view is a TextView with
 * the number of selected rows; closing it clears the selection.
 */
public class DefaultActionModeCallback implements ActionMode.Callback {

    private final AbstractListLevelFragment<?> mFragment;
    private final DefaultSelectableListAdapter mAdapter;

    public DefaultActionModeCallback(AbstractListLevelFragment<?> fragment, DefaultSelectableListAdapter adapter) {
        mFragment = fragment;
        mAdapter = adapter;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        TextView countView = new TextView(mFragment.getContext());
        // The count is read once here, and this callback does not update it later.
        countView.setText(String.valueOf(mAdapter.getSelectedItemCount()));
        mode.setCustomView(countView);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that nothing in the menu changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // No items are handled here, so every click returns false.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // clearSelections notifies the whole adapter, so every row is rebound without its
        // selection.
        mAdapter.clearSelections();
        mFragment.mLongTouchActionMode = null;
    }
}
