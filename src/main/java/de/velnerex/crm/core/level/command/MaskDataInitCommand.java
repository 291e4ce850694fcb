/*
 * Fills a detail view's fields from an entry and then starts the follow-up mask logic.
 * handleResultInUI first publishes the entry's status messages as notification events. It then
 * pushes each attribute value into the view whose tag is the attribute name, setting base value
 * and value from separate clones. Finally it either fires the after-insert mask event for a new
 * entry or executes a MaskReloadCommand over all field names.
 */
package de.velnerex.crm.core.level.command;

import android.view.View;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.notification.AbstractNotificationMessage;
import de.velnerex.crm.core.notification.ErrorNotificationMessage;
import de.velnerex.crm.core.notification.InfoNotificationMessage;
import de.velnerex.crm.core.notification.WarningNotificationMessage;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.field.AbstractFieldView;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.FieldButtonView;
import de.velnerex.crm.module.entity.field.FieldChangeReason;
import de.velnerex.crm.module.entity.field.FieldImageView;
import de.velnerex.crm.module.entity.field.IFieldView;
import de.velnerex.crm.module.entity.field.NotificationMessageEvent;
import de.velnerex.crm.module.entity.field.ValidVO;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.localCache.ImageHelper;
import de.velnerex.crm.module.entity.parcelable.StatusMessageParcelable;
import de.velnerex.crm.module.masklogic.FieldUtils;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.Map;

public class MaskDataInitCommand extends AbstractCommand
{
	private AttributeContainerParcelable mCurrentEntry;
	private DetailViewLevelFragment mDetailViewLevelFragment;
	/**
	 * Passed along with every setBaseValue and setValue call. A PROGRAMMATIC_CHANGE also keeps the
	 * after-insert event from firing.
	 */
	private FieldChangeReason mFieldChangeReason;

	public MaskDataInitCommand(DetailViewLevelFragment detailViewLevelFragment, AttributeContainerParcelable currentEntry,
							   FieldChangeReason fieldChangeReason)
	{
		this.mDetailViewLevelFragment = detailViewLevelFragment;
		this.mCurrentEntry = currentEntry;
		this.mFieldChangeReason = fieldChangeReason;
	}

	@Override
	protected boolean handleResultInUI()
	{
		//Notify the status messages of the entry
		if (mCurrentEntry != null && mCurrentEntry.status != null && mCurrentEntry.status.messages != null)
		{
			for (StatusMessageParcelable statusMessage : mCurrentEntry.status.messages)
			{
				ValidVO validVO = new ValidVO();
				Utilities.convertStatusMessageToValidVO(validVO, statusMessage);

				AbstractNotificationMessage notificationMessage = null;
				// The message severity chooses an info, warning or error notification, each keyed
				// by the entry's pk.
				switch (validVO.status)
				{
					case INFO:
						notificationMessage = new InfoNotificationMessage(validVO.mValidationMessage, mCurrentEntry.pk);
						break;
					case WARN:
						notificationMessage = new WarningNotificationMessage(validVO.mValidationMessage, mCurrentEntry.pk);
						break;
					case ERROR:
						notificationMessage = new ErrorNotificationMessage(validVO.mValidationMessage, mCurrentEntry.pk);
						break;
				}
				notificationMessage.mDetailMessage = validVO.mValidationDetailMessage;
				// The event goes through the shared observable with the converted ValidVO, this
				// command's fragment tag and the entry pk.
				DefaultObservable.getInstance().handleNotificationMessage(
						new NotificationMessageEvent(validVO, notificationMessage, mFragmentTag, mCurrentEntry.pk, true));
			}
		}

		//show attribute values
		for (Map.Entry<String, AbstractAttributeValueParcelable> attribute : mCurrentEntry.values.entrySet())
		{
			AbstractAttributeValueParcelable vo = attribute.getValue();
			// Field views are found by the attribute name used as their view tag. Attributes
			// without a matching field view are skipped.
			View child = mDetailViewLevelFragment.getView().findViewWithTag(attribute.getKey());

			if (child instanceof IFieldView)
			{
				IFieldView fieldView = (IFieldView) child;
				AbstractFieldView abstractFieldView = null;
				// A button view wraps a field view, so the inner AbstractFieldView is the one used
				// for the image pk, focus and hint handling.
				if (fieldView instanceof FieldButtonView)
				{
					abstractFieldView = ((FieldButtonView) fieldView).getFieldView();
				}
				else if (fieldView instanceof AbstractFieldView)
				{
					abstractFieldView = (AbstractFieldView) fieldView;
				}
				// Image fields get a pk resolved from the whole entry rather than from this one
				// attribute value.
				if (abstractFieldView instanceof FieldImageView)
				{
					((FieldImageView) abstractFieldView).setPk(ImageHelper.resolveImagePk(mCurrentEntry));
				}
				if (abstractFieldView != null && abstractFieldView.getTextInputLayout() != null)
				{
					// The hint animation is switched off while the values are set and switched
					// back on afterwards. Null values leave the field untouched but still pass
					// through this toggle.
					abstractFieldView.getTextInputLayout().setHintAnimationEnabled(false);
				}
				// Two separate clones keep the base value and the current value from being one
				// shared object, and from being the entry's own value object.
				AbstractAttributeValueParcelable valueClone = (vo != null) ? vo.clone() : null;
				AbstractAttributeValueParcelable baseValueClone = (vo != null) ? vo.clone() : null;
				if (vo != null)
				{
					if (abstractFieldView.hasFocus())
					{
						abstractFieldView.clearFocus();
						abstractFieldView.requestFocus();
					}
					// The base value is set before the value, both with the same change reason.
					fieldView.setBaseValue(baseValueClone, mFieldChangeReason);
					fieldView.setValue(valueClone, mFieldChangeReason);
				}
				if (abstractFieldView != null && abstractFieldView.getTextInputLayout() != null)
				{
					abstractFieldView.getTextInputLayout().setHintAnimationEnabled(true);
				}
			}
		}

		// This reads the entry from the fragment's workspace, not the entry this command was built
		// with.
		final AttributeContainerParcelable currentEntry =
				mDetailViewLevelFragment.getWorkSpace().mCurrentEntry;
		// The after-insert event fires only for a new entry that was not changed programmatically,
		// and only while mReachable holds. In every other case the whole mask is reloaded over all
		// field names.
		if (currentEntry != null && AttributeContainerLogicController.isNewEntry(currentEntry)
				&& mFieldChangeReason != FieldChangeReason.PROGRAMMATIC_CHANGE && mReachable)
		{
			MaskEventLogicController.fireAfterInsert(mDetailViewLevelFragment.mWorkSpaceTableModel);
		}
		else
		{
			mDetailViewLevelFragment
					.executeCommand(new MaskReloadCommand(new FieldUtils(mDetailViewLevelFragment.mWorkSpaceTableModel).getAllFieldNames(),
														  mDetailViewLevelFragment));
		}

		return super.handleResultInUI();
	}
}
