/*
 * Polls once a second through the inherited timer until a referrer is stored or 60 seconds have
 * passed since the query began. In either case it tells the listener and stops the timer. The
 * start time is kept in PersistentStorage across onPause and onResume, so the 60-second window
 * counts wall-clock time and does not restart on each resume.
 */
package com.ixridor.adformtrackingsdk.controller;

import com.ixridor.adformtrackingsdk.persistence.PersistentStorage;
import com.ixridor.adformtrackingsdk.utils.Utils;

public class ReferrerQuery extends EventRepeatController {

    final int MAX_QUERY_TIMEOUT = 60 * 1000; // 60 sec
    long queryStart;
    Listener listener;

    public ReferrerQuery() {

    }

    public interface Listener {
        void onReferrerQueryComplete();
    }

    public ReferrerQuery(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        restore();
        // The updatable field declared here hides the parent's field, and this call copies it into
        // the parent's field, which the timer task reads. It runs before super.onResume so that
        // the first, immediate tick already validates.
        setUpdatable(updatable);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving after super.onPause means the timer is already cancelled when the start time is
        // written.
        save();
    }

    long currentTime() {
        return System.currentTimeMillis();
    }


    PersistentStorage getPersistentStorage() {

        try {
            return PersistentStorage.getInstance();
        } catch (IllegalArgumentException e) {
            Utils.e("Error getting old ReferrerQuery instance");
            return null;
        }

    }

    void save() {
        if (getPersistentStorage() == null) {
            return;
        }
        getPersistentStorage().setRefQueryStart(queryStart);
    }

    void restore() {
        if (getPersistentStorage() != null) {
            queryStart = getPersistentStorage().getRefQueryStart();
        }
        // With no stored start (zero or less), a new window begins now.
        if (queryStart <= 0) {
            queryStart = currentTime();
        }
    }

    void validateReferrer() {
        if (isQueryTimeout()) {
            if (listener != null) {
                listener.onReferrerQueryComplete();
            }
            stopScheduler();
        } else if (isReferrer()) {
            if (listener != null) {
                listener.onReferrerQueryComplete();
            }
            stopScheduler();
        }
    }

    boolean isQueryTimeout() {
        // For example, a queryStart of 5,000 times out once currentTime reaches 65,000.
        return currentTime() >= (queryStart + MAX_QUERY_TIMEOUT);
    }


    public boolean isReferrer() {
        try {
            // A null storage throws here and, like any other failure, yields false.
            return getPersistentStorage().getReferrer() != null;
        } catch (Exception e) {
            Utils.e("Error getting old ReferrerQuery instance");
            return false;
        }

    }

    transient Updatable updatable = new Updatable() {
        @Override
        public void onTick() {
            validateReferrer();
        }
    };
}
