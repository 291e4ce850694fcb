/*
 * Toggles the sort order of the task list and updates the floating action button icon to match.
 * The icon is derived from the adapter's mAscSorting flag, so the icon set after sorting follows
 * whatever that flag holds once sortItems returns.
 */
package de.velnerex.crm.core.level.action;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.module.bpm.TaskListAdapter;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

public class SortTaskListAction extends AbstractEntryAction<TaskListItemParcelable> {

    private TaskListAdapter   mAdapter;
    private RelativeLayout    mFabContainer;

    public SortTaskListAction(EntryActionDelegate<TaskListItemParcelable> actionDelegate, TaskListAdapter adapter, RelativeLayout fabContainer) {
        super(actionDelegate);
        mAdapter      = adapter;
        mFabContainer = fabContainer;
    }

    @Override
    public int getDrawableRes() {
        // True gives the ascending icon and false the descending one.
        return mAdapter.mAscSorting ? R.drawable.ic_ascending_sorting : R.drawable.ic_descending_sorting;
    }

    @Override
    public int getStringRes() {
        return R.string.taskListView_sort;
    }

    @Override
    public boolean isAvailableOffline() {
        return false;
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        // The sort runs before getDrawableRes is read, so the icon reflects the flag as it stands
        // after the sort.
        mAdapter.sortItems(!mAdapter.mAscSorting );
        // The drawable is loaded fresh on each press and then tinted white before it is placed on
        // the button with id fab_main.
        Drawable drawable = ContextCompat.getDrawable(retainedFragment.getContext(), getDrawableRes());

        // Tint the sorting icon white for the floating action button
        DrawableCompat.setTint(drawable, ContextCompat.getColor(retainedFragment.getContext(), R.color.white));
        ((ImageView) mFabContainer.findViewById(R.id.fab_main)).setImageDrawable(drawable);
    }
}
