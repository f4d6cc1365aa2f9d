/*
 * A background service that takes tracking points from app-local broadcasts. It sends each point
 * online through the shared HtmlLoader, or writes it to the offline database queue. onCreate
 * registers the receiver, enables cookies and fetches an advertising id asynchronously; the
 * callback for that id creates the loader. onStartCommand copies the pixel id and any stored
 * referrer into static ServiceConstants fields that the database writer and others read. Teardown
 * is deferred and polls HtmlLoader.loadingHiddenWebView until no hidden load is running.
 */
package com.ixridor.adformtrackingsdk.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ixridor.adformtrackingsdk.IntentConstants;
import com.ixridor.adformtrackingsdk.ServiceConstants;
import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.database.TrackingPointforDB;
import com.ixridor.adformtrackingsdk.utils.GettingAdvertisingInAsyncTask;
import com.ixridor.adformtrackingsdk.utils.NetworkUtils;
import com.ixridor.adformtrackingsdk.utils.Utils;
import com.ixridor.adformtrackingsdk.views.HtmlLoader;

public class TrackingService extends Service {
    private static final String TAG = TrackingService.class.getSimpleName();

    private BroadcastReceiver mBroadcastReceiver;
    private Context mContext;
    /**
     * Static and null until the advertising-id callback runs; the receiver checks it before
     * sending anything online.
     */
    private static HtmlLoader mHtmlLoader;
    private CookieSyncManager mCookieSyncManager;

    /**
     * Read when the advertising callback fires, so the loader gets whatever onStartCommand stored
     * by then, possibly null.
     */
    private static TrackPoint startingCustomTrackPoint;

    @Override
    protected void attachBaseContext(Context base) {
        // Both the base context and mContext are the application context, so nothing here holds
        // the caller's shorter-lived context.
        super.attachBaseContext(base.getApplicationContext());
        mContext = base.getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent throws here; the exception is caught and logged, leaving the static
            // fields as they were.
            ServiceConstants.TrackingPixelId = intent.getStringExtra(IntentConstants.TRACKING_PIXELID_INTENT);
            // A stored referrer overrides TPID only when present; otherwise the earlier value
            // stays.
            String tpid = mContext.getSharedPreferences("referrer", Context.MODE_PRIVATE).getString("referrer", null);
            Utils.d(TAG + "tpid: " + tpid);
            if (tpid != null) {
                ServiceConstants.TPID = tpid;
            }
            startingCustomTrackPoint = intent.getParcelableExtra(IntentConstants.CUSTOM_PARAMETERS);
        } catch (Exception e) {
            Utils.d("service didn't got right parameters");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        boolean isDebuggerConnected = Debug.isDebuggerConnected();

        // When a debugger is attached, setup pauses until it finishes attaching.
        if (isDebuggerConnected)
            Debug.waitForDebugger();
        startservice();
    }

    private void waitForStart() {
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    startservice();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        myThread.start();
    }

    private void startservice() {
        createReceiver();

        // mHtmlLoader stays null until this callback runs; until then points are queued offline.
        GettingAdvertisingInAsyncTask gettingAdvertisingInAsyncTask = new GettingAdvertisingInAsyncTask(mContext, new GettingAdvertisingInAsyncTask.AdvertisingListener() {
            @Override
            public void onGotAdvertisingOrOdin(String advertisingId) {
                mHtmlLoader = HtmlLoader.getInstance(mContext, advertisingId,startingCustomTrackPoint);
            }
        });
        gettingAdvertisingInAsyncTask.execute();

        // Cookies are accepted for the WebView-based loading.
        mCookieSyncManager = CookieSyncManager.createInstance(mContext);
        mCookieSyncManager.startSync();
        CookieManager.getInstance().setAcceptCookie(true);
    }

    private void createReceiver() {
        // creating broadcast receiver. this receiver is listening for adform tracking broadcasts
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // getting action from bundle, if action isn't specified probably somebody else send us broadcast
                int action = intent.getIntExtra(IntentConstants.TRACKING_BROADCAST_ACTION, IntentConstants.ERROR);
                TrackPoint trackPoint = intent.getParcelableExtra(IntentConstants.TRACKING_POINT);

                // A point goes online only if it exists, the loader is ready and some network is
                // active. A broadcast without a point also takes the offline path.
                if (trackPoint != null && mHtmlLoader != null && NetworkUtils.NetworkStatus.NotReachable != NetworkUtils.getInstance(mContext).getCurrentNetworkStatus()) {
                    doOnline(trackPoint);
                } else {
                    doOffline(trackPoint);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentConstants.TRACKING_BROADCAST_RECEIVER);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The flag overload exists only from API 33; with RECEIVER_NOT_EXPORTED, the receiver
            // gets only broadcasts from this app.
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, filter);
        }
    }

    private void doOffline(TrackPoint trackPoint) {
        // With a null point, writeToDataBase catches the resulting exception and logs it, so
        // nothing is stored.
        TrackingPointforDB.writeToDataBase(mContext, trackPoint);
    }

    private void doOnline(TrackPoint trackPoint) {
        mHtmlLoader.loadAppTrackingEvent(trackPoint);
    }

    @Override
    public void onDestroy() {
        // super.onDestroy is not called here. It runs in tryToDestroy after a one-second delay,
        // once hidden loading has stopped.
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                tryToDestroy();
            }
        }, 1000);
    }

    private void tryToDestroy() {
        Handler handlerDestroy = new Handler();
        // Reschedules itself every five seconds while a hidden WebView load is running; only
        // afterwards is the receiver unregistered.
        if (HtmlLoader.loadingHiddenWebView) {
            handlerDestroy.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryToDestroy();
                }
            }, 5000);
        } else {
            if (mBroadcastReceiver != null)
                unregisterReceiver(mBroadcastReceiver);
            Utils.d("Broadcasters unregistered");
            super.onDestroy();
        }
    }
}
