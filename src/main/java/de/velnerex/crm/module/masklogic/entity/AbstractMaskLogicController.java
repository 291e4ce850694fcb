/*
 * Default mask event handling for entity masks, built on a delegate that supplies the form view
 * and runs commands. When a field's value is typed or changed, the field view tagged with that
 * field name is found in the delegate's view and checked again with its own isValid result. After
 * an insert, the whole mask is reloaded through a command.
 */
package de.velnerex.crm.module.masklogic.entity;

import android.view.View;

import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.core.level.command.MaskReloadCommand;
import de.velnerex.crm.module.entity.field.AbstractFieldView;
import de.velnerex.crm.module.entity.field.FieldButtonView;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.masklogic.FieldUtils;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;
import de.velnerex.crm.module.masklogic.MaskEventLogicProtocol;

/**
 * Abstract class to bundle all default handling features
 *
 */

public abstract class AbstractMaskLogicController extends MaskEventLogicProtocol {

	/**
	 * Set once by the constructor and used by every handler to reach the view and run commands.
	 */
	EntryActionDelegate mDelegate;

	AbstractMaskLogicController(EntryActionDelegate delegate){
		this.mDelegate = delegate;
	}

	@Override
	public void fieldValueTyped(MaskEventLogicController.ValueTypedEvent event){
		// Field views are tagged with their field name. A FieldButtonView wraps the real field
		// view, so both kinds resolve to an AbstractFieldView; any other view, or none, leaves it
		// null and nothing is checked.
		View taggedView = mDelegate.getDelegateContext().getView().findViewWithTag(event.mFieldName);
		AbstractFieldView fieldView = null;
		if (taggedView instanceof AbstractFieldView){
			fieldView = (AbstractFieldView) taggedView;
		}else if (taggedView instanceof FieldButtonView){
			fieldView = ((FieldButtonView)taggedView).getFieldView();
		}
		// Lookup values are not checked while typing, and the fragment tag is taken from the event
		// itself.
		if ((!(event.mCurrentValue instanceof AttributeValueLookupVOParcelable)) && fieldView != null){
			fieldView.handleVerification(fieldView.isValid(event.mCurrentValue),event.mFragmentTag,true);
		}
	}

	@Override
	public void afterInsert(MaskEventLogicController.AfterInsert afterInsert){
		// The reload lists every field name of the inserted workspace table model.
		mDelegate.getDelegateContext().executeCommand(new MaskReloadCommand(new FieldUtils(afterInsert.mWorkSpaceTableModel).getAllFieldNames(), mDelegate.getDelegateContext()));
	}


	@Override
	public void fieldValueChanged(MaskEventLogicController.ValueChangeEvent event){
		View taggedView = mDelegate.getDelegateContext().getView().findViewWithTag(event.mFieldName);
		AbstractFieldView fieldView = null;
		if (taggedView instanceof AbstractFieldView){
			fieldView = (AbstractFieldView) taggedView;
		}else if (taggedView instanceof FieldButtonView){
			fieldView = ((FieldButtonView)taggedView).getFieldView();
		}

		if (fieldView != null){
			// Here the fragment tag is taken from the event's workspace model, not from the event.
			fieldView.handleVerification(fieldView.isValid(event.mNewValue), event.mWorkSpaceTableModel.fragmentTag,true);
		}
	}


}
