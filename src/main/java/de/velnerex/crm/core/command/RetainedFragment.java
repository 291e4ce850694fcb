package de.velnerex.crm.core.command;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.velnerex.crm.module.view.handler.PauseHandler;

/**
 * A fragment without a view, kept while its activity is recreated. It holds what the commands of a screen share:
 * the {@link CommandLogicController}, the screen (its target fragment), the caches and the handler that shows the
 * REST results, which waits while the screen is paused.
 */
public class RetainedFragment extends Fragment
{
	private CommandLogicController					mCommandLogicController;

	private PauseHandler							mPauseHandler;

	private final SaveListStateCache<Object>		mListStateCache	= new SaveListStateCache<Object>();

	private final SaveListStateCache<Object>		mStateCache		= new SaveListStateCache<Object>();

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mPauseHandler != null)
		{
			mPauseHandler.resume();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mPauseHandler != null)
		{
			mPauseHandler.pause();
		}
	}

	public CommandLogicController getCommandLogicController()
	{
		return mCommandLogicController;
	}

	public void setCommandLogicController(final CommandLogicController pCommandLogicController)
	{
		mCommandLogicController = pCommandLogicController;
	}

	public synchronized PauseHandler getPauseHandler()
	{
		return mPauseHandler;
	}

	/**
	 * Sets the handler of the REST results; it is paused now if the fragment is not resumed.
	 */
	public synchronized void setPauseHandler(final PauseHandler pPauseHandler)
	{
		mPauseHandler = pPauseHandler;
		if (!isResumed())
		{
			pPauseHandler.pause();
		}
	}

	SaveListStateCache<Object> getListStateCache()
	{
		return mListStateCache;
	}

	SaveListStateCache<Object> getStateCache()
	{
		return mStateCache;
	}
}
