/*
 * Describes one attribute of an entity (labels, input-mask rules, numeric and lookup settings,
 * size limits and many display and edit flags) and carries it through Android parcels. The parcel
 * constructor and writeToParcel must list the fields in the same order and with the same types.
 * entityName is the only field left out of the stream; it is recomputed from id on read.
 * isReadOnly combines several flags into one edit check, and toString gives a short id-and-name
 * label.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class AttributeMetaDataParcelable implements Parcelable
{
	public String _type;
	public String id;
	/**
	 * Ignored by Jackson and not written to the parcel. The parcel constructor derives it from id.
	 */
	@JsonIgnore
	public String entityName;
	public String displayName;
	public String inputMask;
	public String inputMaskError;
	public String inputMaskExample;
	public int maxLength;
	
	/**
	 * Instances made with the no-arg constructor keep this value until it is assigned. The parcel
	 * constructor replaces it with the parceled value.
	 */
	public int horizontalAlignment = 10;
	
	public boolean readable;
	public boolean readOnly;
	public boolean readOnlyApp;
	public boolean required;
	public boolean useUpperCase;
	public boolean writeOnce;
	public boolean calculated;
	public boolean confidential;
	public boolean unique;
	public boolean uniqueWarning;
	public boolean doubletCheckField;
	public boolean timeFieldVisible;
	public int displayDigits;
	public int editDigits;
	public String unit;
	
	public boolean useGrouping;
	public String minimum;
	public String maximum;
	public boolean visible;
	public String lookupEntity;
	public String lookupRelation;
	public String keyRange;
	public boolean picklist;
	public boolean emptyKeyAllowed;
	public boolean numericLookup;
	public boolean keyFieldVisible;
	public boolean keyFieldInListVisible;
	public boolean descriptionFieldVisible;
	public boolean descriptionFieldInListVisible;
	public boolean largeKeyField;
	public boolean integerInputOnly;
	public boolean displayLookupSymbol;
	public boolean displayLookupSymbolInList;
	public int maxFileSize; 
	
	public int maxWidth;
	public int maxHeight;
	
	/**
	 * fieldHeight and fieldMaskType are skipped by Jackson but still parceled, so they survive a
	 * parcel round trip even though JSON mapping does not carry them.
	 */
	@JsonIgnore
	public int fieldHeight;
	
	@JsonIgnore
	public String fieldMaskType;
	
	public static final Creator<AttributeMetaDataParcelable> CREATOR = new Creator<AttributeMetaDataParcelable>()
	{
		@Override
		public AttributeMetaDataParcelable createFromParcel(Parcel source)
		{
			return new AttributeMetaDataParcelable(source);
		}

		@Override
		public AttributeMetaDataParcelable[] newArray(int size)
		{
			return new AttributeMetaDataParcelable[size];
		}
	};

	public AttributeMetaDataParcelable()
	{
		super();
	}

	protected AttributeMetaDataParcelable(Parcel in)
	{
		this._type = in.readString();
		this.id = in.readString();
		// the entity name is the part of the id after the first dot
		this.entityName = id.substring(id.indexOf(".")+1);
		this.displayName = in.readString();
		this.inputMask = in.readString();
		this.inputMaskError = in.readString(); 
		this.inputMaskExample = in.readString();
		this.maxLength = in.readInt();
		this.horizontalAlignment = in.readInt();
		
		// Flags are single bytes and only 1 reads as true. Their order here must match
		// writeToParcel byte for byte.
		this.readable  = in.readByte() == 1;
		this.readOnly = in.readByte() == 1;
		this.readOnlyApp = in.readByte() == 1;
		this.required = in.readByte() == 1;
		this.useUpperCase = in.readByte() == 1;
		this.writeOnce = in.readByte() == 1;
		this.calculated = in.readByte() == 1;
		this.confidential = in.readByte() == 1;
		this.unique = in.readByte() == 1;
		this.uniqueWarning = in.readByte() == 1;
		this.doubletCheckField = in.readByte() == 1;
		this.timeFieldVisible = in.readByte() == 1;
		this.displayDigits = in.readInt();
		this.editDigits = in.readInt();
		this.unit= in.readString();
		
		this.useGrouping = in.readByte() == 1;
		this.minimum = in.readString();
		this.maximum= in.readString();
		this.visible = in.readByte() == 1;
		this.lookupEntity = in.readString();
		this.lookupRelation = in.readString();
		this.keyRange = in.readString();
		this.picklist = in.readByte() == 1;
		this.emptyKeyAllowed = in.readByte() == 1;
		this.numericLookup = in.readByte() == 1;
		this.keyFieldVisible = in.readByte() == 1;
		this.keyFieldInListVisible = in.readByte() == 1;
		this.descriptionFieldVisible = in.readByte() == 1;
		this.descriptionFieldInListVisible = in.readByte() == 1;
		this.largeKeyField = in.readByte() == 1;
		this.integerInputOnly = in.readByte() == 1;
		this.displayLookupSymbol = in.readByte() == 1;
		this.displayLookupSymbolInList = in.readByte() == 1;
		this.maxFileSize = in.readInt();
		
		this.maxWidth = in.readInt();
		this.maxHeight = in.readInt();
		
		// The two JSON-ignored values close the stream, so a new field must be added at the same
		// position in both the reader and the writer.
		this.fieldHeight = in.readInt();
		this.fieldMaskType = in.readString();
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
		// entityName is not written after id because the reader rebuilds it. Writing it here
		// without a matching read would shift every later value.
		dest.writeString(this.id);
		dest.writeString(this.displayName);
		dest.writeString(this.inputMask);
		dest.writeString(this.inputMaskError);
		dest.writeString(this.inputMaskExample);
		dest.writeInt(this.maxLength);
		dest.writeInt(this.horizontalAlignment);

		dest.writeByte((byte)(this.readable  ? 1 : 0));
		dest.writeByte((byte)(this.readOnly ? 1 : 0));
		dest.writeByte((byte)(this.readOnlyApp ? 1 : 0));
		dest.writeByte((byte)(this.required ? 1 : 0));
		dest.writeByte((byte)(this.useUpperCase ? 1 : 0));
		dest.writeByte((byte)(this.writeOnce ? 1 : 0));
		dest.writeByte((byte)(this.calculated ? 1 : 0));
		dest.writeByte((byte)(this.confidential ? 1 : 0));
		dest.writeByte((byte)(this.unique ? 1 : 0));
		dest.writeByte((byte)(this.uniqueWarning ? 1 : 0));
		dest.writeByte((byte)(this.doubletCheckField ? 1 : 0));
		dest.writeByte((byte)(this.timeFieldVisible ? 1 : 0));
		dest.writeInt(this.displayDigits);
		dest.writeInt(this.editDigits);
		dest.writeString(this.unit);
		
		dest.writeByte((byte)(this.useGrouping ? 1 : 0));
		dest.writeString(this.minimum);
		dest.writeString(this.maximum);
		dest.writeByte((byte)(this.visible ? 1 : 0));
		dest.writeString(this.lookupEntity);
		dest.writeString(this.lookupRelation);
		dest.writeString(this.keyRange);
		dest.writeByte((byte)(this.picklist ? 1 : 0));
		dest.writeByte((byte)(this.emptyKeyAllowed ? 1 : 0));
		dest.writeByte((byte)(this.numericLookup ? 1 : 0));
		dest.writeByte((byte)(this.keyFieldVisible ? 1 : 0));
		dest.writeByte((byte)(this.keyFieldInListVisible ? 1 : 0));
		dest.writeByte((byte)(this.descriptionFieldVisible ? 1 : 0));
		dest.writeByte((byte)(this.descriptionFieldInListVisible ? 1 : 0));
		dest.writeByte((byte)(this.largeKeyField? 1 : 0));
		dest.writeByte((byte)(this.integerInputOnly? 1 : 0));
		dest.writeByte((byte)(this.displayLookupSymbol? 1 : 0));
		dest.writeByte((byte)(this.displayLookupSymbolInList ? 1 : 0));
		dest.writeInt(this.maxFileSize);
		
		dest.writeInt(this.maxWidth);
		dest.writeInt(this.maxHeight);
		
		dest.writeInt(this.fieldHeight);
		dest.writeString(this.fieldMaskType);
	}
	
	@JsonIgnore
	public boolean isReadOnly(boolean creationMode)
	{
		// Returns true when the attribute cannot be edited: it is unreadable, read-only, read-only
		// in the app, calculated, or write-once outside creation mode. Example: with readable
		// true, writeOnce true and the other flags false, creationMode true gives false and
		// creationMode false gives true.
		return (!this.readable || this.readOnly || this.readOnlyApp || this.calculated || (this.writeOnce && !creationMode));
	}
	
	@Override
	public String toString()
	{
		// Example: id "x" and displayName "Name" give "[x][Name]". A null value prints as "null".
		return ("[" + this.id + "][" + this.displayName + "]");
	}
}
