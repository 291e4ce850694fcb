/*
 * Saves the current entry of the delegate's workspace when it is new or has edited fields. execute
 * gets the attribute names for the entry's entity, taking quick entry into account. It finds each
 * field view in the delegate's view by tag and records and logs each field whose value differs
 * from its base value. If the entry is new or anything changed, it copies the view state into the
 * current entry, resolves a draft from it and starts a SaveEntriesBuilderCommand with that single
 * draft.
 */
package de.velnerex.crm.core.level.action;

import android.util.Log;
import android.view.View;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.command.SaveEntriesBuilderCommand;
import de.velnerex.crm.module.entity.field.IFieldView;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SaveEntryAction extends AbstractEntryAction<AttributeContainerParcelable> {

    public SaveEntryAction(EntryActionDelegate<AttributeContainerParcelable> actionDelegate) {
        super(actionDelegate);
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_save;
    }

    @Override
    public int getStringRes() {
        return R.string.SaveEntryAction_title;
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        // The workspace and its current entry are used without null checks, so both must be set.
        WorkSpaceParcelable workSpace = mEntryActionDelegate.getWorkSpace();

        Map<String, String> listWithChangedFields = new HashMap<>();

        // Collect the fields whose value differs from their base value
        for( String attributeName : AttributeMetaDataLogicController.resolveAttributeNamesFor(workSpace.mCurrentEntry.entity,
                AttributeContainerLogicController.isQuickEntry(workSpace.mCurrentEntry)) ) {
            // Field views are found with the attribute name as their tag; names with no matching
            // view, and views that are not IFieldView, are skipped.
            View                  fieldView   = mEntryActionDelegate.getDelegateContext().getView().findViewWithTag(attributeName);

            if( fieldView instanceof IFieldView ) {
                IFieldView fieldFragment = (IFieldView) fieldView;
                if( fieldFragment.isChangedFromBaseValue() ) {
                    // The map is keyed by display name, so two changed fields that share a display
                    // name leave a single entry; the map is only used for its size and the log
                    // line.
                    listWithChangedFields.put(fieldFragment.getAttributeProperties().displayName,
                            "BaseValue [" + fieldFragment.getBaseValue() + "] Value: [" + fieldFragment.getValue() + "]");
                    Log.e(getClass().getName(), "[" + fieldFragment.getAttributeProperties().displayName + "] = " +
                            listWithChangedFields.get(fieldFragment.getAttributeProperties().displayName));
                }
            }
        }

        // Save if it is a new entry or if there are changes
        if( AttributeContainerLogicController.isNewEntry(workSpace.mCurrentEntry) || listWithChangedFields.size() > 0 ) {
            // This must run before resolveDraft so the draft is built from the entry after the
            // view's values have been copied in.
            workSpace.updateCurrentEntry(mEntryActionDelegate.getDelegateContext());

            DraftParcelable draftParcelable = WorkSpaceLogicController.resolveDraft(workSpace.mCurrentEntry);

            ArrayList<DraftParcelable> draftsList = new ArrayList<>();
            draftsList.add(draftParcelable);

            // An existing entry with no changed fields never reaches this point, so nothing is
            // saved for it.
            SaveEntriesBuilderCommand command = new SaveEntriesBuilderCommand(draftsList, workSpace, true, mEntryActionDelegate.getDelegateContext().getTag());
            retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, command);
        }
    }

}
