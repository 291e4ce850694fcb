/*
 * Adapts the java.util Observer callback into three typed handler methods, one for each mask event
 * class. Subclasses implement the handlers and are registered with MaskLogicObserver.
 */
package de.velnerex.crm.module.masklogic;

import java.util.Observable;
import java.util.Observer;

/**
 *
 * This class defines the abstract Observer class which delegates the variety of mask event classes to the correct controller methods
 *
 */
public abstract class MaskEventLogicProtocol implements Observer {

    public abstract void fieldValueChanged(MaskEventLogicController.ValueChangeEvent valueChangeEvent);
    public abstract void fieldValueTyped(MaskEventLogicController.ValueTypedEvent valueTypedEvent);
    public abstract void afterInsert(MaskEventLogicController.AfterInsert afterInsert);

    @Override
    public void update(Observable observable, Object event) {

        // Type checks run in order, so only the first matching handler is called; an event of any
        // other type is ignored without error.
        if (event instanceof MaskEventLogicController.ValueChangeEvent){
            fieldValueChanged((MaskEventLogicController.ValueChangeEvent) event);
        }
        else if (event instanceof MaskEventLogicController.ValueTypedEvent){
            fieldValueTyped((MaskEventLogicController.ValueTypedEvent)event);
        }
        else if (event instanceof MaskEventLogicController.AfterInsert){
            afterInsert((MaskEventLogicController.AfterInsert)event);
        }
    }
}
