/*
 * Timer task that reports VAST progress events as playback crosses 0, 25, 50 and 75 percent, using
 * activity.quartile as the index of the next event to send. Each run sends at most one event and
 * advances the index, and after the thirdQuartile event it stops its timer.
 */
package com.lantano.adsmobusi;

import com.lantano.adsmobusi.vast.enums.TRACKING_EVENTS_TYPE;

import java.util.TimerTask;

class QuartileTrackingTask extends TimerTask {

    private final LantanoVASTActivity activity;
    private final int duration;

    QuartileTrackingTask(LantanoVASTActivity activity, int duration) {
        this.activity = activity;
        this.duration = duration;
    }

    @Override
    public void run() {
        int percentage;
        try {
            int currentPosition = activity.mediaPlayer.getCurrentPosition();
            if(currentPosition == 0)
                return;

            // Integer percentage: at 5200 ms of a 20000 ms video it is 26, which sends
            // firstQuartile when quartile is 1. A zero duration or a missing player ends in the
            // catch, which cancels this task.
            percentage = (100 * currentPosition) / duration;
        } catch (Exception e) {
            cancel();
            return;
        }

        if (percentage >= (25 * activity.quartile)) {
            if(activity.quartile == 0) {
                // START
                activity.processEvent(TRACKING_EVENTS_TYPE.start);
            }
            else if(activity.quartile == 1) {
                activity.processEvent(TRACKING_EVENTS_TYPE.firstQuartile);
            }
            else if(activity.quartile == 2) {
                activity.processEvent(TRACKING_EVENTS_TYPE.midpoint);
            }
            else if(activity.quartile == 3) {
                activity.processEvent(TRACKING_EVENTS_TYPE.thirdQuartile);
                activity.stopQuartileTimer();
            }

            activity.quartile = activity.quartile + 1;
        }
    }
}
