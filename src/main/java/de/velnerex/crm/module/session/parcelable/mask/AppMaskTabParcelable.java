/*
 * Parcels one mask tab's groups as a typed list, read back through AppMaskGroupParcelable's
 * CREATOR. The nesting continues from groups down to their columns and fields.
 */
package de.velnerex.crm.module.session.parcelable.mask;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One tab of a mask: its groups, laid out one below the other.
 */
public class AppMaskTabParcelable implements Parcelable
{
	/**
	 * The group order in the list survives the parcel round trip.
	 */
	public ArrayList<AppMaskGroupParcelable> groups;
	
	public static final Creator<AppMaskTabParcelable> CREATOR = new Creator<AppMaskTabParcelable>()
	{

		@Override
		public AppMaskTabParcelable createFromParcel(Parcel source)
		{
			return new AppMaskTabParcelable(source);
		}

		@Override
		public AppMaskTabParcelable[] newArray(int size)
		{
			return new AppMaskTabParcelable[size];
		}
	};
	
	public AppMaskTabParcelable()
	{
		super();
	}
	
	private AppMaskTabParcelable(Parcel in)
	{
		// This must match writeTypedList in writeToParcel; a null list comes back as null.
		this.groups = in.createTypedArrayList(AppMaskGroupParcelable.CREATOR);
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeTypedList(this.groups);
	}
}
