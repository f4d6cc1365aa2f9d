/*
 * Runs a repeating one-second tick while the host is resumed and stops it when the host is paused.
 * onResume and onPause go through setWorldState, which acts only on a real change of state. On
 * RESUME it starts a fresh Timer; on any other state it cancels the Timer. Each tick calls the
 * Updatable that is set at that moment, if there is one.
 */
package com.ixridor.adformtrackingsdk.controller;

import java.util.Timer;
import java.util.TimerTask;

public class EventRepeatController {

    public static final int TICK = 1000;
    public static final int INITIAL_TICK = 0;

    Updatable updatable;
    Timer updateTimer;
    WorldState worldState = WorldState.UNDEFINED;

    enum WorldState {
        UNDEFINED, RESUME, PAUSE;
    }

    public EventRepeatController() {
    }

    public void onResume() {
        setWorldState(WorldState.RESUME);
    }

    public void onPause() {
        setWorldState(WorldState.PAUSE);
    }

    /**
     * Calls with the state already held return early, so a second onResume does not start a second
     * Timer beside the first.
     */
    void setWorldState(WorldState newWorldState) {
        if (worldState == newWorldState) {
            return;
        }

        worldState = newWorldState;
        if (newWorldState == WorldState.RESUME) {
            startScheduler();
        } else {
            stopScheduler();
        }
    }

    public void setUpdatable(Updatable updatable) {
        this.updatable = updatable;
    }

    synchronized void stopScheduler() {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    void startScheduler() {
        updateTimer = new Timer();
        // The INITIAL_TICK delay of 0 ms fires the first tick at once, and later ticks follow
        // every TICK ms.
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A tick that begins after stopScheduler has cleared the field returns without
                // calling the Updatable.
                if (updateTimer == null) {
                    return;
                }
                if (updatable != null) {
                    updatable.onTick();
                }
            }
        }, INITIAL_TICK, TICK);
    }

    public interface Updatable {
        void onTick();
    }
}
