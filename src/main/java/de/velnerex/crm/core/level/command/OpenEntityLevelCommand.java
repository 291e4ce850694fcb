/*
 * Adds a level to a level container's pager, up to MAX_LEVEL_COUNT levels. beforeCommandCall runs
 * first and, below the cap, queues a switch to the new level's index and a reload of only this
 * container's tab. handleResultInUI then adds the level, or at the cap shows a yes/no dialog whose
 * result is routed to the container by its tag and the caller id "LEVEL_MAX_COUNT".
 */
package de.velnerex.crm.core.level.command;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.util.ArrayList;
import java.util.List;

public class OpenEntityLevelCommand extends AbstractCommand
{
	public static final int MAX_LEVEL_COUNT = 10;

	private AbstractLevelFragment mLevelFragment;

	private final LevelContainerFragment mCurrentFragment;

	public OpenEntityLevelCommand(AbstractLevelFragment levelFragment, LevelContainerFragment currentFragment)
	{
		mLevelFragment = levelFragment;
		mCurrentFragment = currentFragment;
	}

	@Override
	protected boolean handleResultInUI()
	{
		// With ten levels open, the dialog replaces the add.
		if (mCurrentFragment.mLevelPagerAdapter.getCount() == MAX_LEVEL_COUNT)
		{
			DialogConfigurationVO dialogConfigurationVO = new DialogConfigurationVO();
			dialogConfigurationVO.mIsCloseable = true;
			dialogConfigurationVO.mTitle = mCurrentFragment.getString(R.string.tooManyLevels_title);
			dialogConfigurationVO.mMessage = mCurrentFragment.getString(R.string.tooManyLevels_message);
			dialogConfigurationVO.mPositiveButtonText = mCurrentFragment.getString(R.string.yes);
			dialogConfigurationVO.mNegativeButtonText = mCurrentFragment.getString(R.string.no);
			dialogConfigurationVO.mDialogTagForListener = mCurrentFragment.getTag();
			dialogConfigurationVO.mDialogCallerId = "LEVEL_MAX_COUNT";
			ConfirmMessageDialogFragment.newInstance(dialogConfigurationVO)
					.show(mCurrentFragment.getChildFragmentManager(), "maxLevelReachedTag");
		}
		else
		{
			mCurrentFragment.mLevelPagerAdapter.addItem(mLevelFragment, mCurrentFragment);
		}
		return super.handleResultInUI();
	}

	@Override
	public void beforeCommandCall()
	{
		super.beforeCommandCall();

		// The count before adding is the index the new level will get. With 4 levels open, the new
		// level sits at index 4 and the switch goes there.
		int position = mCurrentFragment.mLevelPagerAdapter.getCount();
		if (position == MAX_LEVEL_COUNT)
		{
			// At the cap no follow-ups are queued, because handleResultInUI shows the dialog
			// instead of adding a level.
			return;
		}

		List<AbstractCommand> nextCommands = new ArrayList<>();
		nextCommands.add(new SwitchToLevelCommand(position));
		// This container's index among the main fragment's containers, so only its tab is
		// reloaded. The parent fragment must be a CursorMainFragment.
		nextCommands.add(new ReloadLevelContainerTabsCommand(((CursorMainFragment) mCurrentFragment.getParentFragment()).mLevelContainerPagerAdapter.mFragments.indexOf(mCurrentFragment)));
		CommandLogicController.getINSTANCE().appendCommandsTo(this, nextCommands);
	}
}
