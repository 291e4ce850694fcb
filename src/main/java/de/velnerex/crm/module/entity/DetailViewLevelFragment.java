/*
 * Shows one record as a level. newInstance packs a copied list model and the workspace into
 * arguments, and onCreate reads them and joins DefaultObservable. onCreateView builds the mask,
 * registers a mask logic controller with MaskLogicObserver and queues the data init and offline
 * load commands. Events arrive through update and are acted on only when they carry this level's
 * tag, so several open detail levels share one observable without mixing. Closing goes through
 * beforeClose, which appends a save prompt to the closing command when something changed; the
 * dialog callbacks then resume or drop the waiting command chains.
 */
package de.velnerex.crm.module.entity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandChain;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.AbstractEntryLevelFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.DefaultFragmentPagerAdapter;
import de.velnerex.crm.core.level.LevelContainerFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.action.CreateNewEntryInWspAction;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.SaveEntryAction;
import de.velnerex.crm.core.level.action.strategy.AbstractEntryActionStrategy;
import de.velnerex.crm.core.level.command.MaskDataInitCommand;
import de.velnerex.crm.core.level.command.MaskDisposeCommand;
import de.velnerex.crm.core.level.command.OpenEntityLevelCommand;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.command.LoadDependentOfflineDataCommand;
import de.velnerex.crm.module.entity.command.LoadDependentWorkSpaceCountCommand;
import de.velnerex.crm.module.entity.command.SaveBuilderCommand;
import de.velnerex.crm.module.entity.command.SaveEntriesBuilderCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.FieldChangeReason;
import de.velnerex.crm.module.entity.field.FieldSplittedDateTimeView;
import de.velnerex.crm.module.entity.field.FieldSplittedLookupView;
import de.velnerex.crm.module.entity.field.IFieldView;
import de.velnerex.crm.module.entity.field.LookupEvent;
import de.velnerex.crm.module.entity.field.UpdateWorkSpaceEvent;
import de.velnerex.crm.module.entity.field.ValueChangeEvent;
import de.velnerex.crm.module.entity.field.VerifyEvent;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.localCache.LazyLoadImageStatus;
import de.velnerex.crm.module.masklogic.FieldUtils;
import de.velnerex.crm.module.masklogic.MaskLogicObserver;
import de.velnerex.crm.module.masklogic.entity.ActivityMaskLogicController;
import de.velnerex.crm.module.masklogic.entity.DefaultMaskLogicController;
import de.velnerex.crm.module.resolver.DependentWorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.CountResultParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;
import de.velnerex.crm.module.view.dialog.DateDialogFragment;
import de.velnerex.crm.module.view.dialog.TimeDialogFragment;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

/**
 * The detail level of one record: the entity's mask (MaskBuilder), filled with the workspace's
 * current entry, and below it the entity's relations with the counts of their records. It takes
 * the answers addressed to its tag (validation, value changes, lookups, counts, a new current
 * entry), asks to save a changed record before it closes, and registers the mask logic of its
 * entity while it is open.
 */
