/*
 * Sends tracking events by building a JavaScript page with JavaScriptBuilder and loading it into a
 * HiddenWebView, with one shared instance. Construction picks a TrackPoint, configures the builder
 * and calls doLoad. When the network is reachable, doLoad sends a "Download" event on first run
 * and otherwise a "Start" event. The static flag loadingHiddenWebView keeps loads one at a time:
 * while it is set, loadAppTrackingEvent stores points in the database instead of sending them.
 * When the page reports it has loaded, the flag clears, an install event is followed by a start
 * event, and otherwise the next stored point is sent.
 */
package com.ixridor.adformtrackingsdk.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.ixridor.adformtrackingsdk.ServiceConstants;
import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.database.TrackingPointforDB;
import com.ixridor.adformtrackingsdk.utils.NetworkUtils;
import com.ixridor.adformtrackingsdk.utils.UsersPreferences;
import com.ixridor.adformtrackingsdk.utils.Utils;

public class HtmlLoader implements JavaScriptBuilder.LoadBridgeHandler {
    /**
     * Static, so every instance shares it. loadWebView sets it; onJSContentLoaded, onError and
     * createJavaLoader clear it.
     */
    public static boolean loadingHiddenWebView = false;
    private static final String TAG = HtmlLoader.class.getSimpleName();
    /**
     * The single instance created lazily by getInstance. There is no locking, so concurrent first
     * calls could each construct one.
     */
    private static HtmlLoader mHtmlLoader = null;
    private HiddenWebView mHiddenWebview;
    private JavaScriptBuilder mJavaScriptBuilder;
    private String mAdvertisingIDorOdin;
    private String mAppName;
    private Context mContext;
    private boolean mAppInstalledEvent;
    private boolean mApplicationIsStarted = true;
    private TrackPoint mPoint;


    private HtmlLoader(final Context context, final String advertisingIDorOdin, TrackPoint point) {

      this.mAdvertisingIDorOdin = advertisingIDorOdin;
      this.mContext = context;
      createJavaLoader(point);
    }


    /**
     * The arguments matter only on the first call. Later calls return the existing instance and
     * ignore the new context, id and point.
     */
    public static HtmlLoader getInstance(Context context, String advertisingIDorOdin,TrackPoint custom ) {
        if (mHtmlLoader == null) {
            mHtmlLoader = new HtmlLoader(context,advertisingIDorOdin,custom);
        }
        return mHtmlLoader;
    }


    private void createJavaLoader(TrackPoint point) {
        // With no point given, one is built from the pixel id with spaces stripped, so "12 34"
        // parses to 1234. If parsing fails, the error is logged and mPoint stays null.
        if(point==null){
          try{
            int pm = Integer.parseInt(ServiceConstants.TrackingPixelId.replaceAll("[ ]", ""));
            point = new TrackPoint(pm);
          }catch (Exception e){//Exception: NumberFormatException and NullPointerException
            Utils.d(e.toString());
          }
        }
        mPoint = point;
        loadingHiddenWebView = false;
        // The stored first-run flag decides whether doLoad sends the install event or the start
        // event.
        mAppInstalledEvent = UsersPreferences.getInstance(mContext).isFirstRun();

        mHiddenWebview = new HiddenWebView(mContext);

        mJavaScriptBuilder = new JavaScriptBuilder();
        mJavaScriptBuilder.setPm(ServiceConstants.TrackingPixelId);
        mJavaScriptBuilder.setAdvertisingID(mAdvertisingIDorOdin);
        mJavaScriptBuilder.setReferrer(ServiceConstants.TPID);
        mJavaScriptBuilder.setApplicationName(UsersPreferences.getInstance(mContext).getApplicationName());
        mJavaScriptBuilder.setHandler(this);
        mJavaScriptBuilder.setWebView(mHiddenWebview);
        // The constructor ends here, so the first getInstance call already triggers an event.
        doLoad();
    }


    /**
     * Nothing is sent while the network is NotReachable. On first run the point is tagged
     * "Download"; otherwise it is tagged "Start", but only if the builder reports that the app has
     * started.
     */
    public void doLoad() {

        if(NetworkUtils.NetworkStatus.NotReachable != NetworkUtils.getInstance(mContext).getCurrentNetworkStatus())
        {

            if(mAppInstalledEvent){
                mPoint.setSectionName("Download");
                mJavaScriptBuilder.setIsFirstRun(mAppInstalledEvent);
                loadAppInstalledEvent();

                Utils.d("installed");
            }
            else if(mJavaScriptBuilder.isApplicationStarted()) {
                mPoint.setSectionName("Start");
                mJavaScriptBuilder.setApplicationStarted(true);
                loadAppStartedEvent();
                Utils.d("started");
            }
        }
    }


