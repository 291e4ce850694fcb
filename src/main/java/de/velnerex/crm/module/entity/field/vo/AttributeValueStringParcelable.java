/*
 * Carries a text value as a String. Jackson picks this class by the type name "String". The
 * superclass handles the parcel data, and CREATOR rebuilds this exact class.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * A text value.
 */
@JsonTypeName("String")
public class AttributeValueStringParcelable extends AbstractAttributeValueParcelable<String> {

    public AttributeValueStringParcelable() {
        super("String");
    }

    protected AttributeValueStringParcelable(Parcel in) {
        super(in);
    }

    /**
     * Makes a parcelled text value come back as this subclass.
     */
    public static final Creator<AttributeValueStringParcelable> CREATOR = new Creator<AttributeValueStringParcelable>() {
        @Override
        public AttributeValueStringParcelable createFromParcel(Parcel source) {
            return new AttributeValueStringParcelable(source);
        }

        @Override
        public AttributeValueStringParcelable[] newArray(int size) {
            return new AttributeValueStringParcelable[size];
        }
    };
}
