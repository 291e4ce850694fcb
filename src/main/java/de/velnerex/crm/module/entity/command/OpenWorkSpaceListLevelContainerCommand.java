/*
 * Opens a workspace list level for one entity, but only when that entity's metadata is available.
 * Otherwise it publishes an info notification that names the entity, and the container is not
 * opened. The constructor builds the table model up front, including the fragment tag, so the
 * notification and the fragment created later use the same tag.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.AbstractOpenLevelContainerCommand;
import de.velnerex.crm.core.notification.InfoNotificationMessage;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.NotificationMessageEvent;
import de.velnerex.crm.module.entity.field.ValidVO;
import de.velnerex.crm.module.entity.parcelable.DependentContextListParcelable;
import de.velnerex.crm.module.resolver.WorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;

public class OpenWorkSpaceListLevelContainerCommand extends AbstractOpenLevelContainerCommand {

    /**
     * Built once in the constructor and handed unchanged to the fragment factory.
     */
    private final WorkSpaceTableModelParcelable mWorkSpaceTableModel;

    public OpenWorkSpaceListLevelContainerCommand(String entityName, String displayName, int selected, boolean isAutoOpen, WorkSpaceResolverParcelable contextWorkSpaceResolver, DependentContextListParcelable context,
                                                  CursorMainFragment cursorMainFragment) {
        super();
        WorkSpaceTableModelParcelable workSpaceTableModel = new WorkSpaceTableModelParcelable();
        workSpaceTableModel.entity = entityName;
        // The drawable id reuses the entity name, just like the entity field.
        workSpaceTableModel.drawableId = entityName;
        workSpaceTableModel.displayName = displayName;
        workSpaceTableModel.selectedIndex = selected;
        workSpaceTableModel.isAutoOpen = isAutoOpen;
        // The tag index is consumed here in the constructor, so it advances even when
        // beforeCommandCall later finds the entity unavailable.
        workSpaceTableModel.fragmentTag = String.valueOf(cursorMainFragment.mFragmentTagIndex++);
        workSpaceTableModel.mContextWorkSpaceResolver = contextWorkSpaceResolver;
        workSpaceTableModel.context = context;
        mWorkSpaceTableModel = workSpaceTableModel;
    }

    @Override
    protected AbstractLevelFragment getLevelFragment(CursorMainFragment cursorMainFragment) {
        return WorkSpaceListLevelFragment.newInstance(mWorkSpaceTableModel);
    }

    @Override
    public void beforeCommandCall() {
        // super.beforeCommandCall runs only in the available branch. When the entity is
        // unavailable, the notification is published instead.
        if (!EntityMetaDataLogicController.isAvailable(mWorkSpaceTableModel.entity, mRetainedFragment)) {
            ValidVO validVO = new ValidVO();
            validVO.mIsUserChange = true;
            validVO.status = ValidVO.STATUS.INFO;
            NotificationMessageEvent notificationMessageEvent = new NotificationMessageEvent(validVO,
                    new InfoNotificationMessage(mContext.getString(R.string.entity_notAvailable, mWorkSpaceTableModel.displayName), "OpenEntityNotAvailable"), mWorkSpaceTableModel.fragmentTag, "", true);
            DefaultObservable.getInstance().handleNotificationMessage(notificationMessageEvent);
        } else {
            super.beforeCommandCall();
        }
    }
}
