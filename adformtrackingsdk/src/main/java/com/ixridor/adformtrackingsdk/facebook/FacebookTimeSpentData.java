package com.ixridor.adformtrackingsdk.facebook;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Time spent in one app session. A pause of more than 60 seconds ends the session: the next
 * resume reports it through the bridge and starts a new one. Shorter pauses count as
 * interruptions.
 */
public class FacebookTimeSpentData implements Serializable {

    private static final long serialVersionUID = 1L;

    public interface DBBridge {
        void addEvent(String name, Double timeSpent, HashMap<String, Object> customVariables);
    }

    static final long INTERRUPTION_THRESHOLD_MILLISECONDS = 60 * 1000;
    static final String EVENT_NAME_DEACTIVATED_APP = "fb_mobile_deactivate_app";
    static final String EVENT_PARAMETER_INTERRUPTIONS = "fb_mobile_app_interruptions";
    static final String EVENT_PARAMETER_LAUNCH_SOURCE = "fb_mobile_launch_source";
    static final String LAUNCH_SOURCE_UNCLASSIFIED = "Unclassified";

    /** Not serialized: an entry restored from file has no bridge and reports nothing. */
    private transient DBBridge dbBridge;

    private boolean isAppActive = false;
    private long lastResumeTime = -1;
    private long lastSuspendTime = -1;
    private long millisecondsSpentInSession = 0;
    private int interruptionCount = 0;

    public FacebookTimeSpentData(DBBridge dbBridge) {
        this.dbBridge = dbBridge;
    }

    /** Adds the time since the last resume to the session. */
    void onSuspend(long now) {
        if (!isAppActive) {
            return;
        }
        millisecondsSpentInSession += Math.max(0, now - lastResumeTime);
        lastSuspendTime = now;
        isAppActive = false;
    }

    /**
     * After a suspension of more than 60 seconds reports the finished session and starts a new one;
     * after a shorter one counts an interruption. A resume with no pause before it changes nothing.
     */
    void onResume(long now) {
        if (isAppActive) {
            return;
        }
        if (lastSuspendTime >= 0) {
            if (now - lastSuspendTime > INTERRUPTION_THRESHOLD_MILLISECONDS) {
                logAppDeactivatedEvent();
                millisecondsSpentInSession = 0;
                interruptionCount = 0;
            } else {
                interruptionCount++;
            }
        }
        lastResumeTime = now;
        isAppActive = true;
    }

    private void logAppDeactivatedEvent() {
        if (dbBridge == null) {
            return;
        }
        String sourceApp = FacebookSession.getSourceApp();
        HashMap<String, Object> customVariables = new HashMap<String, Object>();
        customVariables.put(EVENT_PARAMETER_INTERRUPTIONS, interruptionCount);
        customVariables.put(EVENT_PARAMETER_LAUNCH_SOURCE,
                sourceApp != null ? sourceApp : LAUNCH_SOURCE_UNCLASSIFIED);
        dbBridge.addEvent(EVENT_NAME_DEACTIVATED_APP,
                (double) (millisecondsSpentInSession / 1000), customVariables);
    }
}
