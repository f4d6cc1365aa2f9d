/*
 * A broadcast receiver that logs each incoming intent's action and extras to a file. For the
 * install-referrer action, it stores the processed referrer string in PersistentStorage.
 */
package com.ixridor.adformtrackingsdk.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixridor.adformtrackingsdk.persistence.PersistentStorage;
import com.ixridor.adformtrackingsdk.utils.Utils;

public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Utils.writeToFile(intent.getAction(), context, Utils.serializeBundle(intent.getExtras()));
        }

        if (null != intent && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            //intent.getStringExtra("referrer") gets your referrer string.
            if (intent.getExtras() != null) {
                String rawReferrer = intent.getStringExtra("referrer");
                // The stored value is what Utils.splitTpid returns, not the raw extra.
                String referrer = Utils.splitTpid(rawReferrer);
                // initialize is required before getInstance, which would throw otherwise; it does
                // nothing if storage is already initialized.
                PersistentStorage.initialize(context);
                PersistentStorage.getInstance().setReferrer(referrer );
            }
        }
    }
}
