package de.velnerex.crm.core.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;

import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.session.NetworkStatus;

/**
 * Activity that listens to connectivity changes while it is resumed and posts each as a {@link NetworkStatus}
 * through the {@link DefaultObservable}.
 */
public abstract class ConnectionChangeReceiverActivity extends AppCompatActivity {

    private final BroadcastReceiver mConnectionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DefaultObservable.getInstance().handleNetworkStatus(new NetworkStatus(getNetworkInfo()));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mConnectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mConnectionChangeReceiver);
        super.onPause();
    }

    /**
     * @return the connected active network, or null when there is none
     */
    public NetworkInfo getNetworkInfo() {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() ? networkInfo : null;
    }

    public boolean isConnected() {
        return getNetworkInfo() != null;
    }
}
