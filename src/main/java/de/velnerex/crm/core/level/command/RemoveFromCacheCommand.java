/*
 * Removes one entry, by key, from the state cache reached through the retained fragment given at
 * construction. This happens in the result step, after the base class has handled the result.
 */
package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.command.SaveStateParcelableCacheAccessor;

public class RemoveFromCacheCommand extends AbstractCommand
{
	/**
	 * Declared here and set from the constructor, so the cache lookup uses the retained fragment
	 * passed in rather than the base class's.
	 */
	private RetainedFragment mRetainedFragment;

	private final String key;

	public RemoveFromCacheCommand(RetainedFragment fragment, final String key)
	{
		this.mRetainedFragment = fragment;

		this.key = key;
	}

	@Override
	public void handleResultCommandCall(final boolean isFromServer)
	{
		super.handleResultCommandCall(isFromServer);

		// A new accessor is created for this fragment on each call, and only the entry under this
		// key is cleared.
		new SaveStateParcelableCacheAccessor<>(mRetainedFragment).getCache().clearCacheEntry(key);
	}
}
