package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import de.velnerex.crm.module.entity.parcelable.StatusParcelable;
import de.velnerex.crm.util.CompareAttributes;

/**
 * The value of one attribute of a record. The JSON property "_type" names the value class, so a
 * map of values is read back with the right class for each value. Every subclass sets "_type" in
 * its constructor and has its own CREATOR.
 *
 * @param <V> the type of the value
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "_type", visible = true)
@JsonSubTypes({@JsonSubTypes.Type(AttributeValueStringParcelable.class),
        @JsonSubTypes.Type(AttributeValueIntegerParcelable.class),
        @JsonSubTypes.Type(AttributeValueLongParcelable.class),
        @JsonSubTypes.Type(AttributeValueDoubleParcelable.class),
        @JsonSubTypes.Type(AttributeValueBooleanParcelable.class),
        @JsonSubTypes.Type(AttributeValueTimeStampParcelable.class),
        @JsonSubTypes.Type(AttributeValueLookupVOParcelable.class),
        @JsonSubTypes.Type(AttributeValueDataDimensionParcelable.class)})
public abstract class AbstractAttributeValueParcelable<V> implements Parcelable, Cloneable {

    /** The type name, set by each subclass. */
    public String _type;

    /** The value. */
    public V value;

    public boolean writable;

    public boolean readable;

    /** The status. */
    public StatusParcelable status;

    protected AbstractAttributeValueParcelable(String type) {
        _type = type;
    }

    protected AbstractAttributeValueParcelable(Parcel in) {
        _type = in.readString();
        value = (V) in.readValue(AbstractAttributeValueParcelable.class.getClassLoader());
        writable = in.readByte() == 1;
        readable = in.readByte() == 1;
        status = in.readParcelable(AbstractAttributeValueParcelable.class.getClassLoader());
    }

    /**
     * Field order here must match the Parcel constructor. The value is written with writeValue,
     * which keeps its class (String, Integer, Long, Double, Boolean, Timestamp or a parcelable).
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_type);
        out.writeValue(value);
        out.writeByte((byte) (writable ? 1 : 0));
        out.writeByte((byte) (readable ? 1 : 0));
        out.writeParcelable(status, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Empty when there is no value or its text is empty. */
    @JsonIgnore
    public boolean isEmpty() {
        return value == null || value.toString().isEmpty();
    }

    /**
     * Values of the same class with equal values are equal, whatever their flags and status, so a
     * field can tell whether its value changed.
     */
    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass()
                && CompareAttributes.areEqual(value, ((AbstractAttributeValueParcelable) other).value);
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    /** A shallow copy: the value and the status are shared. */
    @Override
    public AbstractAttributeValueParcelable<V> clone() {
        try {
            return (AbstractAttributeValueParcelable<V>) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
