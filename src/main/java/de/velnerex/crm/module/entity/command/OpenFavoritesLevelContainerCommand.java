/*
 * Opens a level container showing the favorites fragment. It passes the cursor fragment's current
 * tag index and post-increments it, so the next opened level gets another index.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.AbstractOpenLevelContainerCommand;
import de.velnerex.crm.module.search.FavoritesLevelFragment;

public class OpenFavoritesLevelContainerCommand extends AbstractOpenLevelContainerCommand {

    public OpenFavoritesLevelContainerCommand() {
        super();
    }

    @Override
    protected AbstractLevelFragment getLevelFragment(CursorMainFragment cursorMainFragment) {
        return FavoritesLevelFragment.newInstance(cursorMainFragment.mFragmentTagIndex++);
    }
}
