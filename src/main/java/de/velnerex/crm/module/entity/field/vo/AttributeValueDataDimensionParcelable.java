package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonTypeName;

import de.velnerex.crm.util.CompareAttributes;
import de.velnerex.crm.util.Utilities;

/**
 * An image value. A cached image has an empty value and the checksum of its cached file; a new
 * image carries its Base64 data as value and an empty checksum.
 */
@JsonTypeName("DataDimension")
public class AttributeValueDataDimensionParcelable extends AbstractAttributeValueParcelable<String> {

    /** The checksum of the image data. */
    public String checksum;

    /** The size of the image data in bytes. */
    public long byteSize;

    public AttributeValueDataDimensionParcelable() {
        super("DataDimension");
    }

    protected AttributeValueDataDimensionParcelable(Parcel in) {
        super(in);
        checksum = in.readString();
        byteSize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(checksum);
        out.writeLong(byteSize);
    }

    /** Empty when there is neither image data nor a checksum. */
    @Override
    public boolean isEmpty() {
        return Utilities.isEmpty(value) && Utilities.isEmpty(checksum);
    }

    /** A cached image is told apart by its checksum. */
    @Override
    public boolean equals(Object other) {
        return super.equals(other) && CompareAttributes.areEqual(checksum, ((AttributeValueDataDimensionParcelable) other).checksum);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + (checksum != null ? checksum.hashCode() : 0);
    }

    public static final Creator<AttributeValueDataDimensionParcelable> CREATOR = new Creator<AttributeValueDataDimensionParcelable>() {
        @Override
        public AttributeValueDataDimensionParcelable createFromParcel(Parcel source) {
            return new AttributeValueDataDimensionParcelable(source);
        }

        @Override
        public AttributeValueDataDimensionParcelable[] newArray(int size) {
            return new AttributeValueDataDimensionParcelable[size];
        }
    };
}
