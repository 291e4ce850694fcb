package de.velnerex.crm.util;

import java.util.Map;

/**
 * A version "major.minor.patch": the app's own one, or the server's one from the versionInfo map
 * of the app settings (key productVersion).
 */
public class Version {

    /**
     * The version of this app.
     */
    public static final String APP_VERSION = "19.1.0";

    private final String mVersionString;

    /**
     * The version of this app.
     */
    public Version() {
        this(APP_VERSION);
    }

    /**
     * The server's version; a null map or a missing productVersion gives version 0.
     */
    public Version(Map<String, Object> versionInfo) {
        this(versionInfo != null && versionInfo.get("productVersion") != null ? String.valueOf(versionInfo.get("productVersion")) : "0");
    }

    private Version(String versionString) {
        mVersionString = versionString;
    }

    public String getVersionString() {
        return mVersionString;
    }

    /**
     * @return the major part alone, e.g. 19 of "19.1.0".
     */
    public Version getMajorVersion() {
        return new Version(String.valueOf(getNumber(0)));
    }

    /**
     * Compares part by part, numerically.
     */
    public boolean isLargerThan(Version other) {
        int parts = Math.max(mVersionString.split("\\.").length, other.mVersionString.split("\\.").length);
        for (int i = 0; i < parts; i++) {
            if (getNumber(i) != other.getNumber(i)) {
                return getNumber(i) > other.getNumber(i);
            }
        }
        return false;
    }

    /**
     * Debug builds show the credentials form in demo mode too; this is a release build.
     */
    public boolean isDebugVersion() {
        return false;
    }

    /**
     * @return the leading digits of the given part, 0 when it has none or is missing.
     */
    private int getNumber(int index) {
        String[] parts = mVersionString.split("\\.");
        String digits = index < parts.length ? parts[index].trim().replaceAll("^(\\d*).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
