/*
 * Carries a long value as a Long. Jackson chooses this class by the type name "Long". The
 * superclass reads and writes all of the parcel state, and CREATOR keeps the concrete type across
 * parcels.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * A long value, such as a duration in minutes.
 */
@JsonTypeName("Long")
public class AttributeValueLongParcelable extends AbstractAttributeValueParcelable<Long> {

    public AttributeValueLongParcelable() {
        super("Long");
    }

    protected AttributeValueLongParcelable(Parcel in) {
        super(in);
    }

    /**
     * Makes an unparcelled value come back as the Long subclass.
     */
    public static final Creator<AttributeValueLongParcelable> CREATOR = new Creator<AttributeValueLongParcelable>() {
        @Override
        public AttributeValueLongParcelable createFromParcel(Parcel source) {
            return new AttributeValueLongParcelable(source);
        }

        @Override
        public AttributeValueLongParcelable[] newArray(int size) {
            return new AttributeValueLongParcelable[size];
        }
    };
}
