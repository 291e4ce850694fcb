/*
 * Carries a check box or radio button value as a Boolean. Jackson picks this class by the type
 * name "Boolean", and Android parcels rebuild it through CREATOR. This class adds no fields, so
 * the superclass writes all of its parcel state.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * A check box or radio button value.
 */
@JsonTypeName("Boolean")
public class AttributeValueBooleanParcelable extends AbstractAttributeValueParcelable<Boolean> {

    public AttributeValueBooleanParcelable() {
        super("Boolean");
    }

    protected AttributeValueBooleanParcelable(Parcel in) {
        super(in);
    }

    /**
     * A creator of its own, so an unparcelled value comes back as this subclass and not as its
     * superclass.
     */
    public static final Creator<AttributeValueBooleanParcelable> CREATOR = new Creator<AttributeValueBooleanParcelable>() {
        @Override
        public AttributeValueBooleanParcelable createFromParcel(Parcel source) {
            return new AttributeValueBooleanParcelable(source);
        }

        @Override
        public AttributeValueBooleanParcelable[] newArray(int size) {
            return new AttributeValueBooleanParcelable[size];
        }
    };
}
