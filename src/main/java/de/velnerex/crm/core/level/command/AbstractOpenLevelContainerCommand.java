/*
 * Opens a level, supplied by the subclass through getLevelFragment, in a new level container tab
 * of the main fragment. If that level's type is a singleton and a tab for it is already open, it
 * switches to that tab instead. beforeCommandCall decides first: it resolves the level, sets
 * shouldAddItem and queues a tab switch and a reload of all container tabs as follow-up commands.
 * handleResultInUI then adds the container or shows a limit dialog. Both methods share
 * mLevelFragment and shouldAddItem, so beforeCommandCall has to run before handleResultInUI.
 */
package de.velnerex.crm.core.level.command;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractOpenLevelContainerCommand extends AbstractCommand
{
	/**
	 * Limit on open level containers. When the adapter count equals this value, handleResultInUI
	 * shows a dialog in place of adding a container.
	 */
	public static final int MAX_LEVEL_CONTAINER_COUNT = 10;

	private AbstractLevelFragment mLevelFragment;

	/**
	 * Set to true in beforeCommandCall. It is reset to false when a tab for the same singleton
	 * level type already exists, so no second container is added.
	 */
	private boolean shouldAddItem;

	@Override
	protected boolean handleResultInUI()
	{
		if (shouldAddItem)
		{
			CursorMainFragment mainFragment = (CursorMainFragment) mRetainedFragment.getTargetFragment();
			// With ten containers already open, the dialog is shown and no container is added.
			if (mainFragment.mLevelContainerPagerAdapter.getCount() == MAX_LEVEL_CONTAINER_COUNT)
			{
				DialogConfigurationVO dialogConfigurationVO = new DialogConfigurationVO();
				dialogConfigurationVO.mIsCloseable = true;
				dialogConfigurationVO.mTitle = mContext.getString(R.string.tooManyLevelContainers_title);
				dialogConfigurationVO.mMessage = mContext.getString(R.string.tooManyLevelContainers_message);
				dialogConfigurationVO.mPositiveButtonText = mContext.getString(R.string.ok);
				// The dialog's listener tag is the main fragment's tag, so the dialog result is
				// addressed to the main fragment.
				dialogConfigurationVO.mDialogTagForListener = mainFragment.getTag();
				dialogConfigurationVO.mDialogCallerId = DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT;

				ConfirmMessageDialogFragment
						.newInstance(
								dialogConfigurationVO)
						.show(mContext.getSupportFragmentManager(), "maxLevelContainerReachedTag");
			}
			else
			{
				// The container takes the next unused tag index, as the levels do.
				mainFragment.mLevelContainerPagerAdapter
						.addItem(LevelContainerFragment.newInstance(mLevelFragment, mainFragment.mFragmentTagIndex++),
								 mainFragment);
			}

		}
		// Reports whether a container was to be added. This is also true at the limit, when only
		// the dialog was shown.
		return shouldAddItem;
	}

	@Override
	public void beforeCommandCall()
	{
		super.beforeCommandCall();

		CursorMainFragment mainFragment = (CursorMainFragment) mRetainedFragment.getTargetFragment();

		mLevelFragment = getLevelFragment(mainFragment);

		shouldAddItem = true;

		// The default switch target is the index the new container will get. With 3 containers
		// open, the new one lands at index 3.
		int position = mainFragment.mLevelContainerPagerAdapter.getCount();

		//check singleton instance
		if (LevelType.isSingleton(mLevelFragment.getLevelType()))
		{
			final int tabCount = mainFragment.mTabLayout.getTabCount();
			for (int i = 0; i < tabCount; i++)
			{
				// Tabs carry their level type as tag, and it is compared by equals with the type
				// of the level being opened.
				if (mainFragment.mTabLayout.getTabAt(i).getTag().equals(mLevelFragment.getLevelType()))
				{
					// set the nextCommand to null, singleton instance already exists
					nextCommand = null;
					shouldAddItem = false;
					// The switch goes to the existing singleton tab rather than to the append
					// position.
					position = i;
					break;
				}
			}
		}
		// Follow-ups are queued only below the limit, matching handleResultInUI, which shows the
		// dialog at the limit; a singleton tab that exists is switched to at any count.
		if (!shouldAddItem || mainFragment.mLevelContainerPagerAdapter.getCount() < MAX_LEVEL_CONTAINER_COUNT)
		{
			List<AbstractCommand> nextCommands = new ArrayList<>();
			// The switch is queued before the reload. The no-argument reload command refreshes
			// every container tab.
			nextCommands.add(new SwitchToLevelContainerCommand(position));
			nextCommands.add(new ReloadLevelContainerTabsCommand());
			CommandLogicController.getINSTANCE().appendCommandsTo(this, nextCommands);
		}
	}

	/**
	 * Gets the level fragment to open
	 */
	protected abstract AbstractLevelFragment getLevelFragment(CursorMainFragment mainFragment);
}
