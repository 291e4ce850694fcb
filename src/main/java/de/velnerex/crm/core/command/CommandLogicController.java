package de.velnerex.crm.core.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates and keeps the app's running {@link CommandChain}s.
 */
public class CommandLogicController
{
	private static final CommandLogicController	INSTANCE		= new CommandLogicController();

	private final List<CommandChain>			mCommandChains	= new CopyOnWriteArrayList<CommandChain>();

	/**
	 * Commands handed over by the login to be run once the main screen is up.
	 */
	private ArrayList<AbstractCommand>			mLazyCommands	= new ArrayList<AbstractCommand>();

	private CommandLogicController()
	{}

	public static CommandLogicController getINSTANCE()
	{
		return INSTANCE;
	}

	/**
	 * Creates a chain of the given commands, in their order, and starts it.
	 */
	public void createCommandChain(final RetainedFragment pRetainedFragment, final AbstractCommand... pCommands)
	{
		createCommandChain(pRetainedFragment, Arrays.asList(pCommands));
	}

	/**
	 * Creates a chain of the given commands, in their order, and starts it.
	 */
	public void createCommandChain(final RetainedFragment pRetainedFragment, final List<? extends AbstractCommand> pCommands)
	{
		if (pCommands.isEmpty())
		{
			return;
		}
		link(pCommands);
		final CommandChain commandChain = new CommandChain(this, pRetainedFragment, pCommands.get(0));
		mCommandChains.add(commandChain);
		commandChain.start();
	}

	/**
	 * Inserts the given commands, in their order, directly after the given command of a chain.
	 */
	public void appendCommandsTo(final AbstractCommand pCommand, final List<? extends AbstractCommand> pCommands)
	{
		if (pCommands.isEmpty())
		{
			return;
		}
		link(pCommands);
		pCommands.get(pCommands.size() - 1).nextCommand = pCommand.nextCommand;
		pCommand.nextCommand = pCommands.get(0);
	}

	private static void link(final List<? extends AbstractCommand> pCommands)
	{
		for (int i = 0; i < pCommands.size() - 1; i++)
		{
			pCommands.get(i).nextCommand = pCommands.get(i + 1);
		}
	}

	/**
	 * Keeps the given commands (instead of those kept before) until the main screen takes them with
	 * {@link #getLazyCommands()}.
	 */
	public void appendLazyCommands(final ArrayList<AbstractCommand> pCommands)
	{
		mLazyCommands = pCommands;
	}

	/**
	 * @return the kept lazy commands, handed over once: the controller forgets them.
	 */
	public ArrayList<AbstractCommand> getLazyCommands()
	{
		final ArrayList<AbstractCommand> lazyCommands = mLazyCommands;
		mLazyCommands = new ArrayList<AbstractCommand>();
		return lazyCommands;
	}

	public List<CommandChain> getCommandChains()
	{
		return mCommandChains;
	}

	public void disposeCommandChain(final CommandChain pCommandChain)
	{
		if (pCommandChain != null)
		{
			pCommandChain.dispose();
		}
	}

	public void disposeCommandChains()
	{
		for (CommandChain commandChain : mCommandChains)
		{
			commandChain.dispose();
		}
	}

	void removeCommandChain(final CommandChain pCommandChain)
	{
		mCommandChains.remove(pCommandChain);
	}
}
