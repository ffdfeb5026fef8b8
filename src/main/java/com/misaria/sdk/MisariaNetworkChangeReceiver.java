/*
 * Switches the assistant between offline messaging and resynchronisation when a connectivity
 * broadcast arrives. It acts only below Lollipop and only for the CONNECTIVITY_CHANGE action; on
 * newer versions onReceive does nothing. The same two branches appear in
 * NetworkSchedulerService.onConnectivityChanged.
 */
package com.misaria.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.misaria.sdk.internal.commons.NetworkUtil;

import unnamed.SdkUtils;

/**
 * A broadcast receiver to monitor network state changes
 */
public final class MisariaNetworkChangeReceiver extends BroadcastReceiver {
    public static final String TAG = MisariaNetworkChangeReceiver.class
            .getSimpleName();

    public MisariaNetworkChangeReceiver() {
        super();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        int status = NetworkUtil.getConnectivityStatus(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                // A status of 0 is read as no connection, which starts the network messages. Any
                // other status means connectivity is back, so assistant data is synced before the
                // assistant is hidden.
                if (status == 0) {
                    MisariaAssistant.startNetworkMessages();
                }
                else {
                    MisariaAssistant.syncAssistantData();
                    SdkUtils.log('d', TAG, "Network connectivity is back");
                    MisariaAssistant.hideAssistant();
                }
            }
        }
    }
}
