/*
 * Carries an integer value as an Integer. Jackson selects this class by the type name "Integer".
 * Parcel reading and writing are left wholly to the superclass, and CREATOR rebuilds this concrete
 * type.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * An integer value.
 */
@JsonTypeName("Integer")
public class AttributeValueIntegerParcelable extends AbstractAttributeValueParcelable<Integer> {

    public AttributeValueIntegerParcelable() {
        super("Integer");
    }

    protected AttributeValueIntegerParcelable(Parcel in) {
        super(in);
    }

    /**
     * Makes a parcelled value come back as this subclass, not as its superclass.
     */
    public static final Creator<AttributeValueIntegerParcelable> CREATOR = new Creator<AttributeValueIntegerParcelable>() {
        @Override
        public AttributeValueIntegerParcelable createFromParcel(Parcel source) {
            return new AttributeValueIntegerParcelable(source);
        }

        @Override
        public AttributeValueIntegerParcelable[] newArray(int size) {
            return new AttributeValueIntegerParcelable[size];
        }
    };
}
