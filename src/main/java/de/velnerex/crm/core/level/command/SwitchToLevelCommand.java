/*
 * Selects a level in whichever container tab is current when the command runs, using that
 * container's level pager adapter.
 */
package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;

/**
 * Shows the level at the given position in the current level container.
 */
public class SwitchToLevelCommand extends AbstractCommand
{
	private final int mPosition;

	public SwitchToLevelCommand(int position)
	{
		mPosition = position;
	}

	@Override
	protected boolean handleResultInUI()
	{
		// If a tab switch runs earlier in the same chain, the level is chosen in the new tab.
		LevelContainerFragment container = ((CursorMainFragment) mRetainedFragment.getTargetFragment()).mLevelContainerPagerAdapter.getCurrentFragment();
		container.mLevelPagerAdapter.switchToLevel(container, mPosition);
		return super.handleResultInUI();
	}
}
