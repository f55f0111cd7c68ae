/*
 * Sleeps delaySeconds on its own thread, then posts ShowCloseButtonTask to the activity's UI
 * thread; 5 gives a 5000 ms sleep, and an interrupt or a negative value means the button is never
 * shown.
 */
package com.lantano.adsmobusi;

class CloseButtonDelayThread extends Thread {

    final LantanoAdActivity activity;
    final int delaySeconds;

    CloseButtonDelayThread(LantanoAdActivity activity, int delaySeconds) {
        this.activity = activity;
        this.delaySeconds = delaySeconds;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delaySeconds * 1000);
            activity.runOnUiThread(new ShowCloseButtonTask(this));
        } catch (Exception exception) {
            // Ignore
        }
    }
}
