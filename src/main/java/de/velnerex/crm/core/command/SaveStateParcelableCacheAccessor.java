package de.velnerex.crm.core.command;

/**
 * Gives typed access to the saved state cache of a {@link RetainedFragment}.
 */
public class SaveStateParcelableCacheAccessor<T>
{
	private final RetainedFragment	mRetainedFragment;

	public SaveStateParcelableCacheAccessor(final RetainedFragment pRetainedFragment)
	{
		mRetainedFragment = pRetainedFragment;
	}

	@SuppressWarnings("unchecked")
	public SaveListStateCache<T> getCache()
	{
		return (SaveListStateCache<T>) mRetainedFragment.getStateCache();
	}
}
