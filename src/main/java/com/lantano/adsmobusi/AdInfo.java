package com.lantano.adsmobusi;

/**
 * One ad of a zone, as the ad server describes it, with its downloaded images
 */
class AdInfo
{
    private String zoneId;
    private LantanoAdType typeAdvert;
    private Constants.BannerSize bannerSize;
    private Constants.AutoStates auto;
    private int timeout;
    private int close;
    private int repeatTime;
    private Constants.BannerAutoPosition position;
    private String imgUrlPortrait;
    private String imgUrlLandscape;
    private String videoUrl;
    private Constants.MuteStates mute;
    private String linkUrl;
    private String pixelUrl;
    private String title;
    private String description;
    private int bannerClosePosition;
    private int bannerCloseVisibility;
    private int interstitialClosePosition;
    // Empty until ImageLoadTask downloads them; isZoneLoading reads their length
    private byte[] imgPortrait = new byte[0];
    private byte[] imgLandscape = new byte[0];

    String getZoneId() { return zoneId; }
    void setZoneId( String zoneId ) { this.zoneId = zoneId; }

    LantanoAdType getTypeAdvert() { return typeAdvert; }
    void setTypeAdvert( LantanoAdType typeAdvert ) { this.typeAdvert = typeAdvert; }

    Constants.BannerSize getBannerSize() { return bannerSize; }
    void setBannerSize( Constants.BannerSize bannerSize ) { this.bannerSize = bannerSize; }

    Constants.AutoStates getAuto() { return auto; }
    void setAuto( Constants.AutoStates auto ) { this.auto = auto; }

    /** Seconds an animated banner stays shown */
    int getTimeout() { return timeout; }
    void setTimeout( int timeout ) { this.timeout = timeout; }

    /** Seconds before the interstitial's close button appears */
    int getClose() { return close; }
    void setClose( int close ) { this.close = close; }

    /** Seconds between two showings of an auto ad; 0 shows it once */
    int getRepeatTime() { return repeatTime; }
    void setRepeatTime( int repeatTime ) { this.repeatTime = repeatTime; }

    Constants.BannerAutoPosition getPosition() { return position; }
    void setPosition( Constants.BannerAutoPosition position ) { this.position = position; }

    String getImgUrlPortrait() { return imgUrlPortrait; }
    void setImgUrlPortrait( String imgUrlPortrait ) { this.imgUrlPortrait = imgUrlPortrait; }

    String getImgUrlLandscape() { return imgUrlLandscape; }
    void setImgUrlLandscape( String imgUrlLandscape ) { this.imgUrlLandscape = imgUrlLandscape; }

    String getVideoUrl() { return videoUrl; }
    void setVideoUrl( String videoUrl ) { this.videoUrl = videoUrl; }

    Constants.MuteStates getMute() { return mute; }
    void setMute( Constants.MuteStates mute ) { this.mute = mute; }

    String getLinkUrl() { return linkUrl; }
    void setLinkUrl( String linkUrl ) { this.linkUrl = linkUrl; }

    String getPixelUrl() { return pixelUrl; }
    void setPixelUrl( String pixelUrl ) { this.pixelUrl = pixelUrl; }

    String getTitle() { return title; }
    void setTitle( String title ) { this.title = title; }

    String getDescription() { return description; }
    void setDescription( String description ) { this.description = description; }

    /** 0 puts the banner's close button on the left, any other value on the right */
    int getBannerClosePosition() { return bannerClosePosition; }
    void setBannerClosePosition( int bannerClosePosition ) { this.bannerClosePosition = bannerClosePosition; }

    int getBannerCloseVisibility() { return bannerCloseVisibility; }
    void setBannerCloseVisibility( int bannerCloseVisibility ) { this.bannerCloseVisibility = bannerCloseVisibility; }

    /** 0 puts the interstitial's close button on the left, any other value on the right */
    int getInterstitialClosePosition() { return interstitialClosePosition; }
    void setInterstitialClosePosition( int interstitialClosePosition ) { this.interstitialClosePosition = interstitialClosePosition; }

    byte[] getImgPortrait() { return imgPortrait; }
    void setImgPortrait( byte[] imgPortrait ) { this.imgPortrait = imgPortrait; }

    byte[] getImgLandscape() { return imgLandscape; }
    void setImgLandscape( byte[] imgLandscape ) { this.imgLandscape = imgLandscape; }
}
