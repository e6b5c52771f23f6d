/*
 * Reports network connectivity to one listener: each broadcast checks every network that
 * ConnectivityManager lists and calls netConnect once, with true if any is CONNECTED and false
 * otherwise.
 */
package com.welnoto.swipe.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    private NetConnectListener netConnectListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取连接对象管理器
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // 获取网络信息状态
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            // Stops at the first CONNECTED entry; for example, Wi-Fi disconnected and mobile
            // connected gives true on the second entry.
            for (int i = 0; i < info.length; i++) {
                // 判断当前网络状态是否为连接状态
                NetworkInfo.State state = info[i].getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    // setNetConnectListener must have been called before the first broadcast
                    // arrives, because the listener is called without a null check.
                    netConnectListener.netConnect(true);
                    return;
                }
            }
        }
        // Reached when the manager is null, the array is empty or no network is connected.
        netConnectListener.netConnect(false);
    }


    /**
     * A later call replaces the listener, since only one is held.
     */
    public void setNetConnectListener(NetConnectListener netConnectListener) {
        this.netConnectListener = netConnectListener;
    }


    public interface NetConnectListener {
        void netConnect(boolean isConnection);
    }
}
