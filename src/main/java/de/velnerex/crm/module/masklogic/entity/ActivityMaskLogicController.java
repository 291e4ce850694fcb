package de.velnerex.crm.module.masklogic.entity;

import android.view.View;

import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.module.entity.field.FieldChangeReason;
import de.velnerex.crm.module.entity.field.IFieldView;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLongParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueTimeStampParcelable;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;
import de.velnerex.crm.util.Utilities;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Controller handles activities Event communication
 *
 */
public class ActivityMaskLogicController extends DefaultMaskLogicController {

	public ActivityMaskLogicController(EntryActionDelegate delegate){
		super(delegate);
	}

	@Override
	public void fieldValueChanged(MaskEventLogicController.ValueChangeEvent event){
		// Events from other fragments are ignored, so only the mask owned by this delegate reacts.
		if (mDelegate.getDelegateContext().getTag().equals(event.mWorkSpaceTableModel.fragmentTag)){
			super.fieldValueChanged(event);
			handleStartEndDate(event);
		}
	}

	@Override
	public void afterInsert(MaskEventLogicController.AfterInsert afterInsert){
		if(mDelegate.getDelegateContext().getTag().equals(afterInsert.mWorkSpaceTableModel.fragmentTag)){
			// Offline no reload is possible, so the start is set to now and the end to 15 minutes
			// later (900000 ms).
			if(!Utilities.isReachable(mDelegate.getDelegateContext().getActivity())){
				//set defaults for offline handling
				Timestamp now = new Timestamp(System.currentTimeMillis());
				Timestamp plusFifteenMin = new Timestamp(now.getTime() + 900000L);
				IFieldView<AttributeValueTimeStampParcelable> startDate = resolveField("StartDate.Activity");
				if(startDate != null) startDate.setValue(new AttributeValueTimeStampParcelable(now), FieldChangeReason.PROGRAMMATIC_CHANGE);
				IFieldView<AttributeValueTimeStampParcelable> endDate= resolveField("EndDate.Activity");
				if(endDate != null) endDate.setValue(new AttributeValueTimeStampParcelable(plusFifteenMin), FieldChangeReason.PROGRAMMATIC_CHANGE);
			}else{
				// Online the default reload fills the mask instead.
				super.afterInsert(afterInsert);
			}
		}
	}

	/**
	 * Start End date handling implementation handling remind date is a spacial case
	 *
	 * @param event The event handler
	 */
	private void handleStartEndDate(MaskEventLogicController.ValueChangeEvent event){
		// Requires the end, start and remind fields to be present in the mask.
		IFieldView<AttributeValueTimeStampParcelable> endDate = resolveField("EndDate.Activity");
		IFieldView<AttributeValueTimeStampParcelable> startDate = resolveField("StartDate.Activity");
		IFieldView<AttributeValueTimeStampParcelable> remindDate = resolveField("RemindDate.Activity");

		AttributeValueTimeStampParcelable endDateValue = endDate.getValue();
		AttributeValueTimeStampParcelable startDateValue = startDate.getValue();
		AttributeValueTimeStampParcelable remindDateValue = remindDate.getValue();

		String fieldName = event.mFieldName;

		Timestamp startValue = startDateValue.value;
		Timestamp endValue = endDateValue.value;
		Timestamp remindValue = remindDateValue.value;

		Timestamp oldValue = null;
		// Holds the old value of whichever field changed, not necessarily the start.
		if (event.mOldValue instanceof AttributeValueTimeStampParcelable) oldValue = (Timestamp) event.mOldValue.value;

		if ("StartDate.Activity".equals(fieldName)){
			if (startValue != null){
				// Moving the start keeps the previous duration: old start 10:00 and end 11:00 with
				// a new start of 14:00 give an end of 15:00. A negative duration is clamped, so
				// the end equals the new start.
				Timestamp previousStart = oldValue != null ? oldValue : startValue;
				long oldDuration = endValue != null ? (endValue.getTime() - previousStart.getTime()) : 0;
				oldDuration = oldDuration < 0 ? 0 : oldDuration;
				endValue = new Timestamp(startValue.getTime() + oldDuration);
				endDateValue.value = endValue;
			}else{
				// A cleared start skips the end update, and calculateDuration does nothing for
				// null.
				endValue = null;
			}
			if (endValue != null){
				IFieldView<AttributeValueTimeStampParcelable> endDateField = resolveField("EndDate.Activity");
				if (endDateField != null) endDateField.setValue(endDateValue,FieldChangeReason.USER_CHANGE);
			}
			calculateDuration(startValue, endValue);
			handleRemindDate(fieldName, oldValue);
		}else if ("EndDate.Activity".equals(fieldName)){
			// An end before the start, or a cleared end with no previous value, is replaced by the
			// start value. Any other end sets the duration.
			if ((startValue != null && endValue != null && endValue.compareTo(startValue) == -1) ||
					(endValue == null && oldValue == null)){
				IFieldView<AttributeValueTimeStampParcelable> endDateField = resolveField(fieldName);
				if (endDateField != null){
					endDateField.setValue(startDateValue,FieldChangeReason.PROGRAMMATIC_CHANGE);
					calculateDuration(startValue, endValue);
				}
			}else{
				calculateDuration(startValue, endValue);
			}
		}else if ("RemindDate.Activity".equals(fieldName)){
			// A cleared remind date stays cleared.
			if (remindValue != null){
				handleRemindDate(fieldName, oldValue);
			}
		}else if ("ActTypeKey.Activity".equals(fieldName)){
			// A type change may clear or recompute the remind date.
			handleRemindDate(fieldName, oldValue);
		}
	}

