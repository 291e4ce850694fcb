package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.velnerex.crm.util.Utilities;

/**
 * A search of the app settings, such as the default cockpit search: the entity it searches and
 * its display name.
 */
public class SearchParcelable implements Parcelable
{
	public String entity;
	public String displayName;
	
	public static final Creator<SearchParcelable> CREATOR = new Creator<SearchParcelable>()
	{

		@Override
		public SearchParcelable createFromParcel(Parcel source)
		{
			return new SearchParcelable(source);
		}

		@Override
		public SearchParcelable[] newArray(int size)
		{
			return new SearchParcelable[size];
		}
	};
	
	public SearchParcelable()
	{
		super();
	}
	
	private SearchParcelable(Parcel in)
	{
		this.entity = in.readString();
		this.displayName = in.readString();
	}
	
	/**
	 * An empty or missing display name falls back to the entity name. Excluded from JSON.
	 */
	@JsonIgnore
	public String getDisplay()
	{
		return Utilities.isEmpty(this.displayName) ? this.entity : this.displayName;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.entity);
		dest.writeString(this.displayName);
	}
}
