package com.lantano.adsmobusi;

/**
 * Funnels events coming from the ad vast player library to the inner listener
 */
class VastPlayerForwarder implements LantanoVASTPlayer.VASTPlayerListener
{
    // Final references
    final VastPlayerTask owner;

    /**
     * Each event is passed straight through owner.parent.player.listener, so every link in that
     * chain must be set before the player fires.
     */
    VastPlayerForwarder( VastPlayerTask owner ) { this.owner = owner; }

    @Override
    public void onVastReady() { owner.parent.player.listener.onVastReady(); }

    @Override
    public void onVastError() { owner.parent.player.listener.onVastError(); }

    @Override
    public void onVastClick() { owner.parent.player.listener.onVastClick(); }

    @Override
    public void onVastClose() { owner.parent.player.listener.onVastClose(); }
}
