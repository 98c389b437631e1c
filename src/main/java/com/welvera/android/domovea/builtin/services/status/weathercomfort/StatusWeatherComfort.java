/*
 * Adds to the shutter status a per-front reading of the sun tracking string, with one character
 * for each front index.
 */
package com.welvera.android.domovea.builtin.services.status.weathercomfort;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.shutter.StatusShutter;

public class StatusWeatherComfort extends StatusShutter {

    public enum TrackingState{
        TRACKING,
        NOT_TRACKING,
        NOT_IN_FRONT_COUNT
    }


    public StatusWeatherComfort(BaseIdentifier identifier) {
        super(identifier);
    }

    /**
     * Reads the character at frontIndex: 'T' gives TRACKING, 'F' gives NOT_TRACKING, and any other
     * character or an index past the end gives NOT_IN_FRONT_COUNT. For "TF", index 0 is TRACKING,
     * index 1 is NOT_TRACKING and index 2 is NOT_IN_FRONT_COUNT.
     */
    public TrackingState trackingStateForFrontIndex(int frontIndex) {
        TrackingState result;

        if (frontIndex >= sunTrackingState.length()) {
            result = TrackingState.NOT_IN_FRONT_COUNT;
        }
        else {
            switch (sunTrackingState.charAt(frontIndex)) {
                case 'T':
                    result = TrackingState.TRACKING;
                    break;
                case 'F':
                    result = TrackingState.NOT_TRACKING;
                    break;
                default:
                    result = TrackingState.NOT_IN_FRONT_COUNT;
            }
        }

        return result;
    }

}
