/*
 * Holds one entity record for list display and carries it across Android Parcels: identifiers,
 * entity name, display name, update date, status, flags and a map of attribute values.
 * writeToParcel and the Parcel constructor must list the fields in the same order, with the values
 * map guarded by a presence byte, and CREATOR feeds the Parcel constructor. The copy constructor
 * builds a duplicate whose attribute values are cloned. getDisplay and isAvailableOffline derive
 * list-view text and offline state from the fields.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.parcelable.StatusParcelable;
import de.velnerex.crm.module.view.DependentContextListViewItem;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.MapParcelable;

import java.util.HashMap;
import java.util.Map;

public class AttributeContainerParcelable implements DependentContextListViewItem {

    /** The pk. */
    public String pk;
    public String rightPk;

    /** The entity. */
    public String entity;

    /** The display name. */
    public String displayName;

    public String updateDate;

    /** The values. */
    public Map<String, AbstractAttributeValueParcelable> values = new HashMap<>();

    /** The status. */
    public StatusParcelable status;

    public boolean writable;

    public boolean favorite;

    /**
     * Transient field, not serialized to JSON.
     */
    @JsonIgnore
    public boolean isOfflineAvailable;

    /**
     * Instantiates a new attribute container parcelable.
     */
    public AttributeContainerParcelable() {
        // Default Constructor
    }

    // Parcelable
    // ////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order here is the wire format: the Parcel constructor reads pk, rightPk, entity,
        // displayName, updateDate, status, three flag bytes, then the map, so any change must be
        // made in both places.
        out.writeString(pk);
        out.writeString(rightPk);
        out.writeString(entity);
        out.writeString(displayName);
        out.writeString(updateDate);
        out.writeParcelable(status, flags);
        out.writeByte((byte) (writable ? 1 : 0));
        out.writeByte((byte) (favorite ? 1 : 0));
        out.writeByte((byte) (isOfflineAvailable ? 1 : 0));
        // The presence byte lets the reader tell a null map (0, nothing follows) from a written
        // MapParcelable (1); an empty map is written and comes back empty rather than null.
        out.writeByte((byte) (values != null ? 1 : 0));
        if (values != null) {
            out.writeParcelable(new MapParcelable<>(values), flags);
        }
    }

    protected AttributeContainerParcelable(Parcel in) {
        pk = in.readString();
        rightPk = in.readString();
        entity = in.readString();
        displayName = in.readString();
        updateDate = in.readString();
        status = in.<StatusParcelable> readParcelable(AttributeContainerParcelable.class.getClassLoader());
        // Flags are written as 1 or 0; any byte other than 1 reads as false.
        writable = in.readByte() == 1;
        favorite = in.readByte() == 1;
        isOfflineAvailable = in.readByte() == 1;
        // Reads the MapParcelable only when the presence byte is 1 and unwraps its data map;
        // otherwise values stays null.
        values = in.readByte() == 1 ? ((MapParcelable<AbstractAttributeValueParcelable>) in
                .<MapParcelable> readParcelable(AttributeContainerParcelable.class.getClassLoader())).getDataMap() : null;
    }

    /* (non-Javadoc)
     * @see de.velnerex.crm.module.view.DependentContextListViewItem#getEntityName() */
    @Override
    public String getEntityName() {
        return this.entity;
    }

    /* (non-Javadoc)
     * @see de.velnerex.crm.module.view.DependentContextListViewItem#isAvailableOffline() */
    @Override
    public boolean isAvailableOffline() {
        // Favorites count as available offline even when isOfflineAvailable is false.
        return isOfflineAvailable || favorite;
    }

    public AttributeContainerParcelable(AttributeContainerParcelable other) {
        this.pk = other.pk;
        this.rightPk = other.rightPk;
        this.entity = other.entity;
        // Cleared rather than copied, so the copy's getDisplay falls back to the entity name until
        // displayName is set again.
        this.displayName = null;
        this.updateDate = other.updateDate;
        this.writable = other.writable;
        this.favorite = other.favorite;
        this.isOfflineAvailable = other.isOfflineAvailable;
        // Iterates other.values, so the source's map must not be null; each non-null value is
        // replaced by its clone() result, and null entries stay null.
        for (Map.Entry<String, AbstractAttributeValueParcelable> value : other.values.entrySet()) {
            this.values.put(value.getKey(), value.getValue() != null ? value.getValue().clone() : null);
        }
        // status is shared by reference with the source, unlike the values.
        this.status = other.status;
    }

    @Override
    public String getDisplayAppendix() {
        return "";
    }

    @Override
    @JsonIgnore
    public String getDisplay() {
        // Example: an empty displayName (per Utilities.isEmpty) with entity "Account" gives
        // "Account", while displayName "Smith" gives "Smith".
        return Utilities.isEmpty(this.displayName) ? this.entity : this.displayName;
    }

    public static final Parcelable.Creator<AttributeContainerParcelable> CREATOR = new Parcelable.Creator<AttributeContainerParcelable>() {
        @Override
        public AttributeContainerParcelable createFromParcel(Parcel source) {
            return new AttributeContainerParcelable(source);
        }

        @Override
        public AttributeContainerParcelable[] newArray(int size) {
            return new AttributeContainerParcelable[size];
        }
    };
}