	/**
	 * Resolves a field by finding the tag within the form
	 *
	 * @param name The field name <the field name>.<table name> e.g. SysPK.Account  
	 * @param <T> A field value type
	 * @return Returns the correct field
	 */
	@SuppressWarnings({ "unchecked"})
	private <T extends AbstractAttributeValueParcelable> IFieldView<T> resolveField(String name){
		// Null when the view is gone or the tag does not belong to an IFieldView; T itself is not
		// checked.
		IFieldView<T> field = null;
		if (mDelegate.getDelegateContext().getView() != null){
			View taggedView = mDelegate.getDelegateContext().getView().findViewWithTag(name);
			if (taggedView instanceof IFieldView) field = (IFieldView<T>) taggedView;
		}
		return field;
	}

	/**
	 * Handles the remind date , and all calculation linked with the remind date
	 *
	 * @param fieldName The name trigger event field
	 * @param oldStartValue The old Start value
	 */
	private void handleRemindDate(String fieldName, Timestamp oldStartValue){
		IFieldView<AttributeValueTimeStampParcelable> remindDateField = resolveField("RemindDate.Activity");
		// Types that need no reminder get an empty remind date, unless the remind date itself was
		// edited.
		if (!isRemindDateNeeded() && !"RemindDate.Activity".equals(fieldName) && remindDateField != null ){
			remindDateField.setValue(new AttributeValueTimeStampParcelable(),FieldChangeReason.PROGRAMMATIC_CHANGE);
			return;
		}
		Timestamp start = (Timestamp) resolveField("StartDate.Activity").getValue().value;
		Timestamp end = (Timestamp) resolveField("EndDate.Activity").getValue().value;
		Timestamp remindDate = (Timestamp) resolveField("RemindDate.Activity").getValue().value;
		// Keeps the lead time between start and reminder: start 10:00 and reminder 09:30 give 30
		// minutes, so moving the start to 11:00 sets the reminder to 10:30. On a start change the
		// old start is used because the field already holds the new one.
		long oldDiff = remindDate != null && start != null ? (fieldName.equals("StartDate.Activity") && oldStartValue != null ? oldStartValue.getTime() -
				remindDate.getTime() : start.getTime() - remindDate.getTime()) : 0;

		// Without a positive lead time the reminder defaults to 15 minutes before the start.
		oldDiff = oldDiff > 0 ? oldDiff : 900000L;

		Timestamp newRemindDate = start != null ? new Timestamp(start.getTime() - oldDiff) : null;
		// For these types a reminder after the start is moved back to the start.
		newRemindDate = isAppMeetRemType() &&  start != null && remindDate != null && start.compareTo(remindDate) == -1 ? start : newRemindDate;
		if (isTaskType() && end != null && remindDate != null){
			// For tasks with an end and a reminder, the reminder becomes 23:59:00 of the end's day
			// whenever that moment lies after the existing reminder.
			Calendar endOfSelectedDay = Calendar.getInstance();
			endOfSelectedDay.setTime(end);
			endOfSelectedDay.set(Calendar.HOUR_OF_DAY, 23);
			endOfSelectedDay.set(Calendar.MINUTE, 59);
			endOfSelectedDay.set(Calendar.SECOND, 00);
			Timestamp endOfDayTimestamp = new Timestamp(endOfSelectedDay.getTime().getTime());
			if (endOfDayTimestamp.compareTo(remindDate) == 1){
				newRemindDate = endOfDayTimestamp;
			}
		}
		if (newRemindDate != null){
			AttributeValueTimeStampParcelable remindDateValue = new AttributeValueTimeStampParcelable();
			remindDateValue.value = newRemindDate;
			if (remindDateField != null) remindDateField.setValue(remindDateValue,FieldChangeReason.PROGRAMMATIC_CHANGE);
		}
	}

