package de.velnerex.crm.core.command;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs commands one after another, following {@link AbstractCommand#nextCommand}: each command's
 * {@link AbstractCommand#beforeCommandCall()} on the UI thread, its {@link AbstractCommand#run()} on a worker thread.
 * The chain ends when a command leaves no next command, the chain is disposed or its screen is gone. While suspended
 * (e.g. by a popup) it waits after the current command until it is resumed.
 */
public class CommandChain
{
	private static final Executor			WORKER		= Executors.newCachedThreadPool();

	private static final Handler			UI_HANDLER	= new Handler(Looper.getMainLooper());

	private final CommandLogicController	mCommandLogicController;

	private final RetainedFragment			mRetainedFragment;

	private volatile AbstractCommand		mCurrentCommand;

	private volatile boolean				mSuspended;

	private volatile boolean				mDisposed;

	/**
	 * Flag: the current command is done and the chain waits for {@link #resume()}.
	 */
	private boolean							mWaiting;

	CommandChain(final CommandLogicController pCommandLogicController, final RetainedFragment pRetainedFragment,
			final AbstractCommand pFirstCommand)
	{
		mCommandLogicController = pCommandLogicController;
		mRetainedFragment = pRetainedFragment;
		mCurrentCommand = pFirstCommand;
	}

	/**
	 * Starts the first command on the UI thread.
	 */
	void start()
	{
		UI_HANDLER.post(new Runnable()
		{
			@Override
			public void run()
			{
				execute(mCurrentCommand);
			}
		});
	}

	private void execute(final AbstractCommand pCommand)
	{
		if (mDisposed)
		{
			dispose();
			return;
		}
		mCurrentCommand = pCommand;
		pCommand.mRetainedFragment = mRetainedFragment;
		final FragmentActivity activity = mRetainedFragment.getActivity();
		if (activity != null)
		{
			pCommand.mContext = activity;
		}
		else if (pCommand.mContext == null)
		{
			// the screen is gone (closed meanwhile): the chain ends
			dispose();
			return;
		}
		pCommand.setCommandChain(this);
		pCommand.incrementIdlingResource();
		pCommand.beforeCommandCall();
		WORKER.execute(new Runnable()
		{
			@Override
			public void run()
			{
				pCommand.run();
				// posted after the command's own UI work, so its result is shown before the next command starts
				UI_HANDLER.post(new Runnable()
				{
					@Override
					public void run()
					{
						pCommand.decrementIdlingResource();
						if (mSuspended && !mDisposed)
						{
							mWaiting = true;
						}
						else
						{
							proceed();
						}
					}
				});
			}
		});
	}

	private void proceed()
	{
		final AbstractCommand current = mCurrentCommand;
		final AbstractCommand next = current.nextCommand;
		current.dispose();
		if (next == null || mDisposed)
		{
			dispose();
		}
		else
		{
			execute(next);
		}
	}

	public AbstractCommand getCurrentCommand()
	{
		return mCurrentCommand;
	}

	public boolean isSuspended()
	{
		return mSuspended;
	}

	/**
	 * Lets the chain wait after its current command (UI thread).
	 */
	public void suspend()
	{
		mSuspended = true;
	}

	/**
	 * Continues a suspended chain with the next command (UI thread).
	 */
	public void resume()
	{
		mSuspended = false;
		if (mWaiting)
		{
			mWaiting = false;
			proceed();
		}
	}

	/**
	 * Ends the chain; the command running now finishes, no further command starts.
	 */
	public void dispose()
	{
		mDisposed = true;
		mCommandLogicController.removeCommandChain(this);
	}
}