public class DetailViewLevelFragment extends AbstractEntryLevelFragment<AttributeContainerParcelable>
        implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Copy of the list's model made in newInstance with this level's own tag; showEntry writes the
     * current entry into its resolver.
     */
    public WorkSpaceTableModelParcelable mWorkSpaceTableModel;

    /**
     * Replaced when an UpdateWorkSpaceEvent for this tag arrives; the save, close and button logic
     * read the current entry from here.
     */
    private WorkSpaceParcelable mWorkSpace;

    /**
     * Created per view and registered with MaskLogicObserver; onDestroyView unregisters this same
     * instance, so it must not be replaced in between.
     */
    private DefaultMaskLogicController mMaskLogicController;

    /**
     * @param workSpace the workspace whose current entry is shown
     * @param listModel the model of the list the record is opened from
     */
    public static DetailViewLevelFragment newInstance(WorkSpaceParcelable workSpace, WorkSpaceTableModelParcelable listModel, int fragmentTag) {
        // A new model carries the list's entity, icon, name and resolver, but with this level's
        // tag; the resolver object itself is shared with the list model, not copied.
        WorkSpaceTableModelParcelable model = new WorkSpaceTableModelParcelable();
        model.entity = listModel.entity;
        model.drawableId = listModel.drawableId;
        model.displayName = listModel.displayName;
        model.fragmentTag = String.valueOf(fragmentTag);
        model.mContextWorkSpaceResolver = listModel.mContextWorkSpaceResolver;
        DetailViewLevelFragment fragment = new DetailViewLevelFragment();
        Bundle args = new Bundle();
        args.putString(DefaultFragmentPagerAdapter.FRAGMENT_TAG, model.fragmentTag);
        args.putParcelable("workSpaceTableModel", model);
        args.putParcelable("workSpace", workSpace);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The open detail level with the tag, or null (also outside the main screen, e.g. at the login).
     */
    public static DetailViewLevelFragment findLevel(Context context, String fragmentTag) {
        // The main fragment is looked up by its class name, which is the tag it is registered
        // under.
        CursorMainFragment mainFragment = (CursorMainFragment) ((FragmentActivity) context).getSupportFragmentManager()
                .findFragmentByTag(CursorMainFragment.class.getName());
        if (mainFragment == null) {
            return null;
        }
        // Walks every level container and each of its levels, skipping containers whose level
        // adapter is not set yet; the first detail level whose tag matches is returned.
        for (LevelContainerFragment levelContainer : mainFragment.mLevelContainerPagerAdapter.mFragments) {
            if (levelContainer.mLevelPagerAdapter != null) {
                for (AbstractLevelFragment levelFragment : levelContainer.mLevelPagerAdapter.mFragments) {
                    if (levelFragment instanceof DetailViewLevelFragment && levelFragment.getTag().equals(fragmentTag)) {
                        return (DetailViewLevelFragment) levelFragment;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWorkSpaceTableModel = getArguments().getParcelable("workSpaceTableModel");
        mWorkSpace = getArguments().getParcelable("workSpace");
        // Joining in onCreate and leaving in onDestroy keeps the level registered while its view
        // is torn down and rebuilt; update ignores events while there is no view.
        DefaultObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        DefaultObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        showEntry(view);
        // The "Activity" entity gets its own mask logic controller; every other entity uses the
        // default one.
        mMaskLogicController = "Activity".equals(mWorkSpaceTableModel.entity) ? new ActivityMaskLogicController(this) : new DefaultMaskLogicController(this);
        MaskLogicObserver.getInstance().addObserver(mMaskLogicController);
        ArrayList<AbstractCommand> commands = new ArrayList<>();
        // The data init command is listed first, before the optional offline load.
        commands.add(new MaskDataInitCommand(this, mWorkSpace.mCurrentEntry, FieldChangeReason.DATA_INIT));
        // the linked lookup records of a saved record are kept for offline use
        if (!AttributeContainerLogicController.isDraft(mWorkSpace.mCurrentEntry)) {
            commands.add(new LoadDependentOfflineDataCommand(mWorkSpace.mCurrentEntry, getTag()));
        }
        executeCommand(commands);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFabActions(getView());
    }

    @Override
    public void onDestroyView() {
        MaskLogicObserver.getInstance().deleteObserver(mMaskLogicController);
        super.onDestroyView();
    }

    /**
     * Builds the mask of the current entry into the view; its fields get this level's tag.
     */
    private void showEntry(View view) {
        // Points the shared resolver at the entry now shown, so code reading the resolver sees the
        // same record as the mask.
        mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry = mWorkSpace.mCurrentEntry;
        ConstraintLayout mask = view.findViewById(R.id.detail_mask);
        // Clearing first lets showEntry run again for a new entry without doubling the fields.
        mask.removeAllViews();
        // The quick-entry state of the current entry is passed on to the mask builder.
        MaskBuilder.generateMask(mask, getActivity(), mWorkSpaceTableModel, AttributeContainerLogicController.isQuickEntry(mWorkSpace.mCurrentEntry));
        for (int i = 0; i < mask.getChildCount(); i++) {
            // Only children that are IFieldView get the tag; other views in the mask are left as
            // they are. update matches verify, value change and lookup events against this same
            // tag.
            if (mask.getChildAt(i) instanceof IFieldView) {
                ((IFieldView) mask.getChildAt(i)).init(getTag());
            }
        }
        // the images of the entry that are not cached yet are loaded
        DefaultObservable.getInstance().handleLazyLoadImages(new LazyLoadImageStatus(mWorkSpace.mCurrentEntry));
        // Relations are rebuilt each time the mask is, so a new current entry also gets fresh rows
        // and counts.
        showRelations(view);
    }

    /**
     * Lists the relations of the entity that are not hiddenInSubView below the mask, each with the
     * count of its records; a tap opens them. A draft has no related records yet.
     */
    private void showRelations(View view) {
        LinearLayout relations = view.findViewById(R.id.detail_relations);
        relations.removeAllViews();
        if (AttributeContainerLogicController.isDraft(mWorkSpace.mCurrentEntry)) {
            return;
        }
        // Relation metadata is read from the local database, keeping the rows whose ENTITY column
        // equals this level's entity.
        for (final RelationMetaDataParcelable relation : DatabaseManager.getInstance().readEntries(RelationMetaDataParcelable.class,
                new Predicate(new Condition("ENTITY", mWorkSpaceTableModel.entity)))) {
            if (relation.hiddenInSubView) {
                continue;
            }
            View row = LayoutInflater.from(getContext()).inflate(R.layout.listview_cell_text_image, relations, false);
            // The row is tagged with the relation name, so a count arriving in update can find its
            // row by count.relation.
            row.setTag(relation.relation);
            ((ImageView) row.findViewById(R.id.imageView_item)).setImageDrawable(Utilities.resolveDrawable(getContext(), relation.slave));
            ((TextView) row.findViewById(R.id.textView_item)).setText(relation.displayName);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRelation(relation);
                }
            });
            relations.addView(row);
            // One count command per shown row; answers are matched in update as a Pair whose first
            // element is this tag and whose second is a CountResultParcelable.
            executeCommand(new LoadDependentWorkSpaceCountCommand(mWorkSpace, relation.relation, getTag()));
        }
    }

    /**
     * Opens the records related through the relation in a list level of this container.
     */
    private void openRelation(RelationMetaDataParcelable relation) {
        RetainedVO vo = getRetainedVO();
        WorkSpaceTableModelParcelable model = new WorkSpaceTableModelParcelable();
        model.entity = relation.slave;
        model.drawableId = relation.slave;
        model.displayName = relation.displayName;
        // Takes the next tag from the main fragment's counter and increments it; e.g. 12 becomes
        // the new level's tag and 13 is left for the next level.
        model.fragmentTag = String.valueOf(vo.mCursorMainFragment.mFragmentTagIndex++);
        // The list's records come from a dependent resolver built on this workspace and the
        // relation.
        model.mContextWorkSpaceResolver = new DependentWorkSpaceResolverParcelable(mWorkSpace, relation);
        executeCommand(new OpenEntityLevelCommand(WorkSpaceListLevelFragment.newInstance(model), vo.mLevelContainerFragment));
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_level_detail;
    }

    @Override
    protected void resolveActionStrategy(View rootView) {
        actionResolverStrategy = new AbstractEntryActionStrategy() {
            @Override
            protected List<IButtonAction> resolveLevelFragmentFABs(boolean isReadOnly) {
                List<IButtonAction> actions = new ArrayList<>();
                // Save is offered only for a writable entry.
                if (mWorkSpace.mCurrentEntry.writable) {
                    actions.add(new SaveEntryAction(DetailViewLevelFragment.this));
                }
                // Create is offered only when the workspace has metadata that allows inserts;
                // missing metadata offers no create action.
                if (mWorkSpace.metaData != null && mWorkSpace.metaData.insertAllowed) {
                    actions.add(new CreateNewEntryInWspAction(DetailViewLevelFragment.this));
                }
                return actions;
            }
        };
    }

    @Override
    public AbstractLevelFragment getDelegateContext() {
        return this;
    }

    @Override
    public String getEntityName() {
        return mWorkSpaceTableModel.entity;
    }

    @Override
    public WorkSpaceParcelable getWorkSpace() {
        return mWorkSpace;
    }

    @Override
    public List<AttributeContainerParcelable> getSelectedEntries() {
        // The detail level acts on exactly one entry, its current one.
        return Collections.singletonList(mWorkSpace.mCurrentEntry);
    }

    @Override
    public boolean isListLevel() {
        return false;
    }

    @Override
    public String getDisplayName(Context context) {
        return mWorkSpace.mCurrentEntry.displayName;
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return Utilities.resolveDrawable(context, mWorkSpaceTableModel.drawableId);
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.ENTITY;
    }

    /**
     * A new or changed record is not closed at once: the save prompt comes first.
     */
    @Override
    public boolean beforeClose(AbstractCommand closingCommand) {
        // With no view there are no fields to compare, and an entry with an update conflict is let
        // go as well; both cases close without a prompt.
        if (getView() == null || AttributeContainerLogicController.hasUpdateConflict(mWorkSpace.mCurrentEntry)) {
            return true;
        }
        // A new entry counts as changed even when no field was touched.
        boolean changed = AttributeContainerLogicController.isNewEntry(mWorkSpace.mCurrentEntry);
        for (String fieldName : new FieldUtils(mWorkSpaceTableModel).getAllFieldNames()) {
            View fieldView = getView().findViewWithTag(fieldName);
            // The |= keeps changed true once any field differs from its base value. Fields are
            // found by name as their view tag, and names without an IFieldView add nothing; e.g.
            // one changed field out of five makes changed true.
            changed |= fieldView instanceof IFieldView && ((IFieldView) fieldView).isChangedFromBaseValue();
        }
        if (changed) {
            List<AbstractCommand> commands = new ArrayList<>();
            // Appended behind the closing command; its DIALOG_TAG_CLOSE_ACTION tag is what
            // isSavePrompt later recognises in the dialog callbacks.
            commands.add(new SaveBuilderCommand(this, mWorkSpace, true, false, DialogConfigurationVO.DIALOG_TAG_CLOSE_ACTION));
            CommandLogicController.getINSTANCE().appendCommandsTo(closingCommand, commands);
        }
        // False tells the caller not to close now; the appended commands take over the close.
        return !changed;
    }

    /**
     * Yes to the save prompt saves the record before the waiting commands go on (they close the
     * level or show a new record, so the saved one is not shown again).
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Any dialog other than a save prompt keeps the superclass's handling.
        if (!isSavePrompt(dialog)) {
            super.onDialogPositiveClick(dialog);
            return;
        }
        dialog.dismiss();
        // The current entry is updated from this level first, so the draft resolved next holds the
        // values shown in the mask.
        mWorkSpace.updateCurrentEntry(this);
        ArrayList<DraftParcelable> drafts = new ArrayList<>();
        drafts.add(WorkSpaceLogicController.resolveDraft(mWorkSpace.mCurrentEntry));
        // Every suspended chain gets the save appended at its current command and is resumed;
        // chains that are not suspended are left alone. All appended commands share the same
        // drafts list.
        for (CommandChain commandChain : getRetainedVO().mRetainedFragment.getCommandLogicController().getCommandChains()) {
            if (commandChain.isSuspended()) {
                List<AbstractCommand> commands = new ArrayList<>();
                commands.add(new SaveEntriesBuilderCommand(drafts, mWorkSpace, false, getTag()));
                CommandLogicController.getINSTANCE().appendCommandsTo(commandChain.getCurrentCommand(), commands);
                commandChain.resume();
            }
        }
    }

    /**
     * No to the save prompt goes on without saving, as yes to another prompt goes on.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        if (isSavePrompt(dialog)) {
            // The superclass's positive handler is called on purpose, not this class's, so no save
            // command is appended.
            super.onDialogPositiveClick(dialog);
        } else {
            super.onDialogNegativeClick(dialog);
        }
    }

    /**
     * Cancel of the save prompt drops the waiting commands, as no to another prompt does: the
     * record stays open, and the next close asks again.
     */
    @Override
    public void onDialogNeutralClick(DialogFragment dialog) {
        if (isSavePrompt(dialog)) {
            mCloseWithoutVerify = false;
            super.onDialogNegativeClick(dialog);
        } else {
            super.onDialogNeutralClick(dialog);
        }
    }

    private static boolean isSavePrompt(DialogFragment dialog) {
        // Both the close prompt and the new-entry prompt count as save prompts; any other dialog
        // tag goes to the superclass's handling.
        return DialogConfigurationVO.DIALOG_TAG_CLOSE_ACTION.equals(dialog.getTag()) || DialogConfigurationVO.DIALOG_TAG_NEW_ACTION.equals(dialog.getTag());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The month from the picker is passed on unchanged; DatePicker months start at 0.
        FieldSplittedDateTimeView field = (FieldSplittedDateTimeView) findPickerField(DateDialogFragment.class);
        if (field != null) {
            field.setDate(year, month, dayOfMonth);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        FieldSplittedDateTimeView field = (FieldSplittedDateTimeView) findPickerField(TimeDialogFragment.class);
        if (field != null) {
            field.setTime(hourOfDay, minute);
        }
    }

    /**
     * The field that opened the shown picker dialog: the dialog is tagged with the field's name.
     */
    private View findPickerField(Class<? extends DialogFragment> dialogClass) {
        // Returns the field for the first fragment of the given class among the activity's
        // fragments, using the dialog's tag as the field's view tag in this level. If no such
        // dialog is shown, the result is null and the callers skip it.
        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
            if (dialogClass.isInstance(fragment)) {
                return getView().findViewWithTag(fragment.getTag());
            }
        }
        return null;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The superclass sees every event first; this level then acts only on events that carry
        // its own tag.
        super.update(observable, data);
        // Events can still arrive after the view is destroyed, since the observer stays registered
        // until onDestroy.
        if (getView() == null) {
            return;
        }
        if (data instanceof VerifyEvent && getTag().equals(((VerifyEvent) data).getFragmentTag())) {
            // The view found under the source's name in this mask must be the very source object;
            // otherwise the field belongs to another mask and is left untouched.
            VerifyEvent event = (VerifyEvent) data;
            // Mask logic controllers of other open masks validate their own fields.
            if (getView().findViewWithTag(event.getSource().getName()) == event.getSource()) {
                event.getSource().setFieldStatusDrawable(event.getValidVO());
            }
        } else if (data instanceof ValueChangeEvent && getTag().equals(((ValueChangeEvent) data).getTargetFragmentTag())) {
            ValueChangeEvent event = (ValueChangeEvent) data;
            View fieldView = getView().findViewWithTag(event.getAttributeMetaData().id);
            if (fieldView instanceof IFieldView) {
                IFieldView field = (IFieldView) fieldView;
                AbstractAttributeValueParcelable value = event.getValue();
                // The incoming value takes the writable and readable flags of the value already in
                // the field, so a change cannot alter access; with no current value it keeps its
                // own flags.
                if (field.getValue() != null) {
                    value.writable = field.getValue().writable;
                    value.readable = field.getValue().readable;
                }
                // Marked as a user change, unlike the DATA_INIT reason used when a mask is filled.
                field.setValue(value, FieldChangeReason.USER_CHANGE);
            }
        } else if (data instanceof LookupEvent && getTag().equals(((LookupEvent) data).getFragmentTag())) {
            View fieldView = getView().findViewWithTag(((LookupEvent) data).getFieldName());
            // Only lookup fields handle lookup events; any other view with that name is ignored.
            if (fieldView instanceof FieldSplittedLookupView) {
                ((FieldSplittedLookupView) fieldView).handleLookupEvent((LookupEvent) data);
            }
        } else if (data instanceof UpdateWorkSpaceEvent && getTag().equals(((UpdateWorkSpaceEvent) data).getFragmentTag())) {
            // A new current entry (saved, or created in this workspace) replaces the mask.
            final WorkSpaceParcelable workSpace = ((UpdateWorkSpaceEvent) data).getWorkSpace();
            ArrayList<AbstractCommand> commands = new ArrayList<>();
            // The order matters. The old fields are disposed while the old mask still exists, then
            // the anonymous command swaps the workspace and rebuilds the mask and buttons, and
            // only then is the new mask filled by the data init.
            commands.add(new MaskDisposeCommand(new FieldUtils(mWorkSpaceTableModel).getAllFieldNames(), getRetainedVO().mRetainedFragment));
            commands.add(new AbstractCommand() {
                @Override
                protected boolean handleResultInUI() {
                    // Runs as the command's UI result step, between the dispose and the init.
                    mWorkSpace = workSpace;
                    showEntry(getView());
                    initFabActions(getView());
                    return super.handleResultInUI();
                }
            });
            commands.add(new MaskDataInitCommand(this, workSpace.mCurrentEntry, FieldChangeReason.DATA_INIT));
            executeCommand(commands);
        } else if (data instanceof Pair && getTag().equals(((Pair<?, ?>) data).first) && ((Pair<?, ?>) data).second instanceof CountResultParcelable) {
            // the count of a relation, -1 while it is loading
            CountResultParcelable count = (CountResultParcelable) ((Pair<?, ?>) data).second;
            // Rows are missing for hidden relations and for drafts, whose relation list stays
            // empty, so counts for them are dropped.
            View row = getView().findViewById(R.id.detail_relations).findViewWithTag(count.relation);
            if (row != null) {
                TextView countView = row.findViewById(R.id.textView_appendix_item);
                countView.setText(String.valueOf(count.count));
                // A negative count hides the text view instead of showing it; e.g. 3 shows "3" and
                // -1 hides the number.
                countView.setVisibility(count.count < 0 ? View.GONE : View.VISIBLE);
            }
        }
    }
}
