/*
 * Queued by CloseLevelContainerBuilderCommand after the CloseLevelCommands for the container's
 * levels. It looks the container up by tab position in the main fragment's pager adapter and
 * removes it.
 */
package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.CursorMainFragment;

/**
 * Removes the level container tab at the given position.
 */
public class CloseLevelContainerCommand extends AbstractCommand
{
	private final int mPosition;

	public CloseLevelContainerCommand(int position)
	{
		mPosition = position;
	}

	@Override
	protected boolean handleResultInUI()
	{
		CursorMainFragment mainFragment = (CursorMainFragment) mRetainedFragment.getTargetFragment();
		// The position is resolved only now, so a tab removed earlier in the chain shifts which
		// container it hits.
		mainFragment.mLevelContainerPagerAdapter.removeItem(mainFragment.mLevelContainerPagerAdapter.mFragments.get(mPosition));
		return super.handleResultInUI();
	}
}
