/*
 * A chosen lookup entry. It can be built from JSON through public fields, in code from pk, key and
 * description, or from a parcel in the order pk, key, description, symbol. equals and hashCode use
 * only pk and key, so entries that differ only in description or symbol count as the same choice.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.CompareAttributes;

/**
 * An entry chosen in a lookup: its pk, key, description and optional symbol.
 */
public class LookupVOParcelable implements Parcelable {

    public String pk;
    public String key;
    public String description;
    public LookupSymbolParcelable symbol;

    public LookupVOParcelable() {
        // Default Constructor
    }

    /**
     * Leaves symbol null.
     */
    public LookupVOParcelable(String pk, String key, String description) {
        this.pk = pk;
        this.key = key;
        this.description = description;
    }

    protected LookupVOParcelable(Parcel in) {
        pk = in.readString();
        key = in.readString();
        description = in.readString();
        symbol = in.readParcelable(LookupVOParcelable.class.getClassLoader());
    }

    /** Entries with the same pk and key are the same choice. */
    @Override
    public boolean equals(Object other) {
        // Uses instanceof, so an instance of a subclass can equal a plain LookupVOParcelable with
        // the same pk and key.
        return other instanceof LookupVOParcelable && CompareAttributes.areEqual(pk, ((LookupVOParcelable) other).pk)
                && CompareAttributes.areEqual(key, ((LookupVOParcelable) other).key);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, with 0 for null, so equal entries
        // always hash alike. For example, pk null and key "A" give 0 * 31 + 65 = 65.
        return (pk != null ? pk.hashCode() : 0) * 31 + (key != null ? key.hashCode() : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(pk);
        out.writeString(key);
        out.writeString(description);
        // symbol is written last, as the Parcel constructor reads it. It may be null.
        out.writeParcelable(symbol, flags);
    }

    public static final Creator<LookupVOParcelable> CREATOR = new Creator<LookupVOParcelable>() {
        @Override
        public LookupVOParcelable createFromParcel(Parcel source) {
            return new LookupVOParcelable(source);
        }

        @Override
        public LookupVOParcelable[] newArray(int size) {
            return new LookupVOParcelable[size];
        }
    };
}
