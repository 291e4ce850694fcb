/*
 * Holds a mask as a list of tabs and parcels it as a single list. getAttributeNames walks tabs,
 * groups, columns and fields to collect each field's attribute name.
 */
package de.velnerex.crm.module.session.parcelable.mask;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

public class AppMaskParcelable implements Parcelable
{
	public ArrayList<AppMaskTabParcelable> tabs;
	
	
	public static final Creator<AppMaskParcelable> CREATOR = new Creator<AppMaskParcelable>()
	{

		@Override
		public AppMaskParcelable createFromParcel(Parcel source)
		{
			return new AppMaskParcelable(source);
		}

		@Override
		public AppMaskParcelable[] newArray(int size)
		{
			return new AppMaskParcelable[size];
		}
	};
	
	public AppMaskParcelable()
	{
		super();
	}
	
	private AppMaskParcelable(Parcel in)
	{
		this.tabs = new ArrayList<AppMaskTabParcelable>();
		// Elements are rebuilt through this class's loader, and after unparceling tabs is always a
		// new ArrayList.
		in.readList(this.tabs, AppMaskParcelable.class.getClassLoader());
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeList(this.tabs);
	}
	
	@JsonIgnore
	public List<String> getAttributeNames()
	{
		// Names come out in nesting order (tab by tab, group by group, column by column) and
		// duplicates are kept. tabs and every nested groups, columns and fields list must be
		// non-null, or the loop throws.
		List<String> attributeNames = new ArrayList<String>();
		for (AppMaskTabParcelable tab : tabs)
		{
			for (AppMaskGroupParcelable group : tab.groups)
			{
				for (AppMaskColumnParcelable column : group.columns)
				{
					for (AppMaskFieldParcelable field : column.fields)
					{
						attributeNames.add(field.attributeName);
					}
				}
			}	
		}
		return attributeNames;
	}
	
}
