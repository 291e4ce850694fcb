/*
 * Writes a string-keyed map of lists as an entry count followed, for each entry, by the key and
 * then the list passed to writeList. The Parcel constructor reads that same sequence back into a
 * new HashMap of ArrayLists. getDataMap returns the held map itself.
 */
package de.velnerex.crm.util.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Carries a map of parcelable lists through a Parcel; each element is written with its class name.
 */
public class MapParcelableArray<T extends Parcelable> implements Parcelable
{
	private Map<String, List<T>>	mDataMap;

	public static final Creator<MapParcelableArray>	CREATOR	= new Creator<MapParcelableArray>()
	{

		@Override
		public MapParcelableArray createFromParcel(Parcel source)
		{
			return new MapParcelableArray(source);
		}

		@Override
		public MapParcelableArray[] newArray(int size)
		{
			return new MapParcelableArray[size];
		}
	};

	public MapParcelableArray(final Map<String, List<T>> pDataMap)
	{
		mDataMap = pDataMap;
	}

	protected MapParcelableArray(Parcel in)
	{
		int size = in.readInt();
		mDataMap = new HashMap<String, List<T>>();
		for (int i = 0; i < size; i++)
		{
			String key = in.readString();
			// Each list comes back as a fresh ArrayList, whatever List type was written, and its
			// elements are loaded with this class's class loader.
			List<T> list = new ArrayList<T>();
			in.readList(list, MapParcelableArray.class.getClassLoader());
			mDataMap.put(key, list);
		}
	}

	public Map<String, List<T>> getDataMap()
	{
		return mDataMap;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The count goes first because the reader loops exactly that many times. For example, the
		// map {"a": [x, y]} is written as 1, then "a", then the list holding x and y.
		dest.writeInt(mDataMap.size());
		for (Map.Entry<String, List<T>> entry : mDataMap.entrySet())
		{
			dest.writeString(entry.getKey());
			dest.writeList(entry.getValue());
		}
	}
}
