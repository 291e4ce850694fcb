package de.velnerex.crm.core.command;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;

import de.velnerex.crm.util.Utilities;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One step of a {@link CommandChain}. The chain calls {@link #beforeCommandCall()} on the UI thread, then {@link #run()} on a
 * worker thread; {@link #run()} does the work in {@link #runCommandCall()} and hands its result to
 * {@link #handleResultCommandCall(boolean)}, which posts {@link #handleResultInUI()} to the UI thread. Setting
 * {@link #nextCommand} to null stops the chain after this command.
 */
public abstract class AbstractCommand implements Runnable
{
	private static final Handler		UI_HANDLER			= new Handler(Looper.getMainLooper());

	/**
	 * Number of commands started and not yet finished (see {@link #incrementIdlingResource()}).
	 */
	private static final AtomicInteger	RUNNING_COMMANDS	= new AtomicInteger();

	/**
	 * The activity the command works in; set by the chain when the command starts.
	 */
	public FragmentActivity				mContext;

	/**
	 * The retained fragment of the screen that started the chain; set by the chain when the command starts.
	 */
	public RetainedFragment				mRetainedFragment;

	/**
	 * Whether the network was reachable when the command ran.
	 */
	public boolean						mReachable;

	/**
	 * Identifies the fragment the command works for (progress indicator, dialog listener).
	 */
	protected String					mFragmentTag;

	/**
	 * The command run after this one; null ends the chain.
	 */
	protected AbstractCommand			nextCommand;

	private CommandChain				mCommandChain;

	/**
	 * Executes the command (worker thread).
	 */
	@Override
	@WorkerThread
	public void run()
	{
		handleResultCommandCall(runCommandCall());
	}

	/**
	 * Does the command's work (worker thread).
	 * 
	 * @return true if the command succeeded.
	 */
	@WorkerThread
	protected boolean runCommandCall()
	{
		mReachable = Utilities.isReachable(mContext);
		return true;
	}

	/**
	 * Hands the result to the UI thread; a failed command ends the chain.
	 */
	@WorkerThread
	protected void handleResultCommandCall(final boolean isCallSuccessful)
	{
		if (!isCallSuccessful)
		{
			nextCommand = null;
		}
		UI_HANDLER.post(new Runnable()
		{
			@Override
			public void run()
			{
				handleResultInUI();
			}
		});
	}

	/**
	 * Shows the result (UI thread).
	 * 
	 * @return false if the result is an error.
	 */
	@UiThread
	protected boolean handleResultInUI()
	{
		return true;
	}

	/**
	 * Prepares the command on the UI thread before it runs, e.g. reads the views.
	 */
	@UiThread
	public void beforeCommandCall()
	{}

	/**
	 * Releases what the command holds once its chain is done with it.
	 */
	public void dispose()
	{}

	public CommandChain getCommandChain()
	{
		return mCommandChain;
	}

	void setCommandChain(final CommandChain pCommandChain)
	{
		mCommandChain = pCommandChain;
	}

	/**
	 * Counts the command as running while its chain executes it; commands that never end (polling) override this and
	 * {@link #decrementIdlingResource()} with nothing, so that {@link #isIdle()} does not wait for them.
	 */
	protected void incrementIdlingResource()
	{
		RUNNING_COMMANDS.incrementAndGet();
	}

	protected void decrementIdlingResource()
	{
		RUNNING_COMMANDS.decrementAndGet();
	}

	/**
	 * @return true when no counted command is running.
	 */
	public static boolean isIdle()
	{
		return RUNNING_COMMANDS.get() == 0;
	}
}
