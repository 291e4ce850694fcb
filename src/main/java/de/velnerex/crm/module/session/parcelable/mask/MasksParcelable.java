package de.velnerex.crm.module.session.parcelable.mask;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * The masks and quick masks of all entities, keyed by entity name.
 */
public class MasksParcelable implements Parcelable
{
	public Map<String, AppMaskParcelable> masks;
	public Map<String, AppMaskParcelable> quickMasks;
	
	public static final Creator<MasksParcelable> CREATOR = new Creator<MasksParcelable>()
	{

		@Override
		public MasksParcelable createFromParcel(Parcel source)
		{
			return new MasksParcelable(source);
		}

		@Override
		public MasksParcelable[] newArray(int size)
		{
			return new MasksParcelable[size];
		}
	};
	
	public MasksParcelable()
	{
		super();
	}
	
	private MasksParcelable(Parcel in)
	{
		// A null map is written as such and comes back as null.
		this.masks = in.readHashMap(MasksParcelable.class.getClassLoader());
		this.quickMasks = in.readHashMap(MasksParcelable.class.getClassLoader());
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeMap(this.masks);
		dest.writeMap(this.quickMasks);
	}
}
