package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues the closing of a whole level container: its levels from the top one down to the first,
 * then the container itself. levelCount is the number of levels, not an index.
 */
public class CloseLevelContainerBuilderCommand extends AbstractCommand
{
	private final int mLevelCount;
	private final int mPosition;

	public CloseLevelContainerBuilderCommand(int levelCount, int position)
	{
		mLevelCount = levelCount;
		mPosition = position;
	}

	@Override
	public void beforeCommandCall()
	{
		super.beforeCommandCall();

		LevelContainerFragment container = ((CursorMainFragment) mRetainedFragment.getTargetFragment()).mLevelContainerPagerAdapter.mFragments.get(mPosition);
		List<AbstractCommand> commands = new ArrayList<>();
		for (int i = mLevelCount - 1; i >= 0; i--)
		{
			commands.add(new CloseLevelCommand(i, container));
		}
		commands.add(new CloseLevelContainerCommand(mPosition));
		CommandLogicController.getINSTANCE().appendCommandsTo(this, commands);
	}
}
