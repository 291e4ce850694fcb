/*
 * Describes one entity (id, display name, shortcuts, edit and create permissions and three mask
 * strings) and moves it through Android parcels. The mask strings travel as byte arrays rather
 * than parcel strings. Reader and writer must keep the same order: five strings, two flag bytes,
 * then three arrays.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.velnerex.crm.util.Utilities;

public class EntityMetaDataParcelable implements Parcelable
{
	@JsonIgnore
	public String _type; // Type-Information

	public String id;
	public String displayName;
	public String shortCut;
	public String searchShortCut;
	public boolean editable;
	public boolean creatable;
	public String mask;
	public String maskIcon;
	public String quickMask;
	
	public static final Creator<EntityMetaDataParcelable> CREATOR = new Creator<EntityMetaDataParcelable>()
	{
		@Override
		public EntityMetaDataParcelable createFromParcel(Parcel source)
		{
			return new EntityMetaDataParcelable(source);
		}

		@Override
		public EntityMetaDataParcelable[] newArray(int size)
		{
			return new EntityMetaDataParcelable[size];
		}
	};
	
	public EntityMetaDataParcelable()
	{
		super();
	}
	
	protected EntityMetaDataParcelable(Parcel in)
	{
		this._type = in.readString();
		this.id = in.readString();
		this.displayName = in.readString();
		this.shortCut = in.readString();
		this.searchShortCut = in.readString();
		this.editable = in.readByte() == 1;
		this.creatable = in.readByte() == 1;
		// mask and maskIcon go through byte arrays, with null kept as null. Both directions
		// convert with the platform default charset, so both ends must share it for non-ASCII text
		// to match.
		byte[] mask = in.createByteArray();
		this.mask = mask != null ? new String(mask) : null;
		byte[] maskIcon = in.createByteArray();
		this.maskIcon = maskIcon != null ? new String(maskIcon) : null;
		// There is no null check here. It relies on writeToParcel always writing an array for
		// quickMask, using an empty one when Utilities.isEmpty reports the value empty, so such a
		// value arrives as an empty string.
		this.quickMask = new String(in.createByteArray());
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this._type);
		dest.writeString(this.id);
		dest.writeString(this.displayName);
		dest.writeString(this.shortCut);
		dest.writeString(this.searchShortCut);
		dest.writeByte((byte)(this.editable ? 1 : 0));
		dest.writeByte((byte)(this.creatable ? 1 : 0));
		dest.writeByteArray(this.mask != null ? this.mask.getBytes() : null);
		dest.writeByteArray(this.maskIcon != null ? this.maskIcon.getBytes() : null);
		dest.writeByteArray(Utilities.isEmpty(this.quickMask) ? "".getBytes() : this.quickMask.getBytes());
	}
}
