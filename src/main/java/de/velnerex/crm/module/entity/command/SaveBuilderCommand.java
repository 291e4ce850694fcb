/*
 * Decides, before it runs, whether the detail view's current entry needs saving, then queues the
 * follow-up step. The follow-up is either a save prompt dialog or a direct save of the entry as a
 * draft. Nothing is queued when the entry has an update conflict, or when the entry is not new and
 * no field view differs from its base value. Follow-up commands are appended after this one
 * through CommandLogicController.
 */
package de.velnerex.crm.module.entity.command;

import android.util.Log;
import android.view.View;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.field.IFieldView;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.view.command.HandlePopupCommand;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaveBuilderCommand extends AbstractCommand {

    private DetailViewLevelFragment mLevelFragment;
    private WorkSpaceParcelable mWorkSpace;
    private final boolean mShowSavePrompt;
    private final boolean mShowNoOption;
    private String mDialogCallerIdTag;

    public SaveBuilderCommand(DetailViewLevelFragment levelFragment, WorkSpaceParcelable workSpace, boolean showSavePrompt, boolean showNoOption, String dialogCallerIdTag) {
        super();
        mLevelFragment = levelFragment;
        mWorkSpace = workSpace;
        mShowSavePrompt = showSavePrompt;
        mShowNoOption = showNoOption;
        mDialogCallerIdTag = dialogCallerIdTag;
    }


    @Override
    public void beforeCommandCall() {
        super.beforeCommandCall();

        // Keyed by the changed field's display name and used only for its size and for logging.
        // Two changed fields with the same display name share one key, but the size is still above
        // zero.
        Map<String, String> map = new HashMap<>();
        if (AttributeContainerLogicController.hasUpdateConflict(mWorkSpace.mCurrentEntry)) {
            // A conflicting entry returns before any field is inspected, so no prompt or save is
            // queued.
            return;
        }
        // The attribute list depends on whether the entry is a quick entry. Each name is looked up
        // as a view tag, and views that are missing or are not IFieldView are skipped.
        for (String fieldName : AttributeMetaDataLogicController.resolveAttributeNamesFor(mWorkSpace.mCurrentEntry.entity, AttributeContainerLogicController.isQuickEntry(mWorkSpace.mCurrentEntry))) {
            View currentView = mLevelFragment.getView().findViewWithTag(fieldName);
            if (currentView instanceof IFieldView) {
                if (((IFieldView) currentView).isChangedFromBaseValue()) {
                    map.put(((IFieldView) currentView).getAttributeProperties().displayName, "BaseValue [" + ((IFieldView) currentView).getBaseValue() + "] Value: [" + ((IFieldView) currentView).getValue() + "]");
                    Log.e(getClass().getName(), "[" + ((IFieldView) currentView).getAttributeProperties().displayName + "] = " + map.get(((IFieldView) currentView).getAttributeProperties().displayName));
                }
            }
        }

        // A new entry is prompted for or saved even when no field changed. An existing entry needs
        // at least one changed field.
        if (AttributeContainerLogicController.isNewEntry(mWorkSpace.mCurrentEntry) || map.size() > 0) {
            List<AbstractCommand> appendCommands = new ArrayList<>();
            if (mShowSavePrompt) {
                DialogConfigurationVO dialogConfigurationVO = new DialogConfigurationVO();
                dialogConfigurationVO.mDialogTagForListener = mLevelFragment.getTag();
                dialogConfigurationVO.mDialogCallerId = mDialogCallerIdTag;
                dialogConfigurationVO.mMessage = mLevelFragment.getString(R.string.detailView_savePrompt_message);
                dialogConfigurationVO.mTitle = mLevelFragment.getString(R.string.detailView_savePrompt_title);
                dialogConfigurationVO.mPositiveButtonText = mLevelFragment.getString(R.string.yes);
                dialogConfigurationVO.mNeutralButtonText = mLevelFragment.getString(R.string.cancel);
                // Existing entries always get a No button. New entries get one only when
                // mShowNoOption is set.
                if (mShowNoOption || !AttributeContainerLogicController.isNewEntry(mWorkSpace.mCurrentEntry)) {
                    dialogConfigurationVO.mNegativeButtonText = mLevelFragment.getString(R.string.no);
                }
                appendCommands.add(new HandlePopupCommand(dialogConfigurationVO));
            } else {
                // The fragment's current values are pulled into the entry first, so the draft
                // resolved next reflects them.
                mWorkSpace.updateCurrentEntry(mLevelFragment);
                DraftParcelable draftParcelable = WorkSpaceLogicController.resolveDraft(mWorkSpace.mCurrentEntry);
                ArrayList<DraftParcelable> drafts = new ArrayList<>();
                drafts.add(draftParcelable);
                // The save command receives a one-element draft list built from the current entry.
                appendCommands.add(new SaveEntriesBuilderCommand(drafts, mWorkSpace, true, mLevelFragment.getTag()));
            }
            CommandLogicController.getINSTANCE().appendCommandsTo(this, appendCommands);
        }
    }
}
