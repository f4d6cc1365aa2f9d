/*
 * Reports connectivity by classifying the active network through ConnectivityManager. getInstance
 * keeps one process-wide instance holding the manager. getCurrentNetworkStatus maps mobile types
 * to carrier, Wi-Fi to Wi-Fi, any other live network to other, and no network to NotReachable. The
 * static isOnline is stricter and ignores the instance.
 */
package com.ixridor.adformtrackingsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public enum NetworkStatus {
        NotReachable(0),
        ReachableViaCarrierDataNetwork(1),
        ReachableViaWiFiNetwork(2),
        ReachableViaOtherConnection(3);

        int mValue;

        NetworkStatus(int value) {
            mValue = value;
        }

        /**
         * Inverse of getValue; values outside 0 to 3 return null, for example 4 gives null.
         */
        public static NetworkStatus getValueFromInt(int value) {
            switch (value) {
                case 0:
                    return NetworkStatus.NotReachable;
                case 1:
                    return NetworkStatus.ReachableViaCarrierDataNetwork;
                case 2:
                    return NetworkStatus.ReachableViaWiFiNetwork;
                case 3:
                    return NetworkStatus.ReachableViaOtherConnection;
                default:
                    return null;
            }
        }

        public int getValue() {
            return mValue;
        }
    }
    /**
     * Static, so each constructor call overwrites it.
     */
    private static Context mContext;
    private static NetworkUtils sInstance;

    private ConnectivityManager mConnectivityManager;

    public NetworkUtils(Context context) {
        mContext = context;
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkUtils getInstance(Context context) {
        // The first caller's context is kept; contexts passed on later calls are ignored.
        if (sInstance == null) {
            sInstance = new NetworkUtils(context);
        }
        return sInstance;
    }

    /**
     * this indicator shows what connection is active
     * @return NotReachable if not connected, otherwise the kind of the active connection
     */
    public NetworkStatus getCurrentNetworkStatus() {
        NetworkInfo activeNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as reachable here, unlike in isOnline.
        if (activeNetworkInfo != null && (activeNetworkInfo.isConnectedOrConnecting())) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS ||
                    activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_SUPL ||
                    activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE ||
                    activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN ||
                    activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI) {
                return NetworkStatus.ReachableViaCarrierDataNetwork;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkStatus.ReachableViaWiFiNetwork;
            } else {
                return NetworkStatus.ReachableViaOtherConnection;
            }
        } else {
            return NetworkStatus.NotReachable;
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Requires a fully connected network; connecting returns false.
        return netInfo != null && netInfo.isConnected();
    }
}
