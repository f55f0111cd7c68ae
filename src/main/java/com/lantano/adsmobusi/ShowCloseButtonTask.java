/*
 * Runs on the UI thread once the close delay is over: enables the back button and shows the close
 * image when the activity has one.
 */
package com.lantano.adsmobusi;

import android.view.View;

class ShowCloseButtonTask implements Runnable {

    private final CloseButtonDelayThread delayThread;

    ShowCloseButtonTask(CloseButtonDelayThread delayThread) {
        this.delayThread = delayThread;
    }

    @Override
    public void run() {
        delayThread.activity.backButtonActive = true;
        if (delayThread.activity.imageClose != null) {
            delayThread.activity.imageClose.setVisibility(View.VISIBLE);
        }
    }
}
