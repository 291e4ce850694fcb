package de.velnerex.crm.core.cache;

import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Per-attribute flags of a mask, kept for the table model the mask was built for. A flag that was
 * never put reads as false.
 */
public enum PropertyType {
    READONLY, REQUIRED;

    private final Map<WorkSpaceTableModelParcelable, Map<String, Boolean>> mFlags = new WeakHashMap<>();

    public synchronized void put(WorkSpaceTableModelParcelable tableModel, String attributeId, boolean value) {
        Map<String, Boolean> flags = mFlags.get(tableModel);
        if (flags == null) {
            flags = new HashMap<>();
            mFlags.put(tableModel, flags);
        }
        flags.put(attributeId, value);
    }

    public synchronized boolean get(WorkSpaceTableModelParcelable tableModel, String attributeId) {
        Map<String, Boolean> flags = mFlags.get(tableModel);
        return flags != null && Boolean.TRUE.equals(flags.get(attributeId));
    }
}
