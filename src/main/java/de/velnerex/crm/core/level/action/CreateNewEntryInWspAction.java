/*
 * Inserts a new entry into the workspace the delegate currently shows. It applies the same offline
 * quick-entry guard as the plain create action, then places a CreateNewEntryInWorkSpaceResolver at
 * the current entry's index and removes the workspace from the DefaultObservable observers. A
 * workspace list level resolves the workspace itself with this temporary resolver and restores its
 * previous resolver as the last step of the chain. Any other level is cast to a detail view, whose
 * entry is saved and set to unlocked before the resolver's workspace command runs.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.notification.SuccessNotificationMessage;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.command.SaveBuilderCommand;
import de.velnerex.crm.module.entity.command.UpdateDraftLockedStateCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.NotificationMessageEvent;
import de.velnerex.crm.module.entity.field.ValidVO;
import de.velnerex.crm.module.resolver.CreateNewEntryInWorkSpaceResolver;
import de.velnerex.crm.module.resolver.WorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class CreateNewEntryInWspAction extends AbstractEntryAction<AttributeContainerParcelable> {

    public CreateNewEntryInWspAction(EntryActionDelegate<AttributeContainerParcelable> actionDelegate) {
        super(actionDelegate);
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_add;
    }

    @Override
    public int getStringRes() {
        return R.string.CreateNewEntryAction_title;
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        // getDelegateContext is dereferenced here without a guard, unlike the plain create action,
        // so the delegate must already have a level fragment.
        if( !Utilities.isReachable(mEntryActionDelegate.getDelegateContext().getActivity()) &&
                AttributeContainerLogicController.isQuickEntryEntity(mEntryActionDelegate.getEntityName()) ) {
            ValidVO vo = new ValidVO();
            vo.mIsUserChange = true;
            vo.status = ValidVO.STATUS.INFO;
            NotificationMessageEvent event = new NotificationMessageEvent(vo, new SuccessNotificationMessage(
                    mEntryActionDelegate.getDelegateContext().getString(R.string.roleCreation_notAvailable), "RoleCreationNotAllowed"),
                    mEntryActionDelegate.getDelegateContext().getTag(), "", true );
            DefaultObservable.getInstance().handleNotificationMessage(event);
            return;
        }

        WorkSpaceParcelable workSpace     = mEntryActionDelegate.getWorkSpace();
        // A null workspace gives index 0, and a current entry missing from elements gives -1,
        // which the resolver assignment below maps to 0; for example, a current entry third in the
        // list gives 2.
        int                 indexOfNewEnt = workSpace != null ? workSpace.elements.indexOf(workSpace.mCurrentEntry) : 0;
        // Create write param and resolver
        CreateNewEntryInWorkSpaceResolver resolver = new CreateNewEntryInWorkSpaceResolver();
        resolver.mWorkSpaceWriteParam = WorkSpaceLogicController.createWriteParameter(workSpace,
                workSpace != null ? workSpace.mCurrentEntry : null);
        resolver.mIndexOfNewEntry     = indexOfNewEnt != -1 ? indexOfNewEnt : 0;

        // Save current workspace, insert new entry, go to new entry
        AbstractLevelFragment levelFragment = mEntryActionDelegate.getDelegateContext();
        // The resolver records the tag of the level fragment that requested the insert.
        resolver.mFragmentTag = levelFragment.getTag();

        // The workspace stops receiving observer notifications before it is re-resolved or saved
        // below.
        DefaultObservable.getInstance().deleteObserver(workSpace);

        if( levelFragment instanceof WorkSpaceListLevelFragment ) {
            final WorkSpaceListLevelFragment wspFragment = (WorkSpaceListLevelFragment) levelFragment;
            // Both values are set before resolveWorkSpace runs, so the model already points at the
            // new entry's index when the chain executes.
            wspFragment.mWorkSpaceTableModel.isAutoOpen = true;
            wspFragment.mWorkSpaceTableModel.selectedIndex = resolver.mIndexOfNewEntry;

            // The model's existing resolver is kept so it can be put back after the chain; the new
            // resolver is in place only for this one resolution.
            final WorkSpaceResolverParcelable resolverBackup = wspFragment.mWorkSpaceTableModel.mContextWorkSpaceResolver;
            wspFragment.mWorkSpaceTableModel.mContextWorkSpaceResolver = resolver;
            ArrayList<AbstractCommand> commandChain = wspFragment.resolveWorkSpace(resolver, true, false);
            // Appended last, so the restore happens in the UI step after every command that
            // resolveWorkSpace produced.
            commandChain.add(new AbstractCommand() {
                @Override
                protected boolean handleResultInUI() {
                    wspFragment.mWorkSpaceTableModel.mContextWorkSpaceResolver = resolverBackup;
                    return super.handleResultInUI();
                }
            });
            wspFragment.executeCommand(commandChain);
        }
        else {
            DefaultObservable.getInstance().deleteObserver(resolver);
            ArrayList<AbstractCommand> chain = new ArrayList<AbstractCommand>();
            // The cast requires every non-list level to be a DetailViewLevelFragment, and
            // workSpace must be non-null here. The order is fixed: save first, then set the draft
            // of the current entry's pk to unlocked, then run the resolver's workspace command.
            chain.add( new SaveBuilderCommand((DetailViewLevelFragment)levelFragment, workSpace, true, true, "NEW_ACTION") );
            chain.add( new UpdateDraftLockedStateCommand(workSpace.mCurrentEntry.pk, false) );
            chain.add( resolver.getWorkSpaceCommand() );
            retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, chain);
        }
    }

}
