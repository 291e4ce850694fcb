/*
 * Supplies the infoboard cockpit level to the inherited open-level command, using the main
 * fragment's current tag index and advancing it for the next level.
 */
package de.velnerex.crm.module.cockpit.command;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.AbstractOpenLevelContainerCommand;
import de.velnerex.crm.module.cockpit.CockpitInfoboardLevelFragment;

public class OpenCockpitInfoBoardLevelContainerCommand extends AbstractOpenLevelContainerCommand {

	@Override
	protected AbstractLevelFragment getLevelFragment(final CursorMainFragment mainFragment) {
		return CockpitInfoboardLevelFragment.newInstance(mainFragment.mFragmentTagIndex++);
	}
}
