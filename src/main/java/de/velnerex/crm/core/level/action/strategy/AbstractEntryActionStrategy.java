package de.velnerex.crm.core.level.action.strategy;

import de.velnerex.crm.core.level.action.IButtonAction;

import java.util.List;

/**
 * Decides which button actions a level offers.
 */
public abstract class AbstractEntryActionStrategy {

    protected abstract List<IButtonAction> resolveLevelFragmentFABs(boolean isReadOnly);

    /**
     * The actions for the level's floating action button.
     */
    public List<IButtonAction> resolveActions(boolean isReadOnly) {
        return resolveLevelFragmentFABs(isReadOnly);
    }
}
