/*
 * Parcels one mask group's columns as a typed list, read back through AppMaskColumnParcelable's
 * CREATOR, so each column parcels its own fields in turn.
 */
package de.velnerex.crm.module.session.parcelable.mask;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One group of a mask tab: its columns, side by side or stacked.
 */
public class AppMaskGroupParcelable implements Parcelable
{
	/**
	 * The column order in the list survives the parcel round trip.
	 */
	public ArrayList<AppMaskColumnParcelable> columns;
	
	public static final Creator<AppMaskGroupParcelable> CREATOR = new Creator<AppMaskGroupParcelable>()
	{

		@Override
		public AppMaskGroupParcelable createFromParcel(Parcel source)
		{
			return new AppMaskGroupParcelable(source);
		}

		@Override
		public AppMaskGroupParcelable[] newArray(int size)
		{
			return new AppMaskGroupParcelable[size];
		}
	};
	
	public AppMaskGroupParcelable()
	{
		super();
	}
	
	private AppMaskGroupParcelable(Parcel in)
	{
		// This must match writeTypedList in writeToParcel; a null list comes back as null.
		this.columns = in.createTypedArrayList(AppMaskColumnParcelable.CREATOR);
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeTypedList(this.columns);
	}
}