	/**
	 * Handles the duration calculation
	 *
	 * @param start The start time
	 * @param end The end time
	 */
	private void calculateDuration(Timestamp start, Timestamp end){
		if (start != null && end != null){
			long diff = (end.getTime() - start.getTime());
			// Whole minutes, truncated: 5430000 ms gives 90. Negative spans are stored as 0.
			long minutes = diff / 1000 / 60;
			IFieldView<AttributeValueLongParcelable> duration = resolveField("Duration.Activity");
			AttributeValueLongParcelable durationValue = new AttributeValueLongParcelable();
			durationValue.value = minutes > 0 ? minutes : 0;
			if (duration != null) duration.setValue(durationValue,FieldChangeReason.PROGRAMMATIC_CHANGE);
		}
	}

	/**
	 * Test if the remember date has to be set
	 *
	 * @return true if it has to be set
	 */
	private boolean isRemindDateNeeded(){
		// Any of these types requires a remind date.
		return isTaskType() || isAppMeetRemType() || isRemindType();
	}

	/**
	 * Test if the current type is "S_ACTTYPE-W" or "S_ACTTYPE-B" or "S_ACTTYPE-T"
	 *
	 * @return true if one of the cases are correct
	 */
	private boolean isAppMeetRemType(){
		IFieldView<AttributeValueLookupVOParcelable> field = resolveField("ActTypeKey.Activity");
		AbstractAttributeValueParcelable value = field.getValue();
		boolean result = false;
		if (value instanceof AttributeValueLookupVOParcelable){
			AttributeValueLookupVOParcelable lookupValue = (AttributeValueLookupVOParcelable) value;
			result = "S_ACTTYPE-W".equals(lookupValue.value.pk) || "S_ACTTYPE-B".equals(lookupValue.value.pk) || "S_ACTTYPE-T".equals(lookupValue.value.pk);
		}
		return result;
	}

	/**
	 * Test if the current type is "S_ACTTYPE-A"
	 *
	 * @return true if it is
	 */
	private boolean isTaskType(){
		IFieldView<AttributeValueLookupVOParcelable> field = resolveField("ActTypeKey.Activity");
		AbstractAttributeValueParcelable value = field.getValue();
		if (value instanceof AttributeValueLookupVOParcelable){
			return "S_ACTTYPE-A".equals(((AttributeValueLookupVOParcelable) value).value.pk);
		}
		return false;
	}

	/**
	 * Test if the current type is "S_ACTTYPE-E"
	 *
	 * @return true if it is
	 */
	private boolean isRemindType(){
		IFieldView<AttributeValueLookupVOParcelable> field = resolveField("ActTypeKey.Activity");
		AbstractAttributeValueParcelable value = field.getValue();
		if (value instanceof AttributeValueLookupVOParcelable){
			return "S_ACTTYPE-E".equals(((AttributeValueLookupVOParcelable) value).value.pk);
		}
		return false;
	}

}
