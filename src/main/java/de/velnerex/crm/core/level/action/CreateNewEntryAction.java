/*
 * Opens a new, empty entry of the configured entity in a fresh workspace list level. execute does
 * nothing without a delegate context. When the network is unreachable and the entity counts as a
 * quick-entry entity, it posts an info notification and stops. Otherwise it builds a workspace
 * table model whose selected index is 0 and attaches a CreateNewEntryInWorkSpaceResolver that
 * carries the write parameters and the same index. Finally it starts an OpenEntityLevelCommand
 * through the retained fragment's command controller.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.command.OpenEntityLevelCommand;
import de.velnerex.crm.core.notification.SuccessNotificationMessage;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.NotificationMessageEvent;
import de.velnerex.crm.module.entity.field.ValidVO;
import de.velnerex.crm.module.resolver.CreateNewEntryInWorkSpaceResolver;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;
import de.velnerex.crm.util.Utilities;

public class CreateNewEntryAction implements IButtonAction {

    private EntryActionDelegate mActionDelegate;
    /**
     * Entity name used for the model, its drawable key and the metadata lookup; the offline check
     * below uses the delegate's entity name instead.
     */
    public  String              mEntity;

    public CreateNewEntryAction(EntryActionDelegate actionDelegate, String entity) {
        mActionDelegate = actionDelegate;
        mEntity = entity;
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
        // Without a delegate context there is no retained state or fragment tag to use, so the
        // action is skipped without any message.
        if( mActionDelegate.getDelegateContext() != null ) {
            // Both conditions must hold: while offline, entities that are not quick-entry can
            // still be created, and quick-entry entities can be created while reachable.
            if( !Utilities.isReachable(mActionDelegate.getDelegateContext().getActivity()) &&
                    AttributeContainerLogicController.isQuickEntryEntity(mActionDelegate.getEntityName()) ) {
                ValidVO vo = new ValidVO();
                vo.mIsUserChange = true;
                vo.status = ValidVO.STATUS.INFO;
                // The notification carries the delegate context's tag and the
                // "RoleCreationNotAllowed" key, and execution returns right after posting it.
                NotificationMessageEvent event = new NotificationMessageEvent(vo, new SuccessNotificationMessage(
                        mActionDelegate.getDelegateContext().getString(R.string.roleCreation_notAvailable), "RoleCreationNotAllowed"),
                        mActionDelegate.getDelegateContext().getTag(), "", true );
                DefaultObservable.getInstance().handleNotificationMessage(event);
                return;
            }

            AbstractLevelFragment.RetainedVO retainedVO = mActionDelegate.getDelegateContext().getRetainedVO();

            // Create an empty workspace with a new entry on position 0
            WorkSpaceTableModelParcelable model = new WorkSpaceTableModelParcelable();
            model.entity        = mEntity;
            model.drawableId    = mEntity;
            model.displayName   = EntityMetaDataLogicController.resolveEntityMetaData(retainedFragment, mEntity).displayName;
            model.selectedIndex = 0;
            model.isAutoOpen    = true;
            // The post-increment uses the current counter value as the tag and advances the
            // counter shared on the cursor main fragment; for example, counter 7 gives tag "7" and
            // leaves 8 behind.
            model.fragmentTag   = String.valueOf( retainedVO.mCursorMainFragment.mFragmentTagIndex++ );

            // Resolve meta data
            ResultConfigParcelable config = new ResultConfigParcelable();
            WorkSpaceMetaDataParcelable meta = new WorkSpaceMetaDataParcelable(mEntity);

            WorkSpaceWriteParameterParcelable parameter = new WorkSpaceWriteParameterParcelable(config, meta, null);

            CreateNewEntryInWorkSpaceResolver resolver  = new CreateNewEntryInWorkSpaceResolver();
            resolver.mWorkSpaceWriteParam = parameter;
            // Keeping this equal to model.selectedIndex makes the selected row the one at which
            // the resolver places the new entry.
            resolver.mIndexOfNewEntry     = model.selectedIndex;
            model.mContextWorkSpaceResolver = resolver;

            // Start open entity command
            OpenEntityLevelCommand command = new OpenEntityLevelCommand(
                    WorkSpaceListLevelFragment.newInstance(model), retainedVO.mLevelContainerFragment);
            // The new WorkSpaceListLevelFragment is opened inside the current level container
            // through the retained fragment's command controller.
            retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, command);
        }
    }

    @Override
    public void dispose() {

    }
}
