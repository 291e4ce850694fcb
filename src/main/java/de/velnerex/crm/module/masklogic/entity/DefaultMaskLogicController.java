package de.velnerex.crm.module.masklogic.entity;

import de.velnerex.crm.core.level.action.EntryActionDelegate;

/**
 * The mask logic of every entity without rules of its own: a changed or typed field is validated,
 * and after an insert the mask is reloaded.
 */
public class DefaultMaskLogicController extends AbstractMaskLogicController {

    public DefaultMaskLogicController(EntryActionDelegate delegate) {
        super(delegate);
    }
}
