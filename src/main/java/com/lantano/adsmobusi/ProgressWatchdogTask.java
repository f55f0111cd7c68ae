/*
 * Timer task that detects stalled video playback by adding the player position to
 * videoProgressTracker on every run. Once the tracker holds 19 samples, each run compares the
 * oldest with the newest. If playback has moved on, the oldest is dropped so the window stays at
 * 19. If not, the activity records a playback error, stops this timer, reports the error and
 * closes.
 */
package com.lantano.adsmobusi;

import java.util.TimerTask;

class ProgressWatchdogTask extends TimerTask {

    private final LantanoVASTActivity activity;
    private final int trackerSize = 19;

    ProgressWatchdogTask(LantanoVASTActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mediaPlayer != null) {
            if (activity.videoProgressTracker.size() == trackerSize) {
                int firstCheckTime = activity.videoProgressTracker.getFirst();
                int lastCheckTime = activity.videoProgressTracker.getLast();

                // The playback position must have advanced since the oldest sample
                if (lastCheckTime > firstCheckTime) {
                    activity.videoProgressTracker.removeFirst();
                } else {
                    activity.isPlayBackError = true;
                    activity.stopVideoProgressTimer();
                    activity.processErrorEvent();
                    activity.closeClicked();
                    activity.finish();
                }
            }
            try {
                int currentPosition = activity.mediaPlayer.getCurrentPosition();
                activity.videoProgressTracker.addLast(currentPosition);
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
