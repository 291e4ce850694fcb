package de.velnerex.crm.module.entity.localCache;

/**
 * Tells the image field of fieldName to show or hide its loading spinner.
 */
public class ImageStatus {

    public enum ProgressVisibility {
        VISIBLE,
        INVISIBLE
    }

    private final String mFieldName;
    private final ProgressVisibility mProgressVisibility;

    public ImageStatus(String fieldName, ProgressVisibility progressVisibility) {
        mFieldName = fieldName;
        mProgressVisibility = progressVisibility;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public ProgressVisibility getProgressVisibility() {
        return mProgressVisibility;
    }
}
