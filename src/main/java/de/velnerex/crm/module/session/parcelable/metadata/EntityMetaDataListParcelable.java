/*
 * Wraps a list of entity metadata so the whole list can cross an Android parcel as one object,
 * written with writeList and read back with readList.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EntityMetaDataListParcelable implements Parcelable
{
	/**
	 * Starts as an empty list, so callers can add to a freshly constructed instance without
	 * creating the list first.
	 */
	public ArrayList<EntityMetaDataParcelable> metaData = new ArrayList<EntityMetaDataParcelable>();
	
	public static final Creator<EntityMetaDataListParcelable> CREATOR = new Creator<EntityMetaDataListParcelable>()
	{
		@Override
		public EntityMetaDataListParcelable createFromParcel(Parcel source)
		{
			return new EntityMetaDataListParcelable(source);
		}
		
		@Override
		public EntityMetaDataListParcelable[] newArray(int size)
		{
			return new EntityMetaDataListParcelable[size];
		}
	};
	
	public EntityMetaDataListParcelable()
	{
		super();
	}
	
	private EntityMetaDataListParcelable(Parcel in)
	{
		this.metaData = new ArrayList<EntityMetaDataParcelable>();
		// Elements are rebuilt through this class's loader into a new list.
		in.readList(this.metaData, EntityMetaDataListParcelable.class.getClassLoader());
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeList(this.metaData);
	}
}
