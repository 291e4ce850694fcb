/*
 * Closes levels of a level container by appending the container's close commands as follow-ups
 * before this command runs. The constructor marks the given level to close without verification.
 * beforeCommandCall takes the tab second from the end of the level list and queues
 * resolveCloseLevelCommands for that tab's position.
 */
package de.velnerex.crm.core.level.command;

import android.support.design.widget.TabLayout;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;

import java.util.List;

public class LevelContainerTabSelectionCommand extends AbstractCommand
{
	private LevelContainerFragment levelContainerFragment;

	public LevelContainerTabSelectionCommand(AbstractLevelFragment levelFragment, LevelContainerFragment fragment)
	{
		// Set at construction, so the flag is already in place when the queued close commands run.
		levelFragment.mCloseWithoutVerify = true;
		this.levelContainerFragment = fragment;
	}

	@Override
	public void beforeCommandCall()
	{
		super.beforeCommandCall();

		// With levels A, B and C (size 3), this is the tab at index 1, which is B.
		TabLayout.Tab rightSelectedTab =
				levelContainerFragment.mTabLayout.getTabAt(levelContainerFragment.mLevelPagerAdapter.mFragments.size() - 2);

		//Close level action
		List<AbstractCommand> levelCloseCommands = levelContainerFragment.resolveCloseLevelCommands(rightSelectedTab.getPosition());
		CommandLogicController.getINSTANCE().appendCommandsTo(this, levelCloseCommands);
	}
}
