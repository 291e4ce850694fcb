/*
 * Carries a date or date-time value as a java.sql.Timestamp. Jackson selects this class by
 * "TimeStamp", and the superclass handles parcel reading and writing.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.sql.Timestamp;

/**
 * A date or date-time value.
 */
@JsonTypeName("TimeStamp")
public class AttributeValueTimeStampParcelable extends AbstractAttributeValueParcelable<Timestamp> {

    public AttributeValueTimeStampParcelable() {
        super("TimeStamp");
    }

    /**
     * Calls this() first so the type name is set before the value is stored. A null argument is
     * stored as it is.
     */
    public AttributeValueTimeStampParcelable(Timestamp value) {
        this();
        this.value = value;
    }

    protected AttributeValueTimeStampParcelable(Parcel in) {
        super(in);
    }

    /**
     * Makes an unparcelled value come back as this subclass.
     */
    public static final Creator<AttributeValueTimeStampParcelable> CREATOR = new Creator<AttributeValueTimeStampParcelable>() {
        @Override
        public AttributeValueTimeStampParcelable createFromParcel(Parcel source) {
            return new AttributeValueTimeStampParcelable(source);
        }

        @Override
        public AttributeValueTimeStampParcelable[] newArray(int size) {
            return new AttributeValueTimeStampParcelable[size];
        }
    };
}
