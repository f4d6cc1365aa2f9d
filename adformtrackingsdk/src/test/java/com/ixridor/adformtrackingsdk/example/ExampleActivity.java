/*
 * The library is configured with an app name and default parameters, and then startTracking is
 * called. Every tap on Buy builds a fresh TrackPoint under the same id and sends it.
 */
package com.ixridor.adformtrackingsdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixridor.adformtrackingsdk.AdformTrackingSdk;
import com.ixridor.adformtrackingsdk.TrackPoint;

import java.util.HashMap;

/**
 * An app's Activity using the library: tracking starts in onCreate, and the Buy button sends a
 * track point.
 */
public class ExampleActivity extends Activity {

    /**
     * The same id is used for startTracking and for every track point that Buy sends.
     */
    static final int TRACK_POINT_ID = 123456;

    /**
     * Package-private so that ExampleRun can click it through the controller's activity.
     */
    Button buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buyButton = new Button(this);
        buyButton.setText("Buy");
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBuy();
            }
        });
        setContentView(buyButton);

        // These defaults, the app name and the parameter store=example, are set before
        // startTracking is called.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("store", "example");
        AdformTrackingSdk.setAppName("Example shop");
        AdformTrackingSdk.setParameters(parameters);
        AdformTrackingSdk.startTracking(this, TRACK_POINT_ID);
    }

    /**
     * Called only from the button's listener. Each call sends a new Checkout point with the fixed
     * order id "1001".
     */
    void onBuy() {
        TrackPoint trackPoint = new TrackPoint(TRACK_POINT_ID);
        trackPoint.setSectionName("Checkout");
        trackPoint.addParameter("orderid", "1001");
        AdformTrackingSdk.sendTrackPoint(trackPoint);
    }
}
