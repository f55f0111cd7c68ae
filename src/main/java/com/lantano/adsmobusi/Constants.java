package com.lantano.adsmobusi;

/**
 * Values of the ad server's answer. The order of each enum is the number the server sends.
 */
final class Constants
{
    enum AutoStates { AUTO_OFF, AUTO_ON }

    enum BannerSize { B320x50, B300x250, NATIVE }

    enum BannerAutoPosition { TOP, BOTTOM }

    enum MuteStates { MUTE_OFF, MUTE_ON }

    enum HTTPResponse { OK, KO }
}
