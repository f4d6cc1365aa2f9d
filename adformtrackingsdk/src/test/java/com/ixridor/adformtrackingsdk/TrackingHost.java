package com.ixridor.adformtrackingsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.ixridor.adformtrackingsdk.database.DatabaseStorage;
import com.ixridor.adformtrackingsdk.database.ProviderUtils;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.entities.FakeTrackPoint;
import com.ixridor.adformtrackingsdk.facebook.FacebookSession;
import com.ixridor.adformtrackingsdk.persistence.PersistentStorage;
import com.ixridor.adformtrackingsdk.services.AppActivator;
import com.ixridor.adformtrackingsdk.utils.UsersPreferences;
import com.ixridor.adformtrackingsdk.web.NetworkLoader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The device side of the tests: the host app's package, network and process, and the pages that
 * the library's web view loads.
 */
public class TrackingHost {

    public static final int TRACK_POINT_ID = 4242;

    private String lastPage;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A new process: the library's static state is as a fresh start has it; files and settings
     * stay.
     */
    public static void newProcess() {
        set(AdformTrackingSdk.class, "handler", new MainHandler());
        set(AdformTrackingSdk.class, "fakeTrackPoint", new FakeTrackPoint());
        set(AdformTrackingSdk.class, "enabled", true);
        set(AppActivator.class, "activated", false);
        set(PersistentStorage.class, "sInstance", null);
        set(UsersPreferences.class, "mUsersPreferences", null);
        set(ProviderUtils.class, "AUTHORITY", null);
        for (Class<?> type : new Class<?>[] {TrackPoint.class, FBEvent.class, FacebookSession.class}) {
            set(type, "isLoaded", false);
            set(type, "hasChanges", false);
        }
        set(FacebookSession.class, "appSessionInfoMap", null);
        set(FacebookSession.class, "sourceApp", null);
        set(FacebookSession.class, "sourceUrl", null);
        ((List<?>) get(DatabaseStorage.class, null, "trackPoints")).clear();
        ((List<?>) get(DatabaseStorage.class, null, "fbEvents")).clear();
    }

    /**
     * A device with the app installed at version 1, online, and the store's referrer already
     * delivered, in a new process.
     */
    public static void device() {
        newProcess();
        connectNetwork();
        installPackage(1);
        storeReferrer("tp1");
    }

    /** Whether the library logged this message under its tag. */
    public static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Constants.TAG)) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    /** The installed package as a device reports it, installed when its APK file was written. */
    public static void installPackage(int versionCode) {
        Context context = app();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = context.getPackageName();
        packageInfo.versionCode = versionCode;
        packageInfo.versionName = "1." + versionCode;
        packageInfo.applicationInfo = context.getApplicationInfo();
        packageInfo.firstInstallTime = new File(context.getApplicationInfo().sourceDir).lastModified();
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
    }

    public static void connectNetwork() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** The referrer that the store delivered, so the first send need not wait for it. */
    public static void storeReferrer(String tpid) {
        PersistentStorage.initialize(app());
        PersistentStorage.getInstance().setReferrer(tpid);
    }

    /** The library's tracking web view. */
    public static WebView webView() {
        Object sendService = get(MainHandler.class, get(AdformTrackingSdk.class, null, "handler"),
                "sendService");
        if (sendService == null) {
            return null;
        }
        Object networkLoader = get(sendService.getClass(), sendService, "networkLoader");
        return (WebView) get(NetworkLoader.class, networkLoader, "webView");
    }

    /** Runs the main looper until a new page is loaded; null when none comes within the time. */
    public String nextPage(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            WebView webView = webView();
            if (webView != null && shadowOf(webView).getLastLoadDataWithBaseURL() != null) {
                String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
                if (page != lastPage) {
                    lastPage = page;
                    return page;
                }
            }
            sleep(10);
        }
        return null;
    }

    public String nextPage() {
        return nextPage(10000);
    }

    /** The page's window.onload callback, as the page would call it. */
    public void finishPage() {
        NetworkLoader loader = (NetworkLoader) shadowOf(webView())
                .getJavascriptInterface(NetworkLoader.NATIVE_JS_INTERFACE);
        loader.contentLoaded("<html></html>");
    }

    /** Loads and finishes the next page. */
    public String sendNext() {
        String page = nextPage();
        if (page != null) {
            finishPage();
        }
        return page;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Class<?> type, Object target, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
