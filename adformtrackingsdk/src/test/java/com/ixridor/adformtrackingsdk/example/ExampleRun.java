package com.ixridor.adformtrackingsdk.example;

import com.ixridor.adformtrackingsdk.TrackingHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs ExampleActivity under Robolectric, taps Buy, and prints each page the library loads.
 * Not part of the test suite: run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() {
        TrackingHost.device();
        ActivityController<ExampleActivity> controller =
                Robolectric.buildActivity(ExampleActivity.class).setup();
        controller.get().buyButton.performClick();

        TrackingHost host = new TrackingHost();
        int count = 0;
        for (String page = host.nextPage(); page != null; page = host.nextPage(3000)) {
            System.out.println("=== page " + ++count + " ===\n" + page);
            host.finishPage();
        }
        controller.pause().stop().destroy();
    }
}
