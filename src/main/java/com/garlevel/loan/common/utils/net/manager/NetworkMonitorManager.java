package com.garlevel.loan.common.utils.net.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.garlevel.loan.common.utils.net.APN;
import com.garlevel.loan.common.utils.net.NetWorkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Watches connectivity broadcasts and tells the registered listeners when the network type
 * changes. Listeners are held weakly, since nothing ever unregisters them.
 */
public class NetworkMonitorManager {

    public interface ConnectivityChangeListener {

        /**
         * A connection came up after there was none.
         */
        void onConnected(APN type);

        /**
         * The connection went away; lastNetType is the type it had.
         */
        void onDisconnected(APN lastNetType);

        /**
         * Called on every change of the network type, after onConnected/onDisconnected.
         */
        void onConnectivityChanged(APN last, APN curr);
    }

    private static final NetworkMonitorManager INSTANCE = new NetworkMonitorManager();

    private final Set<ConnectivityChangeListener> listeners =
            Collections.newSetFromMap(new WeakHashMap<ConnectivityChangeListener, Boolean>());
    private Context context;
    private APN currentApn = APN.NONE;

    private NetworkMonitorManager() {
    }

    public static NetworkMonitorManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts watching. Only the first call registers the receiver.
     */
    public synchronized void init(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        currentApn = NetWorkUtil.getAPN(this.context);
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onNetworkChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The application context given to init, or null before init.
     */
    public Context getContext() {
        return context;
    }

    public synchronized void register(ConnectivityChangeListener listener) {
        listeners.add(listener);
    }

    private void onNetworkChanged() {
        APN last;
        APN curr;
        List<ConnectivityChangeListener> targets;
        synchronized (this) {
            last = currentApn;
            curr = NetWorkUtil.getAPN(context);
            if (last == curr) {
                return;
            }
            currentApn = curr;
            targets = new ArrayList<>(listeners);
        }
        for (ConnectivityChangeListener listener : targets) {
            if (curr == APN.NONE) {
                listener.onDisconnected(last);
            } else if (last == APN.NONE) {
                listener.onConnected(curr);
            }
            listener.onConnectivityChanged(last, curr);
        }
    }
}