    /**
     * Does nothing while a load is in flight. It merges the point's parameters into the builder
     * and uses the point's app name, falling back to the stored name.
     */
    private void loadAppInstalledEvent() {

        if(!loadingHiddenWebView) {
          Utils.d(TAG+" loadAppInstalledEvent");
            if(mPoint!=null) {
                mJavaScriptBuilder.addCustomParameters(mPoint.getParameters());
                mJavaScriptBuilder.setApplicationName(mPoint.getAppName()==null?UsersPreferences.getInstance(mContext).getApplicationName():mPoint.getAppName());
            }
            loadWebView();
        }
    }


    /**
     * Like the install path, but it also marks the builder as started first. onJSContentLoaded
     * calls it after the install event completes.
     */
    public void loadAppStartedEvent() {

      if(!loadingHiddenWebView) {
        Utils.d(TAG+" loadAppStartedEvent");
        mJavaScriptBuilder.setApplicationStarted(true);
        if(mPoint!=null) {
            mJavaScriptBuilder.addCustomParameters(mPoint.getParameters());
            mJavaScriptBuilder.setApplicationName(mPoint.getAppName() == null ? UsersPreferences.getInstance(mContext).getApplicationName() : mPoint.getAppName());
        }
        loadWebView();
      }
    }



    /**
     * The point must be non-null. If a load is in flight, the point is written to the database to
     * be sent later from tryToLoadFromDB. Otherwise a null or empty app name is replaced with the
     * stored one before loading.
     */
    public void loadAppTrackingEvent(TrackPoint point) {

      if(!loadingHiddenWebView) {
        Utils.d(TAG+" loadAppTrackingEvent");

        if(point.getAppName() == null || point.getAppName().equals("")) {
                String appname = UsersPreferences.getInstance(mContext).getApplicationName();
                point.setAppName(appname);
            }
         mJavaScriptBuilder.setTrackingPoint(point);
         loadWebView();
      }else {
        Utils.d(TAG+" TODB");
        TrackingPointforDB.writeToDataBase(mContext,point);
      }
    }

    public void loadWebView() {

        // The flag is set before the delayed post, so events arriving during the one-second wait
        // are stored rather than loaded twice.
        loadingHiddenWebView = true;


        Utils.d("FormedJSObject:" + mJavaScriptBuilder.toString());
        Handler handler = new Handler(Looper.getMainLooper());
        // The script is captured now, so builder changes made during the 1000 ms delay do not
        // affect this load, which runs on the main thread.
        final String javascript = mJavaScriptBuilder.getFULLString();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHiddenWebview.loadData(javascript);
            }
        },1000);

    }

    @Override
    public void onJSContentLoaded(String content) {
       // The flag is cleared first because the chained load calls below return early while it is
       // set.
       loadingHiddenWebView = false;
       TrackingPointforDB.deleteTrackingPoint(mContext);
       if(mAppInstalledEvent){
            mAppInstalledEvent = false;
            // Persisting false means later launches send the start event instead of the install
            // event.
            UsersPreferences.getInstance(mContext).setIsFirstRun(false);
           mJavaScriptBuilder.setIsFirstRun(mAppInstalledEvent);
            loadAppStartedEvent();
       }else{
            tryToLoadFromDB();
           }
    }

    /**
     * Sends at most one stored point. Each later success calls back into this method, so stored
     * points drain one per completed load until none is returned.
     */
    private void tryToLoadFromDB(){
      TrackPoint point = TrackingPointforDB.getDataFromDB(mContext);
      if(point !=null) {
        Utils.d(TAG+" tryToLoadFromDB");
        loadAppTrackingEvent(point);
      }
    }

    @Override
    public void onNativePrint(String nativePrint) {

    }

    @Override
    public void onConfigurationPreset(String configuredParam) {

    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    @Override
    public void onStartApp(String packageName) {
        Utils.d(packageName);

        PackageManager manager = mContext.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            // A null launch intent is treated the same as an unknown package, so both cases end in
            // the log below.
            if (i == null) {
                throw new PackageManager.NameNotFoundException();
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            mContext.startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
            Utils.d("there is no such package: "+e);
        }

    }


    @Override
    public void onError(TrackPoint point) {
        Utils.d("JavaScript got error");

        // The failed point is kept in the database and the flag is cleared, so later events load
        // again.
        TrackingPointforDB.writeToDataBase(mContext,point);
        loadingHiddenWebView = false;
    }

}
