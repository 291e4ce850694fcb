package de.velnerex.crm.core.command;

/**
 * Gives typed access to the list cache of a {@link RetainedFragment}.
 */
public class SaveListStateParcelableCacheAccessor<T>
{
	private final RetainedFragment	mRetainedFragment;

	public SaveListStateParcelableCacheAccessor(final RetainedFragment pRetainedFragment)
	{
		mRetainedFragment = pRetainedFragment;
	}

	@SuppressWarnings("unchecked")
	public SaveListStateCache<T> getCache()
	{
		return (SaveListStateCache<T>) mRetainedFragment.getListStateCache();
	}
}
