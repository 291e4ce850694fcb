/*
 * Selects a container tab of the main fragment through its pager adapter. The retained fragment's
 * target must be the CursorMainFragment, or the cast fails.
 */
package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.CursorMainFragment;

/**
 * Shows the level container tab at the given position.
 */
public class SwitchToLevelContainerCommand extends AbstractCommand
{
	private final int mPosition;

	public SwitchToLevelContainerCommand(int position)
	{
		mPosition = position;
	}

	@Override
	protected boolean handleResultInUI()
	{
		CursorMainFragment mainFragment = (CursorMainFragment) mRetainedFragment.getTargetFragment();
		mainFragment.mLevelContainerPagerAdapter.switchToLevel(mainFragment, mPosition);
		return super.handleResultInUI();
	}
}
