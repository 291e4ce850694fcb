/*
 * Holds app-wide settings (entity lists, searches, version info, flags and a few strings) and
 * moves them through Android parcels. The parcel constructor must read in exactly the order that
 * writeToParcel writes: three lists, then the version-info map wrapped in
 * MapStringObjectParcelable, four flag bytes, two strings, the default cockpit search, the search
 * list again, one more flag and the title.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapStringObjectParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppSettingsParcelable implements Parcelable
{
	public List<String> mainMenuEntities;
	public ArrayList<String> luceneEntities;
	public ArrayList<SearchParcelable> circumSearches;
	public Map<String, Object> versionInfo;

	
	public boolean avoidAutoLogin;
	public boolean passcodeEnabled;
	public boolean documentDownloadEnabled;
	public boolean showInfoboardDesktop;
	
	public String dateFormat;
	public String serviceRequestRecipient;
	public SearchParcelable defaultCockpitSearch;
	
	public boolean showCtiCalls;
	public String myCrmTitle;
		
	public static final Creator<AppSettingsParcelable> CREATOR = new Creator<AppSettingsParcelable>()
	{

		@Override
		public AppSettingsParcelable createFromParcel(Parcel source)
		{
			return new AppSettingsParcelable(source);
		}

		@Override
		public AppSettingsParcelable[] newArray(int size)
		{
			return new AppSettingsParcelable[size];
		}
	};
	
	public AppSettingsParcelable()
	{
		super();
	}
	
	protected AppSettingsParcelable(Parcel in)
	{	
		this.mainMenuEntities = new ArrayList<String>();
		// Each list is filled into a fresh ArrayList, so mainMenuEntities, declared only as List,
		// is an ArrayList after unparceling.
		in.readList(this.mainMenuEntities, AppSettingsParcelable.class.getClassLoader());
		
		this.luceneEntities = new ArrayList<String>();
		in.readList(this.luceneEntities, AppSettingsParcelable.class.getClassLoader());
		
		this.circumSearches = new ArrayList<SearchParcelable>();
		in.readList(this.circumSearches, AppSettingsParcelable.class.getClassLoader());
		
		// The map travels wrapped in MapStringObjectParcelable and is unwrapped with getDataMap.
		// The cast relies on the writer having put that wrapper here, and the read result must be
		// non-null before getDataMap is called.
		this.versionInfo = ((MapStringObjectParcelable)in.readParcelable(AppSettingsParcelable.class.getClassLoader())).getDataMap();
		
		// Flags are single bytes: only 1 reads as true, and any other byte reads as false.
		this.avoidAutoLogin = in.readByte() == 1;
		this.passcodeEnabled = in.readByte() == 1;
		this.documentDownloadEnabled = in.readByte() == 1;
		this.showInfoboardDesktop = in.readByte() == 1;
		this.dateFormat = in.readString();
		this.serviceRequestRecipient = in.readString();
		this.defaultCockpitSearch = in.readParcelable(AppSettingsParcelable.class.getClassLoader());
		
		// writeToParcel puts circumSearches into the stream a second time, so this read consumes
		// that copy to keep the remaining fields aligned. The list read here replaces the one read
		// earlier.
		this.circumSearches = new ArrayList<SearchParcelable>();
		in.readList(this.circumSearches, AppSettingsParcelable.class.getClassLoader());
		
		this.showCtiCalls = in.readByte() == 1;
		this.myCrmTitle = in.readString();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeList(this.mainMenuEntities);
		dest.writeList(this.luceneEntities);
		dest.writeList(this.circumSearches);
		dest.writeParcelable(new MapStringObjectParcelable(this.versionInfo), flags);
		dest.writeByte((byte)(this.avoidAutoLogin ? 1 : 0));
		dest.writeByte((byte)(this.passcodeEnabled ? 1 : 0));
		dest.writeByte((byte)(this.documentDownloadEnabled ? 1 : 0));
		dest.writeByte((byte)(this.showInfoboardDesktop ? 1 : 0));
		dest.writeString(this.dateFormat);
		dest.writeString(this.serviceRequestRecipient);
		dest.writeParcelable(this.defaultCockpitSearch, flags);
		dest.writeList(this.circumSearches);
		dest.writeByte((byte)(this.showCtiCalls ? 1 : 0));
		dest.writeString(this.myCrmTitle);
	}
	
}
