/*
 * Represents one selectable row in a lookup list: a display label, a disabled flag and the lookup
 * value that is written into the field when the row is chosen. Rows are built from key range
 * entries or left empty for callers to fill, and they cross Android component boundaries as a
 * Parcelable.
 */
package de.velnerex.crm.module.lookup.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.KeytabSetParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupVOParcelable;
import de.velnerex.crm.module.view.DependentContextListViewItem;
import de.velnerex.crm.util.Utilities;

public class LookupSelectItemParcelable implements Parcelable, DependentContextListViewItem {

    // Daten
    public String id;
    public String label;
    public String picklistValue;
    public boolean disabled;
    public AttributeValueLookupVOParcelable lookupValue;

    /**
     * The label joins key and description; key "A1" and description "Alpha" give "A1 - Alpha".
     * Inactive entries become disabled rows, and id stays null.
     */
    public LookupSelectItemParcelable(KeytabSetParcelable keytabSet){
        lookupValue = new AttributeValueLookupVOParcelable();
        lookupValue.value = new LookupVOParcelable(keytabSet.pk, keytabSet.key, keytabSet.description);
        lookupValue.writable = true;
        lookupValue.value.symbol = keytabSet.symbol;
        label = keytabSet.key + " - " + keytabSet.description;
        disabled = !keytabSet.active;
        picklistValue = null;
    }

    public LookupSelectItemParcelable() {}

    /**
     * Fields must be read in exactly the order writeToParcel writes them: id, label,
     * picklistValue, the disabled byte, then lookupValue.
     */
    private LookupSelectItemParcelable(Parcel source) {
        this.id = source.readString();
        this.label = source.readString();
        this.picklistValue = source.readString();
        this.disabled = source.readByte() == 1;
        AttributeValueLookupVOParcelable readLookupParcelable = source.readParcelable(LookupSelectItemParcelable.class.getClassLoader());
        AttributeValueLookupVOParcelable lookupVoParcelable = new AttributeValueLookupVOParcelable();
        lookupVoParcelable.value = new LookupVOParcelable();
        // A null parceled lookup value is replaced by an empty one that holds an empty
        // LookupVOParcelable, so unparceled rows never carry a null lookupValue.
        this.lookupValue = readLookupParcelable == null ? lookupVoParcelable : readLookupParcelable;
    }

    public static final Creator<LookupSelectItemParcelable> CREATOR
            = new Creator<LookupSelectItemParcelable>() {
        public LookupSelectItemParcelable createFromParcel(Parcel in) {
            return new LookupSelectItemParcelable(in);
        }

        public LookupSelectItemParcelable[] newArray(int size) {
            return new LookupSelectItemParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.label);
        dest.writeString(this.picklistValue);
        dest.writeByte((byte) (this.disabled ? 1 : 0));
        dest.writeParcelable(this.lookupValue, flags);
    }

    @Override
    public String getDisplay() {
        // An empty label gives ""; a disabled label is wrapped in <i> tags before the HTML is
        // converted to text.
        return Utilities.isEmpty(this.label) ? "" : Utilities.html2Text(this.disabled ? "<i>" + this.label + "</i>" : this.label);
    }

    @Override
    public String getDisplayAppendix() {
        return null;
    }

    @Override
    public String getEntityName() {
        // Disabled rows report an empty entity name and enabled rows report "search".
        return this.disabled ? "" : "search";
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }
}
