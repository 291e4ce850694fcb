package de.velnerex.crm.module.view;

import android.os.Parcelable;

/**
 * A row that a selectable list can show: a label, an optional appendix, the entity whose icon is
 * drawn, and whether the row is usable while offline.
 */
public interface DependentContextListViewItem extends Parcelable {

    String getDisplay();

    String getDisplayAppendix();

    String getEntityName();

    boolean isAvailableOffline();
}
