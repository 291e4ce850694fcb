package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Closes the level at the given index of a container. Unless the level is marked to close without
 * verification, it is asked first (beforeClose). A level that answers false has queued a popup after
 * this command; it is then closed by a new close command queued after that popup.
 */
public class CloseLevelCommand extends AbstractCommand
{
	private final int mLevelIndex;
	private final LevelContainerFragment mLevelContainerFragment;
	private AbstractLevelFragment mLevelFragment;

	public CloseLevelCommand(int levelIndex, LevelContainerFragment levelContainerFragment)
	{
		mLevelIndex = levelIndex;
		mLevelContainerFragment = levelContainerFragment;
	}

	@Override
	public void beforeCommandCall()
	{
		super.beforeCommandCall();

		// A container whose view was never created has no level adapter, and nothing to close.
		if (mLevelContainerFragment.mLevelPagerAdapter == null || mLevelIndex >= mLevelContainerFragment.mLevelPagerAdapter.getCount())
		{
			return;
		}
		AbstractLevelFragment levelFragment = mLevelContainerFragment.mLevelPagerAdapter.mFragments.get(mLevelIndex);
		if (levelFragment.mCloseWithoutVerify || levelFragment.beforeClose(this))
		{
			mLevelFragment = levelFragment;
		}
		else if (nextCommand != null)
		{
			levelFragment.mCloseWithoutVerify = true;
			List<AbstractCommand> commands = new ArrayList<>();
			commands.add(new CloseLevelCommand(mLevelIndex, mLevelContainerFragment));
			CommandLogicController.getINSTANCE().appendCommandsTo(nextCommand, commands);
		}
	}

	@Override
	protected boolean handleResultInUI()
	{
		// A level closed meanwhile by another chain (e.g. a quick second back press) is left alone.
		if (mLevelFragment != null && mLevelContainerFragment.mLevelPagerAdapter.mFragments.contains(mLevelFragment))
		{
			mLevelContainerFragment.mLevelPagerAdapter.removeItem(mLevelFragment);
		}
		return super.handleResultInUI();
	}
}
