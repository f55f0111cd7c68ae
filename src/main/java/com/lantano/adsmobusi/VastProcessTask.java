/*
 * Runs a VASTProcessor built with a VASTMediaPicker on vastUrl, then reports to the player's
 * listener on whatever thread runs this task. A result of 0 means success: the model is stored on
 * the player before onVastReady, so the listener can read it. Any other result calls onVastError.
 */
package com.lantano.adsmobusi;

import com.lantano.adsmobusi.vast.processors.VASTMediaPicker;
import com.lantano.adsmobusi.vast.processors.VASTProcessor;

class VastProcessTask implements Runnable {

    private final LantanoVASTPlayer player;
    private final String vastUrl;
    
    VastProcessTask(LantanoVASTPlayer player, String vastUrl) {
        this.player = player;
        this.vastUrl = vastUrl;
    }
    
    @Override
    public void run() {
        VASTMediaPicker vastPicker = new VASTMediaPicker();
        VASTProcessor vastProcessor = new VASTProcessor(vastPicker);
        int res = vastProcessor.process(vastUrl);

        if (res == 0) {
            player.vastModel = vastProcessor.getModel();
            player.listener.onVastReady();
        } else {
            // Call the error delegate
            player.listener.onVastError();
        }
    }
}
