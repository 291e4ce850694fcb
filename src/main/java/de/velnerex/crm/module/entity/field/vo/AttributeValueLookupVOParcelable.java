package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonTypeName;

import de.velnerex.crm.util.Utilities;

/**
 * A lookup value: the pk, key and description of the chosen entry.
 */
@JsonTypeName("LookupVO")
public class AttributeValueLookupVOParcelable extends AbstractAttributeValueParcelable<LookupVOParcelable> {

    public AttributeValueLookupVOParcelable() {
        super("LookupVO");
    }

    protected AttributeValueLookupVOParcelable(Parcel in) {
        super(in);
    }

    /** Empty when no entry is chosen: no value, or neither pk nor key. */
    @Override
    public boolean isEmpty() {
        return value == null || (Utilities.isEmpty(value.pk) && Utilities.isEmpty(value.key));
    }

    public static final Creator<AttributeValueLookupVOParcelable> CREATOR = new Creator<AttributeValueLookupVOParcelable>() {
        @Override
        public AttributeValueLookupVOParcelable createFromParcel(Parcel source) {
            return new AttributeValueLookupVOParcelable(source);
        }

        @Override
        public AttributeValueLookupVOParcelable[] newArray(int size) {
            return new AttributeValueLookupVOParcelable[size];
        }
    };
}
