/*
 * Binds each task to the text-and-image list cell: an icon taken from the task type, the title,
 * and a description line shown only when one exists. The row's selected and activated states come
 * from the base adapter's mSelectedPos and mSelectedItems.
 */
package de.velnerex.crm.module.bpm;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;
import de.velnerex.crm.module.view.DefaultSelectableListAdapter;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

/**
 * The rows of the task list: the icon of the task type, the title and the description.
 */
public class TaskListAdapter extends DefaultSelectableListAdapter<TaskListItemParcelable, TaskListAdapter.ViewHolder> {

    public TaskListAdapter(ArrayList<TaskListItemParcelable> items) {
        super(items, false);
    }

    @Override
    protected ViewHolder getViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    protected int getLayoutListResId() {
        return R.layout.listview_cell_text_image;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TaskListItemParcelable task = getItem(position);
        // The icon name is "ic_" plus the type's drawable name, so a BPMN task gets
        // "ic_task_bpmn". Every bound task needs a non-null taskType.
        holder.mImageView.setImageDrawable(Utilities.resolveDrawable(holder.mImageView.getContext(), "ic_" + task.taskType.getDrawableRes()));
        holder.mTextView.setText(task.title);
        holder.mTextViewAppendix.setText(task.description);
        // An empty or missing description hides the appendix view entirely (GONE), so it takes up
        // no space.
        holder.mTextViewAppendix.setVisibility(Utilities.isEmpty(task.description) ? View.GONE : View.VISIBLE);
        // "Selected" marks only the single current position. "Activated" follows the
        // multi-selection sparse array, which reads false for positions never set.
        holder.itemView.setSelected(mSelectedPos == position);
        holder.itemView.setActivated(mSelectedItems.get(position, false));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mImageView;
        private final TextView mTextView;
        private final TextView mTextViewAppendix;

        public ViewHolder(View v) {
            super(v);
            mImageView = v.findViewById(R.id.imageView_item);
            mTextView = v.findViewById(R.id.textView_item);
            mTextViewAppendix = v.findViewById(R.id.textView_appendix_item);
        }
    }
}
