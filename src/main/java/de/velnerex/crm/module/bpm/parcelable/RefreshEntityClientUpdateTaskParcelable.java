package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcel;

/**
 * Tells the app that records changed on the server; the app takes no action on it.
 */
public class RefreshEntityClientUpdateTaskParcelable extends AbstractClientUpdateTaskParcelable {

    public RefreshEntityClientUpdateTaskParcelable() {
        // Default Constructor
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Creator<RefreshEntityClientUpdateTaskParcelable> CREATOR = new Creator<RefreshEntityClientUpdateTaskParcelable>() {
        @Override
        public RefreshEntityClientUpdateTaskParcelable createFromParcel(Parcel source) {
            return new RefreshEntityClientUpdateTaskParcelable();
        }

        @Override
        public RefreshEntityClientUpdateTaskParcelable[] newArray(int size) {
            return new RefreshEntityClientUpdateTaskParcelable[size];
        }
    };
}
