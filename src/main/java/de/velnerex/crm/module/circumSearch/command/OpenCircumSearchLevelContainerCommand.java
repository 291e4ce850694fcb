/*
 * Supplies the circum-search level fragment when the inherited open-level command runs, passing it
 * the main fragment's current tag index.
 */
package de.velnerex.crm.module.circumSearch.command;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.AbstractOpenLevelContainerCommand;
import de.velnerex.crm.module.circumSearch.CircumSearchLevelFragment;

public class OpenCircumSearchLevelContainerCommand extends AbstractOpenLevelContainerCommand {

    @Override
    protected AbstractLevelFragment getLevelFragment(final CursorMainFragment mainFragment) {
        // Post-increment hands over the current index as the tag and leaves the next value for the
        // following level, so two levels opened in turn get different tags.
        return CircumSearchLevelFragment.newInstance(mainFragment.mFragmentTagIndex++);
    }
}
