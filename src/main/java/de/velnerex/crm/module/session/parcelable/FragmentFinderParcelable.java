package de.velnerex.crm.module.session.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Base of parcelables that belong to one level fragment, found again by its tag. Subclasses write
 * these fields first and read them first through the Parcel constructor.
 */
public abstract class FragmentFinderParcelable implements Parcelable
{
	/**
	 * The tag of the owning fragment. Excluded from JSON.
	 */
	@JsonIgnore
	public String mFragmentTag;
	
	public FragmentFinderParcelable()
	{
		super();
	}
	
	protected FragmentFinderParcelable(Parcel in)
	{
		this.mFragmentTag = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.mFragmentTag);
	}
}
