package de.velnerex.crm.core.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists kept by key in a {@link RetainedFragment}, so they outlive the recreation of their screen.
 */
public class SaveListStateCache<T>
{
	private final Map<String, ArrayList<? extends T>>	mEntries	= new HashMap<String, ArrayList<? extends T>>();

	@SuppressWarnings("unchecked")
	public synchronized ArrayList<T> get(final String pKey)
	{
		return (ArrayList<T>) mEntries.get(pKey);
	}

	public synchronized void put(final String pKey, final ArrayList<? extends T> pList)
	{
		mEntries.put(pKey, pList);
	}

	public synchronized void clearCacheEntry(final String pKey)
	{
		mEntries.remove(pKey);
	}
}
