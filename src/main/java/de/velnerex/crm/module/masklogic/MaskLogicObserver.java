/*
 * Provides the single Observable through which all mask events pass, so observers register once
 * and receive every event type.
 */
package de.velnerex.crm.module.masklogic;

import java.util.Observable;

/**
 *
 * This class defines the observer of the mask events
 *
 */
public class MaskLogicObserver extends Observable {

    private static MaskLogicObserver INSTANCE = null;

    /**
     * Creates the instance lazily on the first call and returns that same instance on every later
     * call.
     */
    public static MaskLogicObserver getInstance(){
        if(INSTANCE == null){
            INSTANCE = new MaskLogicObserver();
        }
        return INSTANCE;
    }

    private MaskLogicObserver() {
    }

    void handleValueChangeEvent(MaskEventLogicController.ValueChangeEvent valueChangeEvent) {
        // setChanged is required because Observable.notifyObservers notifies no one unless the
        // changed flag is set, and it clears the flag after notifying.
        setChanged();
        notifyObservers(valueChangeEvent);
    }

    void handleFieldValueTypedEvent(MaskEventLogicController.ValueTypedEvent valueTypedEvent){
        setChanged();
        notifyObservers(valueTypedEvent);
    }

    void afterInsert(MaskEventLogicController.AfterInsert afterInsert) {
        setChanged();
        notifyObservers(afterInsert);
    }
}
