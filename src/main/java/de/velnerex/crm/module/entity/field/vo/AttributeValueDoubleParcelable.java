/*
 * Carries a decimal value as a Double. Jackson picks this class by the type name "Double", and
 * parcels rebuild it through CREATOR. There is no writeToParcel override here, so the inherited
 * one writes the whole state.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * A decimal value.
 */
@JsonTypeName("Double")
public class AttributeValueDoubleParcelable extends AbstractAttributeValueParcelable<Double> {

    public AttributeValueDoubleParcelable() {
        super("Double");
    }

    protected AttributeValueDoubleParcelable(Parcel in) {
        super(in);
    }

    /**
     * Makes an unparcelled value come back as the Double subclass.
     */
    public static final Creator<AttributeValueDoubleParcelable> CREATOR = new Creator<AttributeValueDoubleParcelable>() {
        @Override
        public AttributeValueDoubleParcelable createFromParcel(Parcel source) {
            return new AttributeValueDoubleParcelable(source);
        }

        @Override
        public AttributeValueDoubleParcelable[] newArray(int size) {
            return new AttributeValueDoubleParcelable[size];
        }
    };
}
