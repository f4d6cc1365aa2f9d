package com.ixridor.adformtrackingsdk.services;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixridor.adformtrackingsdk.utils.Utils;

/**
 * Reads the advertising id from Google Play services off the main thread and reports it to the
 * listener: null when ad tracking is limited or Play services fails or is absent. The listener is
 * called in every case unless the task was cancelled.
 */
public class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

    public interface Listener {
        void onFinish(String advertisingId);
    }

    private final Context context;
    private final Listener listener;

    public AdvertisingIdTask(Context context, Listener listener) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Context must be provided.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Listener must be provided.");
        }
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info == null || info.isLimitAdTrackingEnabled()) {
                return null;
            }
            return info.getId();
        } catch (Exception e) {
            Utils.d("Advertising id is not available: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String advertisingId) {
        listener.onFinish(advertisingId);
    }
}
