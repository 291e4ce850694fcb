/*
 * Opens a level container showing the drafts fragment. It hands over the cursor fragment's current
 * tag index, and the post-increment advances that shared counter so the next level gets a new
 * index.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.AbstractOpenLevelContainerCommand;
import de.velnerex.crm.module.search.DraftsLevelFragment;

public class OpenDraftsLevelContainerCommand extends AbstractOpenLevelContainerCommand {

    @Override
    protected AbstractLevelFragment getLevelFragment(CursorMainFragment cursorMainFragment) {
        return DraftsLevelFragment.newInstance(cursorMainFragment.mFragmentTagIndex++);
    }
}
