package com.lantano.adsmobusi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * LantanoAd is the main class in the SDK. The main tasks on the LantanoAd are:
 * <p>
 * <br> - <b>Display BANNER ads</b>. A LantanoAd can display banners ads with different sizes. Even
 * native ads. See {@link LantanoAd#showBanner(AdInfo)}, {@link LantanoAd#showManualBanner(AdInfo)}
 * and
 * {@link LantanoAd#showAnimatedBanner(AdInfo)} for any details.
 * <p>
 * <br> - <b>Display INTERSTITIAL ads</b>. A LantanoAd can display an interstitial ad at any time.
 * See {@link LantanoAd#showInterstitial()} for details.
 * <p>
 * <br> - <b>Ad events listeners</b>. A LantanoAd can define a listener for ad events. See
 * {@link LantanoAd#setListener(LantanoAdListener)} for more details.
 */
public final class LantanoAd extends FrameLayout {

    private static final int TRANSLUCENT_BACKGROUND_COLOR = Color.argb(210, 0, 0, 0);
    private static final int NATIVE_BACKGROUND_COLOR = Color.argb(255, 242, 242, 242);
    private static final int DURATION_ANIMATION_IN = 500;
    private static final int DURATION_ANIMATION_OUT = 500;

    private final View.OnClickListener adOnClickListener = new AdClickListener(this);
    /**
     * Both handlers bind to the looper of the thread that constructs the view.
     */
    final Handler handlerInterstitial = new Handler();
    final Handler handlerBanner = new Handler();
    Runnable runnableInterstitial;
    Runnable runnableBanner;
    String zoneId;
    /**
     * Null throughout means nothing has been loaded for the current zone.
     */
    AdInfo adInfos[];
    Context context;

    private ImageView imageBanner;
    private GifImageView gifView;
    LinearLayout linearLayoutNativeBanner;
    private ImageView imageNativeBanner;
    private ImageView imageStoreNativeBanner;
    private TextView textNativeBanner;
    private ImageView imageNativeClose;
    LantanoVASTPlayer vastPlayer;

    /**
     * Holds the animated banner currently shown. Each showAnimatedBanner replaces it.
     */
    FrameLayout layoutBannerAuto;
    ViewGroup rootLayoutForAnimatedBanner;
    LantanoAdListener listener;

    public LantanoAd(Context context) {
        super(context);
        init(context, null);
    }

    public LantanoAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LantanoAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Common initialization method.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        // Skipping the manifest checks in edit mode keeps the layout editor from throwing. On a
        // device, a missing permission or activity fails at construction time.
        if (!this.isInEditMode()) {
            checkPermissions();
            checkIsActivityDeclared();
        }

        AdvertisingIdHelper.loadSuffixAsync(context);
        layoutBannerAuto = null;
        if (attrs != null) {
            // The zone may come from an XML attribute in this namespace. A null or blank value is
            // ignored, which leaves zoneId null until setZoneId or load(String) supplies one.
            String zoneAttr = attrs.getAttributeValue("http://lantano.com/schema", "zone_id");
            if (isZoneIdOK(zoneAttr)) {
                zoneId = zoneAttr;
            }
        }

        // The fixed banner views must exist before any load can call inflateManualBanner.
        createLayout();
        vastPlayer = new LantanoVASTPlayer(context, new VastEventListener(this));
    }

    /**
     * Downloads new ads from the ad servers in background. You must call this method before
     * {@link LantanoAd#showInterstitial()}.
     */
    public void load() {
        load(zoneId);
    }

    /**
     * Downloads new ads from the ad servers in background, using a new callback. You must call
     * this method before {@link LantanoAd#showInterstitial()}.
     */
    public void load(@NonNull LantanoAdListener lantanoAdListener) {
        setListener(lantanoAdListener);
        load(zoneId);
    }

    /**
     * Downloads new ads from the ad servers in background, using a new callback and a new
     * zone id. You must call this method before {@link LantanoAd#showInterstitial()}.
     *
     * @param zoneId new zone id
     */
    public void load(@NonNull String zoneId, @NonNull LantanoAdListener lantanoAdListener) {
        setListener(lantanoAdListener);
        load(zoneId);
    }

    /**
     * Downloads new ads from the ad servers in background, using a new zone id. If the same zone
     * is already loaded, its ads are refreshed instead. You must call this method before
     * {@link LantanoAd#showInterstitial()}.
     *
     * @param zoneId new zone id
     */
    public void load(@NonNull String zoneId) {
        if (context != null && isZoneIdOK(zoneId)) {
            // Fetch from scratch when the zone differs (compared ignoring case) or nothing has
            // been loaded yet. Otherwise refetch each ad type already held, but only when no
            // download is in progress.
            if (this.zoneId == null || !this.zoneId.equalsIgnoreCase(zoneId)
                    || this.adInfos == null) {
                this.zoneId = zoneId;
                new FetchAdsTask(context, zoneId, new LoadAdsCallback(this, zoneId)).execute();
            } else if (!isZoneLoading()) {
                for (AdInfo info : adInfos) {
                    refreshAutoAd(info.getTypeAdvert());
                }
            }
        } else {
            // Also reached by load() and resume() when no valid zone id has been set, and when
            // context is null.
            throw new LantanoAdException("zoneId can't be either null or empty");
        }
    }

    /**
     * Reloads the current loaded ad in the LantanoAd as soon as possible. It's only available for
     * banner in manual mode.
     */
    public void refresh() {
        if (adInfos == null) {
            // Falls back to a full load, which throws if no zone id is set.
            LantanoAdLog.d("There is nothing to refresh. You must call load() method first");
            load();
            return;
        }

        if (isZoneLoading()) {
            return;
        }

        for (AdInfo info : adInfos) {
            if (info.getTypeAdvert() != LantanoAdType.BANNER) {
                continue;
            }

            // Only manual (AUTO_OFF) banners are refetched here; auto banners and other ad types
            // are left alone.
            if (info.getAuto() == Constants.AutoStates.AUTO_OFF) {
                refreshAutoAd(info.getTypeAdvert());
            }
        }
    }

    /**
     * Only pending runnables are dropped. resume() loads again and throws if no zone id is set.
     */
    public void pause() {
        handlerInterstitial.removeCallbacks(runnableInterstitial);
        handlerBanner.removeCallbacks(runnableBanner);
    }

    public void resume() {
        load(zoneId);
    }

    /**
     * Returns the current ad zone id.
     *
     * @return current zone id
     */
    public String getZoneID() {
        return zoneId;
    }

    /**
     * Setup a new zone id for the LantanoAd. This method needs to be called before calling {@link
     * LantanoAd#load()} method.
     */
    public void setZoneId(@NonNull String zoneId) {
        if (isZoneIdOK(zoneId)) {
            this.zoneId = zoneId;
        } else {
            throw new LantanoAdException("zoneId can't be either null or empty");
        }
    }

    /**
     * Tells you if the LantanoAd is currently fetching new ads in background.
     *
     * @return true if LantanoAd is currently fetching new ads false otherwise
     */
    public boolean isZoneLoading() {
        if (adInfos == null) {
            return false;
        }

        for (AdInfo info : adInfos) {
            if (info.getTypeAdvert() == LantanoAdType.BANNER
                    || info.getTypeAdvert() == LantanoAdType.INTERSTITIAL
                    || info.getTypeAdvert() == LantanoAdType.VIDEO) {
                // An entry whose portrait and landscape images are both empty is taken as still
                // downloading. One such entry is enough to report the whole zone as loading.
                if (info.getImgPortrait().length == 0 && info.getImgLandscape().length == 0) {
                    LantanoAdLog.d("AcmeSdk is already fetching ads");
                    return true;
                }
            } else if (info.getTypeAdvert() == LantanoAdType.VAST
                    && TextUtils.isEmpty(info.getLinkUrl())) {
                LantanoAdLog.d("AcmeSdk is already fetching ads");
                return true;
            }
        }

        return false;
    }

    /**
     * Tells you if the LantanoAd is at least loaded with one ad.
     *
     * @return true if LantanoAd is at least loaded with one ad, false otherwise
     */
    public boolean isZoneLoaded() {
        if (adInfos == null) {
            return false;
        }

        for (AdInfo info : adInfos) {
            if (info.getTypeAdvert() == LantanoAdType.BANNER
                    || info.getTypeAdvert() == LantanoAdType.INTERSTITIAL
                    || info.getTypeAdvert() == LantanoAdType.VIDEO) {
                if (info.getImgPortrait().length != 0 || info.getImgLandscape().length != 0) {
                    return true;
                }
            } else if (info.getTypeAdvert() == LantanoAdType.VAST
                    && !TextUtils.isEmpty(info.getLinkUrl())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows the loaded INTERSTITIAL or VIDEO ads. You must <b>always</b> call {@link
     * LantanoAd#load()} method <b>before</b> <b>calling this method</b> so the interstitial can be
     * immediately displayed.
     */
    public void showInterstitial() {
        if (context == null || !isZoneIdOK(zoneId)) {
            throw new LantanoAdException("zoneId can't be either null or empty");
        } else if (isZoneLoading() || adInfos == null) {
            LantanoAdLog.d("Did you call load() method? Maybe there was an error loading ads, or they "
                    + "are not loaded yet");
            return;
        }

        // Works on the array reference taken once here. Every INTERSTITIAL and VIDEO entry is
        // launched, each on its own thread.
        AdInfo[] adInfos = this.adInfos;
        for (AdInfo info : adInfos) {
            if (info.getTypeAdvert() == LantanoAdType.INTERSTITIAL) {
                launchInterstitialActivity(info);
            } else if (info.getTypeAdvert() == LantanoAdType.VIDEO) {
                launchInterstitialActivity(info);
            }
        }
    }

    /**
     * Play a VAST if it's available. You must <b>always</b> call {@link LantanoAd#load()} method
     * <b>before</b> <b>calling this method</b> so video can be immediately displayed.
     */
    public void showVast() {
        if (context == null || !isZoneIdOK(zoneId)) {
            throw new LantanoAdException("zoneId can't be either null or empty");
        } else if (isZoneLoading() || adInfos == null) {
            LantanoAdLog.d("Did you call load() method? Maybe there was an error loading ads, or they "
                    + "are not loaded yet");
            return;
        }

        AdInfo[] adInfos = this.adInfos;
        // play() is called once per VAST entry, so several VAST entries mean several calls.
        for (AdInfo info : adInfos) {
            if (info.getTypeAdvert() == LantanoAdType.VAST) {
                vastPlayer.play();
            }
        }
    }

    /**
     * Setup which parent layout is going to hold the animated banner (fetched from AUTO
     * banner ads). By default, this animated banner is hold by the content view of the current
     * activity. You need to call this method <b>before</b> calling {@link
     * LantanoAd#load()} or
     * any of its variants.
     *
     * @param view parent view object.
     */
    public void setRootLayoutForAnimatedBanner(@NonNull View view) {
        // The view must be a ViewGroup, or the cast throws ClassCastException.
        setRootLayoutForAnimatedBanner((ViewGroup) view);
    }

    /**
     * Setup which parent layout is going to hold the animated banner (fetched from AUTO
     * banner ads). By default, this animated banner is hold by the content view of the current
     * activity. You need to call this method <b>before</b> calling {@link
     * LantanoAd#load()} or any of its variants.
     *
     * @param viewGroup parent viewgroup object.
     */
    public void setRootLayoutForAnimatedBanner(@NonNull ViewGroup viewGroup) {
        rootLayoutForAnimatedBanner = viewGroup;
    }

    /**
     * Adds a listener that watches some events during the ad request.
     *
     * @param listener {@link com.lantano.adsmobusi.LantanoAdListener} object
     */
    public void setListener(@Nullable LantanoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Tells you if zoneId is valid.
     *
     * @return true if zoneId is neither null nor blank, false otherwise
     */
    private boolean isZoneIdOK(@NonNull String zoneId) {
        // Null is checked despite the annotation. Whitespace-only ids are rejected as well.
        return zoneId != null && !TextUtils.isEmpty(zoneId.trim());
    }

    /**
     * Check if the LantanoAdActivity is declared in the application AndroidManifest.xml file.
     */
    private void checkIsActivityDeclared() {
        Intent intent = new Intent(context, LantanoAdActivity.class);
        // An explicit-component intent resolves only if the activity is declared in the manifest,
        // so an empty result means a missing declaration.
        List list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() <= 0) {
            throw new LantanoAdException(
                    "Missing LantanoAdActivity declaration in the AndroidManifest.xml file");
        }

        // Also check for the VAST player
        Intent intentVast = new Intent(context, LantanoVASTActivity.class);
        List listVast = context.getPackageManager().queryIntentActivities(intentVast,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (listVast.size() <= 0) {
            throw new LantanoAdException(
                    "Missing LantanoVASTActivity declaration in the AndroidManifest.xml file");
        }
    }

    /**
     * Check if the Internet and Network State permissions are declared in the application
     * AndroidManifest.xml file.
     */
    private void checkPermissions() {
        // Both INTERNET and ACCESS_NETWORK_STATE are required. A missing one throws during
        // construction.
        int permission = context.checkCallingOrSelfPermission(Manifest.permission.INTERNET);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            throw new LantanoAdException("Missing <uses-permission android:name=\"android.permission"
                    + ".INTERNET\" /> entry in the AndroidManifest.xml file");
        }

        permission = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            throw new LantanoAdException("Missing <uses-permission android:name=\"android.permission"
                    + ".ACCESS_NETWORK_STATE\" /> entry in the AndroidManifest.xml file");
        }
    }

    /**
     * Builds a new view tree for each animated banner instead of reusing the fixed child views,
     * because it is added to an outside container. Every clickable part gets the shared click
     * listener and the ad link URL as its tag. It is null when the image can't be decoded or sized.
     */
    @Nullable
    private FrameLayout createAnimatedBannerLayout(@NonNull AdInfo adInfo,
            byte[] bytes) {
        FrameLayout layoutBanner = new FrameLayout(context);
        // Only the 300x250 format gets a dimmed backdrop (alpha 210 of 255, about 82% opaque
        // black). Other sizes are transparent.
        if (adInfo.getBannerSize() == Constants.BannerSize.B300x250) {
            layoutBanner.setBackgroundColor(TRANSLUCENT_BACKGROUND_COLOR);
        } else {
            layoutBanner.setBackgroundColor(Color.TRANSPARENT);
        }

        if (adInfo.getBannerSize() == Constants.BannerSize.NATIVE) {
            LinearLayout linearLayoutNativeBanner = new LinearLayout(context);
            linearLayoutNativeBanner.setBackgroundColor(NATIVE_BACKGROUND_COLOR);
            linearLayoutNativeBanner.setOnClickListener(adOnClickListener);
            linearLayoutNativeBanner.setOrientation(LinearLayout.HORIZONTAL);

            ImageView imageNativeBanner = new ImageView(context);
            imageNativeBanner.setBackgroundColor(Color.TRANSPARENT);
            imageNativeBanner.setScaleType(ImageView.ScaleType.FIT_XY);
            imageNativeBanner.setOnClickListener(adOnClickListener);
            imageNativeBanner.setAdjustViewBounds(true);
            LinearLayout.LayoutParams imageNativeLayoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            imageNativeLayoutParams.leftMargin = 10;
            imageNativeLayoutParams.topMargin = 10;
            imageNativeLayoutParams.rightMargin = 10;
            imageNativeLayoutParams.bottomMargin = 10;
            linearLayoutNativeBanner.addView(imageNativeBanner, imageNativeLayoutParams);

            TextView textNativeBanner = new TextView(context);
            textNativeBanner.setOnClickListener(adOnClickListener);
            textNativeBanner.setMaxLines(2);
            textNativeBanner.setGravity(Gravity.CENTER_VERTICAL);
            textNativeBanner.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams textNativeLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            textNativeLayoutParams.leftMargin = 10;
            textNativeLayoutParams.topMargin = 10;
            textNativeLayoutParams.rightMargin = 10;
            textNativeLayoutParams.bottomMargin = 10;
            linearLayoutNativeBanner.addView(textNativeBanner, textNativeLayoutParams);

            ImageView imageStoreNativeBanner = new ImageView(context);
            imageStoreNativeBanner.setBackgroundColor(Color.TRANSPARENT);
            imageStoreNativeBanner.setScaleType(ImageView.ScaleType.FIT_XY);
            imageStoreNativeBanner.setOnClickListener(adOnClickListener);
            imageStoreNativeBanner.setAdjustViewBounds(true);
            LinearLayout.LayoutParams imageStoreNativeLayoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            imageStoreNativeLayoutParams.rightMargin = 10;
            linearLayoutNativeBanner.addView(imageStoreNativeBanner, imageStoreNativeLayoutParams);
            imageStoreNativeBanner.setImageDrawable(
                    ButtonImage.STORE_BUTTON.getDrawable(context));

            int sizeClosePx = ImageUtils.dpToPx(context, 35);
            final ImageView imageClose = new ImageView(context);
            imageClose.setBackgroundColor(Color.TRANSPARENT);
            imageClose.setImageDrawable(
                    ButtonImage.CLOSE_BUTTON.getDrawable(context));
            imageClose.setOnClickListener(new AnimatedBannerCloseListener(this, imageClose, adInfo));
            // Visibility 0 sets the close button GONE and never adds it to the row. Any other
            // value adds it, first (left) for position 0 and last otherwise.
            if (adInfo.getBannerCloseVisibility() == 0) {
                imageClose.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams imageCloseLayoutParams =
                        new LinearLayout.LayoutParams(sizeClosePx, sizeClosePx);
                // Position 0 puts the close button first (left)
                if (adInfo.getBannerClosePosition() == 0) {
                    linearLayoutNativeBanner.addView(imageClose, 0,
                            imageCloseLayoutParams);
                } else {
                    linearLayoutNativeBanner.addView(imageClose, imageCloseLayoutParams);
                }
            }

            layoutBanner.addView(linearLayoutNativeBanner);

            // Empty or undecodable image bytes give a null bitmap, and no banner.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                return null;
            }
            imageNativeBanner.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
            imageNativeBanner.setTag(adInfo.getLinkUrl());
            // The title and description share two lines at most.
            textNativeBanner.setText(adInfo.getTitle() + "\n" + adInfo.getDescription());
            textNativeBanner.setTag(adInfo.getLinkUrl());
            imageStoreNativeBanner.setTag(adInfo.getLinkUrl());

            int width = calculateBannerWidth();
            int height = calculateBannerHeight(adInfo, bitmap.getWidth(), bitmap.getHeight());

            linearLayoutNativeBanner.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            linearLayoutNativeBanner.setTag(adInfo.getLinkUrl());
            linearLayoutNativeBanner.setVisibility(View.VISIBLE);
        } else {
            // The GIF decoder is chosen if either URL contains ".gif", ignoring case. The bytes
            // still come from the image for the current orientation.
            if (adInfo.getImgUrlPortrait().toLowerCase().contains(".gif")
                    || adInfo.getImgUrlLandscape().toLowerCase().contains(".gif")) {
                GifImageView gifImage = new GifImageView(context);
                gifImage.setBackgroundColor(Color.TRANSPARENT);
                gifImage.setScaleType(ImageView.ScaleType.FIT_XY);
                gifImage.setOnClickListener(adOnClickListener);
                // Any exception while decoding or sizing leaves no banner to show.
                try {
                    gifImage.setGifData(bytes);
                    int width = calculateBannerWidth();
                    int height =
                            calculateBannerHeight(adInfo, gifImage.getFrameWidth(), gifImage.getFrameHeight());
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    gifImage.setTag(adInfo.getLinkUrl());
                    gifImage.setAdjustViewBounds(true);
                    gifImage.startAnimation();
                    layoutBanner.addView(gifImage, layoutParams);
                } catch (Exception e) {
                    return null;
                }
            } else {
                ImageView imageBanner = new ImageView(context);
                imageBanner.setBackgroundColor(Color.TRANSPARENT);
                imageBanner.setScaleType(ImageView.ScaleType.FIT_XY);
                imageBanner.setOnClickListener(adOnClickListener);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    imageBanner.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                    int width = calculateBannerWidth();
                    int height =
                            calculateBannerHeight(adInfo, bitmap.getWidth(), bitmap.getHeight());
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    imageBanner.setTag(adInfo.getLinkUrl());
                    imageBanner.setAdjustViewBounds(true);
                    layoutBanner.addView(imageBanner, layoutParams);
                } catch (Exception e) {
                    return null;
                }
            }

            // A 300x250 banner gets a close button only when visibility is exactly 1.
            if (adInfo.getBannerSize() == Constants.BannerSize.B300x250 &&
                    adInfo.getBannerCloseVisibility() == 1) {
                int sizeClosePx = ImageUtils.dpToPx(context, 35);
                int marginPx = ImageUtils.dpToPx(context, 2);
                final ImageView imageClose = new ImageView(context);
                imageClose.setBackgroundColor(Color.TRANSPARENT);
                imageClose.setImageDrawable(
                        ButtonImage.CLOSE_BUTTON.getDrawable(context));
                imageClose.setOnClickListener(new AnimatedBannerCloseListener(this, imageClose, adInfo));
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                FrameLayout.LayoutParams imageParams =
                        new FrameLayout.LayoutParams(sizeClosePx, sizeClosePx);
                if (adInfo.getBannerClosePosition() == 0) {
                    imageParams.leftMargin = marginPx;
                } else {
                    // For the right side, the button is pushed across with a left margin of screen
                    // width minus button size minus margin. At density 3 on a 1080 px screen that
                    // is 1080 - 105 - 6 = 969 px.
                    imageParams.leftMargin = metrics.widthPixels - sizeClosePx - marginPx;
                }
                imageParams.topMargin = marginPx;
                imageParams.rightMargin = marginPx;
                imageParams.bottomMargin = marginPx;
                layoutBanner.addView(imageClose, imageParams);
            }
        }

        return layoutBanner;
    }

    /**
     * Creates the main layout for downloading and displaying ads.
     */
    private void createLayout() {
        imageBanner = new ImageView(context);
        imageBanner.setBackgroundColor(Color.TRANSPARENT);
        imageBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        imageBanner.setOnClickListener(adOnClickListener);
        // Height 0 keeps the view from taking space until inflateManualBanner gives it real layout
        // params.
        LayoutParams layoutFrameImageBanner = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        layoutFrameImageBanner.gravity = Gravity.CENTER_HORIZONTAL;
        this.addView(imageBanner, layoutFrameImageBanner);

        gifView = new GifImageView(context);
        gifView.setBackgroundColor(Color.TRANSPARENT);
        gifView.setScaleType(ImageView.ScaleType.FIT_XY);
        gifView.setOnClickListener(adOnClickListener);
        LayoutParams layoutFrameGifBanner = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        layoutFrameImageBanner.gravity = Gravity.CENTER_HORIZONTAL;
        this.addView(gifView, layoutFrameGifBanner);

        createNativeLayout();
    }

    /**
     * Creates the layout for the Native banner
     */
    private void createNativeLayout() {
        linearLayoutNativeBanner = new LinearLayout(context);
        linearLayoutNativeBanner.setBackgroundColor(NATIVE_BACKGROUND_COLOR);
        linearLayoutNativeBanner.setOnClickListener(adOnClickListener);
        linearLayoutNativeBanner.setOrientation(LinearLayout.HORIZONTAL);
        // Height 0 until a native ad is inflated, for the same reason as the image banner.
        LayoutParams nativeBannerLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        this.addView(linearLayoutNativeBanner, nativeBannerLayoutParams);

        imageNativeBanner = new ImageView(context);
        imageNativeBanner.setBackgroundColor(Color.TRANSPARENT);
        imageNativeBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        imageNativeBanner.setOnClickListener(adOnClickListener);
        imageNativeBanner.setAdjustViewBounds(true);
        LinearLayout.LayoutParams imageNativeLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imageNativeLayoutParams.leftMargin = 10;
        imageNativeLayoutParams.topMargin = 10;
        imageNativeLayoutParams.rightMargin = 10;
        imageNativeLayoutParams.bottomMargin = 10;
        linearLayoutNativeBanner.addView(imageNativeBanner, imageNativeLayoutParams);

        textNativeBanner = new TextView(context);
        textNativeBanner.setOnClickListener(adOnClickListener);
        textNativeBanner.setMaxLines(2);
        textNativeBanner.setGravity(Gravity.CENTER_VERTICAL);
        textNativeBanner.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams textNativeLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        textNativeLayoutParams.leftMargin = 10;
        textNativeLayoutParams.topMargin = 10;
        textNativeLayoutParams.rightMargin = 10;
        textNativeLayoutParams.bottomMargin = 10;
        linearLayoutNativeBanner.addView(textNativeBanner, textNativeLayoutParams);

        imageStoreNativeBanner = new ImageView(context);
        imageStoreNativeBanner.setBackgroundColor(Color.TRANSPARENT);
        imageStoreNativeBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        imageStoreNativeBanner.setOnClickListener(adOnClickListener);
        imageStoreNativeBanner.setAdjustViewBounds(true);
        LinearLayout.LayoutParams imageStoreNativeLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        imageStoreNativeLayoutParams.rightMargin = 10;
        linearLayoutNativeBanner.addView(imageStoreNativeBanner, imageStoreNativeLayoutParams);
        imageStoreNativeBanner.setImageDrawable(
                ButtonImage.STORE_BUTTON.getDrawable(context));
    }

    /**
     * Inflates a manual banner using the provided ad
     */
    private void inflateManualBanner(@NonNull AdInfo adInfo, @NonNull byte[] bytes) {
        // All three fixed views are hidden first, so exactly one becomes visible for the new ad.
        gifView.setVisibility(View.GONE);
        imageBanner.setVisibility(View.GONE);
        linearLayoutNativeBanner.setVisibility(View.GONE);

        if (adInfo.getBannerSize() == Constants.BannerSize.NATIVE) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                return;
            }
            imageNativeBanner.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
            imageNativeBanner.setTag(adInfo.getLinkUrl());
            textNativeBanner.setText(adInfo.getTitle() + "\n" + adInfo.getDescription());
            textNativeBanner.setTag(adInfo.getLinkUrl());
            imageStoreNativeBanner.setTag(adInfo.getLinkUrl());

            // The previous close button is removed before a new one is added, so the row never
            // holds more than one.
            if (imageNativeClose != null) {
                linearLayoutNativeBanner.removeView(imageNativeClose);
            }

            // Unlike the animated native banner, the close button is created only for visibility
            // exactly 1.
            if (adInfo.getBannerCloseVisibility() == 1) {
                int sizeClosePx = ImageUtils.dpToPx(context, 35);
                imageNativeClose = new ImageView(context);
                imageNativeClose.setBackgroundColor(Color.TRANSPARENT);
                imageNativeClose.setImageDrawable(
                        ButtonImage.CLOSE_BUTTON.getDrawable(context));
                imageNativeClose.setOnClickListener(new BannerCloseListener(this));
                LinearLayout.LayoutParams imageCloseLayoutParams =
                        new LinearLayout.LayoutParams(sizeClosePx, sizeClosePx);
                if (adInfo.getBannerClosePosition() == 0) {
                    linearLayoutNativeBanner.addView(imageNativeClose, 0,
                            imageCloseLayoutParams);
                } else {
                    linearLayoutNativeBanner.addView(imageNativeClose, imageCloseLayoutParams);
                }
            }

            int width = calculateBannerWidth();
            int height = calculateBannerHeight(adInfo, bitmap.getWidth(), bitmap.getHeight());

            LayoutParams layoutParams = new LayoutParams(width, height);
            linearLayoutNativeBanner.setLayoutParams(layoutParams);
            linearLayoutNativeBanner.setTag(adInfo.getLinkUrl());
            linearLayoutNativeBanner.setVisibility(View.VISIBLE);
        } else {
            if (adInfo.getImgUrlPortrait().toLowerCase().contains(".gif")
                    || adInfo.getImgUrlLandscape().toLowerCase().contains(".gif")) {
                // On failure the GIF view stays GONE from the hiding step above, so the banner
                // shows nothing.
                try {
                    gifView.setGifData(bytes);
                    int width = calculateBannerWidth();
                    int height = calculateBannerHeight(adInfo, gifView.getFrameWidth(), gifView.getFrameHeight());
                    LayoutParams layoutParams = new LayoutParams(width, height);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    gifView.setVisibility(View.VISIBLE);
                    gifView.setLayoutParams(layoutParams);
                    gifView.setAdjustViewBounds(true);
                    gifView.setTag(adInfo.getLinkUrl());
                    gifView.startAnimation();
                } catch (Exception e) {
                }
            } else {
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    imageBanner.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                    int width = calculateBannerWidth();
                    int height = calculateBannerHeight(adInfo, bitmap.getWidth(), bitmap.getHeight());
                    LayoutParams layoutParams = new LayoutParams(width, height);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    imageBanner.setVisibility(View.VISIBLE);
                    imageBanner.setLayoutParams(layoutParams);
                    imageBanner.setAdjustViewBounds(true);
                    imageBanner.setTag(adInfo.getLinkUrl());
                } catch (Exception e) {
                }
            }
        }
    }

    private int calculateBannerWidth() {
        // Banners always span the parent's width.
        return LayoutParams.MATCH_PARENT;
    }

    /**
     * Calculates the height for the provided ad banner using its specifications and the size of
     * its image
     *
     * @param bannerWidth - the width of the banner image
     * @param bannerHeight - the height of the banner image
     */
    private int calculateBannerHeight(@NonNull AdInfo adInfo, int bannerWidth, int bannerHeight) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int h;
        int heightScreen = metrics.heightPixels;
        int widthScreen = metrics.widthPixels;
        boolean isLandscape;

        // A 300x250 banner ignores the image size and takes a share of the screen height.
        // Landscape 1920x1080 gives 1080 * 2 / 3 = 720 px; portrait 1080x1920 gives 1920 / 3 = 640
        // px.
        if (adInfo.getBannerSize() == Constants.BannerSize.B300x250) {
            isLandscape = (widthScreen > heightScreen);
            if (isLandscape) {
                return (heightScreen * 2 / 3);
            } else {
                return (heightScreen / 3);
            }
        } else {
            float value = bannerHeight;
            if (adInfo.getBannerSize() == Constants.BannerSize.NATIVE) {
                // Native banners are capped at 70 dp whatever the image height. At density 3 that
                // is 210 px, so a 100x100 icon on a 1080 px screen is cut from 1080 to 210.
                value = 70;
            }
            Resources r = getResources();
            float pxMax = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    r.getDisplayMetrics());
            // Non-native banners keep the image aspect ratio across the full screen width, capped
            // at the image's own height read as dp. For example, a 320x50 image on a 1080 px wide
            // screen at density 3 gives 1080 * 50 / 320 = 168, which is capped at 50 dp = 150 px.
            h = widthScreen * bannerHeight / bannerWidth;
            if (h > pxMax) {
                h = (int) pxMax;
            }
            return h;
        }
    }

    private void animateBannerLayoutIn(@NonNull AdInfo adInfo) {
        TranslateAnimation translateAnimation;

        Constants.BannerAutoPosition position = adInfo.getPosition();
        if (position == Constants.BannerAutoPosition.BOTTOM) {
            // RELATIVE_TO_SELF distances are fractions of the banner's own height. Bottom banners
            // slide up from one height below, and top banners slide down from one height above.
            translateAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        } else {
            translateAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        }
        translateAnimation.setDuration(DURATION_ANIMATION_IN);
        layoutBannerAuto.startAnimation(translateAnimation);

        // Add timer for animate Out and removing layout
        new Handler().postDelayed(new BannerAnimateOutTask(this, position, adInfo),
                DURATION_ANIMATION_IN + (adInfo.getTimeout() * 1000));
    }

    /**
     * Mirrors the in animation in reverse. It does nothing when no animated banner is present.
     */
    final void animateBannerLayoutOut(Constants.BannerAutoPosition position, @NonNull AdInfo adInfo,
            boolean isTimer) {
        if (layoutBannerAuto != null) {
            TranslateAnimation anim;

            if (position == Constants.BannerAutoPosition.BOTTOM) {
                anim = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
            } else {
                anim = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
            }
            anim.setDuration(DURATION_ANIMATION_OUT);
            anim.setAnimationListener(new BannerAnimationListener(this, adInfo, isTimer));
            layoutBannerAuto.startAnimation(anim);
        }
    }

    final void removeAnimatedBannerLayout(@NonNull AdInfo adInfo, boolean isTimer) {
        // Posting defers the removal to a later message on this thread's looper instead of running
        // it inside the caller.
        new Handler().post(new RemoveAutoBannerTask(this, isTimer, adInfo));
    }

    final void refreshImagesTask(@NonNull AdInfo adInfo) {
        new ImageLoadTask(new BannerLoadCallback(this, adInfo)).execute(adInfo);
    }

    final void loadImagesTask(@NonNull AdInfo adInfo) {
        new ImageLoadTask(new ImmediateAdCallback(this, adInfo)).execute(adInfo);
    }

    /**
     * Any orientation other than portrait, including undefined, uses the landscape image.
     */
    private byte[] getArrayImage(@NonNull AdInfo adInfo) {
        byte[] imageBytes;

        boolean isPortrait = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            imageBytes = adInfo.getImgPortrait();
        } else {
            imageBytes = adInfo.getImgLandscape();
        }

        return imageBytes;
    }

    final void refreshAutoAd(LantanoAdType typeAdvert) {
        new FetchAdsTask(context, zoneId, new AdsRefreshCallback(this, typeAdvert)).execute();
    }

    /**
     * Shows an animated banner using the provided ad object.
     *
     * @param adInfo the ad object containing all its data
     */
    final void showAnimatedBanner(@NonNull AdInfo adInfo) {
        layoutBannerAuto = createAnimatedBannerLayout(adInfo, getArrayImage(adInfo));
        if (layoutBannerAuto == null) {
            return;
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (adInfo.getPosition() == Constants.BannerAutoPosition.TOP) {
            params.gravity = Gravity.TOP;
        } else {
            params.gravity = Gravity.BOTTOM;
        }
        ViewGroup container;
        if (rootLayoutForAnimatedBanner != null) {
            container = rootLayoutForAnimatedBanner;
        } else {
            // With no root layout set, context must be an Activity. The banner is then placed in
            // the window's content view.
            container = ((Activity) context).getWindow().getDecorView().findViewById(
                    android.R.id.content);
        }
        // The banner must be attached and layoutBannerAuto assigned before animateBannerLayoutIn,
        // which animates that field.
        container.addView(layoutBannerAuto, params);
        animateBannerLayoutIn(adInfo);

        // Ping URL
        new UrlPingTask(adInfo.getPixelUrl()).execute();

        LantanoAdLog.d("Banner has been displayed");

        // Calling listener
        if (listener != null) {
            listener.onAdBannerShowed();
        }
    }

    /**
     * Opens the ad link with an external app through an ACTION_VIEW intent.
     */
    final void showClick(@NonNull Context context, @NonNull AdInfo adInfo) {
        // Any failure to start the activity, such as no app handling the URI, is ignored.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getLinkUrl()));
            context.startActivity(browserIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Shows a banner using the provided ad object
     *
     * @param adInfo the ad object containing all its data.
     */
    final void showBanner(@NonNull AdInfo adInfo) {
        // AUTO_ON banners slide into an outside container. All other states fill this view in
        // place.
        if (adInfo.getAuto() == Constants.AutoStates.AUTO_ON) {
            showAnimatedBanner(adInfo);
        } else {
            showManualBanner(adInfo);
        }
    }

    final void showManualBanner(@NonNull AdInfo adInfo) {
        inflateManualBanner(adInfo, getArrayImage(adInfo));
        // An image that could not be decoded or sized left every banner view hidden
        if (imageBanner.getVisibility() != View.VISIBLE && gifView.getVisibility() != View.VISIBLE
                && linearLayoutNativeBanner.getVisibility() != View.VISIBLE) {
            return;
        }

        // Ping URL
        new UrlPingTask(adInfo.getPixelUrl()).execute();

        LantanoAdLog.d("Banner has been displayed");

        // Calling listener
        if (listener != null) {
            listener.onAdBannerShowed();
        }
    }

    /**
     * Shows an interstitial ad using the provided ad object, only when it is in auto mode
     *
     * @param adInfo the ad object containing all its data.
     */
    final void showInterstitial(@NonNull AdInfo adInfo) {
        // Manual interstitials are not launched here; they wait for the public showInterstitial().
        if (adInfo.getAuto() == Constants.AutoStates.AUTO_ON) {
            launchInterstitialActivity(adInfo);
        }
    }

    /**
     * Launches the interstitial from a separate thread.
     *
     * @param adInfo the interstitial ad object
     */
    final void launchInterstitialActivity(@NonNull AdInfo adInfo) {
        // The thread only runs the task; the activity launch itself is left to
        // DelayedBannerRunnable.
        new Thread(new DelayedBannerRunnable(this, adInfo)).start();
    }
}
