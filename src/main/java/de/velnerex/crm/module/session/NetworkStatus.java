package de.velnerex.crm.module.session;

import android.net.NetworkInfo;

/**
 * Event sent to observers when the connectivity changes.
 */
public class NetworkStatus {

    private NetworkInfo mNetworkInfo;

    public NetworkStatus(final NetworkInfo networkInfo) {
        this.mNetworkInfo = networkInfo;
    }

    /**
     * @return the active network, or null when there is no network
     */
    public NetworkInfo getNetworkInfo() {
        return mNetworkInfo;
    }
}
