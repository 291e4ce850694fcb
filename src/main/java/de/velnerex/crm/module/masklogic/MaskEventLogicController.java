/*
 * Turns mask events from field components into event objects and posts them to the
 * MaskLogicObserver singleton, which forwards them to every registered Observer. Each fire method
 * wraps its arguments in one of the nested event classes. MaskEventLogicProtocol subclasses then
 * route each event to a method by its type.
 */
package de.velnerex.crm.module.masklogic;

import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;

/**
 *
 * This class delivers the Observable events that are called by components of the model (field components) when a mask event occurs
 *
 */
public class MaskEventLogicController {

    /**
     * Carries the table model, the field name and the value before and after a change.
     */
    public static class ValueChangeEvent<T extends AbstractAttributeValueParcelable> {

        public WorkSpaceTableModelParcelable mWorkSpaceTableModel;
        public String mFieldName;
        public T mOldValue;
        public T mNewValue;

        /**
         * The package-private constructor means only code in this package, such as
         * fireFieldValueChanged, creates these events.
         */
        ValueChangeEvent(WorkSpaceTableModelParcelable workSpaceTableModel, String fieldName, T oldValue, T newValue){
            mWorkSpaceTableModel = workSpaceTableModel;
            mFieldName = fieldName;
            mOldValue = oldValue;
            mNewValue = newValue;
        }

    }

    /**
     * Carries the value being typed in a field, together with the fragment tag of the view that is
     * showing it.
     */
    public static class ValueTypedEvent<T extends AbstractAttributeValueParcelable> {

        public String mFieldName;
        public T mCurrentValue;
        public String mFragmentTag;

        ValueTypedEvent(String fieldName, T currentValue, String fragmentTag){
            mFieldName = fieldName;
            mCurrentValue = currentValue;
            mFragmentTag = fragmentTag;
        }

    }

    public static class AfterInsert {

        public WorkSpaceTableModelParcelable mWorkSpaceTableModel;

        /**
         * Unlike the other two events, this one has a public constructor.
         */
        public AfterInsert(WorkSpaceTableModelParcelable workSpaceTableModel){
            mWorkSpaceTableModel = workSpaceTableModel;
        }

    }

    /**
     * Each call creates a new event and delivers it to all registered observers at once through
     * the singleton.
     */
    public static <T extends AbstractAttributeValueParcelable>  void fireFieldValueChanged (WorkSpaceTableModelParcelable workSpaceTable, String fieldName, T oldValue, T newValue){
        MaskLogicObserver.getInstance().handleValueChangeEvent(new ValueChangeEvent<>(workSpaceTable, fieldName, oldValue, newValue));
    }

    public static <T extends AbstractAttributeValueParcelable> void fireFieldValueTyped (String fieldName, T currentValue, String fragmentTag){
        MaskLogicObserver.getInstance().handleFieldValueTypedEvent(new ValueTypedEvent<>(fieldName, currentValue, fragmentTag));
    }

    public static void fireAfterInsert(WorkSpaceTableModelParcelable workSpaceTableModel){
        MaskLogicObserver.getInstance().afterInsert(new AfterInsert(workSpaceTableModel));
    }

}
