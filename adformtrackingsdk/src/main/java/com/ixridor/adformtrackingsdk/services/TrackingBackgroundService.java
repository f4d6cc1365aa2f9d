/*
 * A deprecated Android service that wraps a SendService built in onCreate with a null bridge, so
 * starting it has nothing to queue or send. Each start command also turns on WebView cookie
 * syncing and cookie acceptance.
 */
package com.ixridor.adformtrackingsdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ixridor.adformtrackingsdk.utils.Utils;

@Deprecated
public class TrackingBackgroundService extends Service {

    private SendService sendService;
    private CookieSyncManager cookieSyncManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.e("TrackingBackgroundService:onStartCommand");
        // start is called on every start command, not only the first one.
        sendService.start();

        // Cookie setup
        cookieSyncManager = CookieSyncManager.createInstance(getApplicationContext());
        cookieSyncManager.startSync();
        CookieManager.getInstance().setAcceptCookie(true);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        Utils.e("TrackingBackgroundService:onCreate");
        super.onCreate();
        // SendService allows a null bridge: it then has no queue to send from.
        sendService = new SendService(getApplicationContext(), null);
    }

    @Override
    public void onDestroy() {
        Utils.e("TrackingBackgroundService:onDestroy");
        super.onDestroy();
        sendService.stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; this works only as a started service.
        return null;
    }
}
