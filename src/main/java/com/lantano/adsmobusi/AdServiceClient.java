/*
 * Fetches a zone's ad list from the ad service with an HTTP GET and turns the JSON reply into
 * AdInfo objects; it also sends GET requests whose bodies are never read, for tracking URLs and
 * the referrer pixel. A fetch goes through fetchAds and then sendGetRequest, which gets its
 * headers from setHeaders and its body from readResponse and readStream. checkResponse then checks
 * the text, and parseAdList and parseAdInfo run only on success. The static cookieManager is the
 * shared state: readResponse fills it from Set-Cookie headers and setHeaders sends it on later
 * fetches. The network methods block, so FetchAdsTask, UrlPingTask and ReferrerPixelTask call them
 * from background threads.
 */
package com.lantano.adsmobusi;

import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdServiceClient {

    /**
     * Lives for the whole process; pingUrl and sendReferrerPixel neither read it nor add to it.
     */
    private final static CookieManager cookieManager = new CookieManager();

    private static void setHeaders(HttpURLConnection urlConnection, String key) {
        urlConnection.setRequestProperty("Content-type", "application/json");
        urlConnection.setRequestProperty("token", key);
        urlConnection.setRequestProperty("Cookie", TextUtils.join(";",  cookieManager.getCookieStore().getCookies()));
    }

    /**
     * Any status other than the KO constant's text, compared ignoring case, gives OK. Text that
     * isn't a JSON object, or has no status, lands in the catch and gives KO, and so does the
     * empty string readResponse returns on failure. With parse set, a KO reply also logs data.msg,
     * and a KO without that field is logged as a parse error.
     */
    @NonNull
    private static String checkResponse(@NonNull String data, boolean parse) {

        try {
            ApiResponse apiResponse = new ApiResponse();
            JSONObject jso = new JSONObject(data);
            apiResponse.setStatus(jso.getString("status"));
            if (!apiResponse.getStatus().equalsIgnoreCase(Constants.HTTPResponse.KO.toString())) {
                return Constants.HTTPResponse.OK.toString();
            } else {
                if (parse) {
                    JSONObject jsonData = jso.getJSONObject("data");
                    apiResponse.setMsg(jsonData.getString("msg"));
                    LantanoAdLog.d(apiResponse.getMsg());
                }
            }
        } catch (Exception e) {
            LantanoAdLog.d("Unknown error parsing response");
        }
        return Constants.HTTPResponse.KO.toString();
    }

    /**
     * Returns null when the request fails, the status is KO or the list can't be parsed; a reply
     * with an empty data array gives an empty array, not null.
     */
    @Nullable static AdInfo[] fetchAds(@NonNull String zoneId, @NonNull String company, int screenWidth, @NonNull String defaultUserAgent) {
        CookieHandler.setDefault(new CookieManager());

        String agent;
        if (TextUtils.isEmpty(defaultUserAgent)) {
            agent = "ANDROID " + Build.VERSION.RELEASE;
        } else {
            agent = defaultUserAgent;
        }
        String jsonString = sendGetRequest("https://apps.adservice.example/sdk/service.php", zoneId, company, screenWidth, agent);
        if (checkResponse(jsonString, LantanoAdLog.isLoggable()).equalsIgnoreCase(Constants.HTTPResponse.OK.toString())) {
            return parseAdList(jsonString);
        }
        return null;
    }

    /**
     * Each string parameter is escaped with Uri.encode and appended after "?", so serviceUrl must
     * not carry a query of its own; any failure returns the KO constant's text instead of a body.
     */
    @NonNull private static String sendGetRequest(@NonNull String serviceUrl, @NonNull String zoneId, @NonNull String company, int screenWidth, @NonNull String defaultUserAgent) {
        HttpURLConnection urlConnection = null;

        try {
            String queryString = "?so=Android&id_zone=" + Uri.encode(zoneId) + "&company=" + Uri.encode(company) + "&width=" + screenWidth +"&agent="+Uri.encode(defaultUserAgent) ;
            URL url = new URL(serviceUrl + queryString);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            // An uncompressed body keeps the Content-Length header, which readResponse uses as its
            // read limit, in step with what is actually read.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            // Request headers must be set before connect, since they can't be changed once the
            // connection is open.
            setHeaders(urlConnection, "YOUR_API_TOKEN");

            urlConnection.connect();
            return readResponse(urlConnection);
        } catch (Exception ex) {
            return Constants.HTTPResponse.KO.toString();
        } finally {
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Keeps the data array's order; one missing key or wrongly typed value in any element makes
     * the whole result null rather than a partial list.
     */
    @Nullable private static AdInfo[] parseAdList(@NonNull String response) {
        try {
            JSONObject jso = new JSONObject(response);
            JSONArray jsonData = jso.getJSONArray("data");
            AdInfo[] adsResult = new AdInfo[jsonData.length()];
            for (int i = 0; i < jsonData.length(); i++) {
                JSONObject adObject = jsonData.getJSONObject(i);
                adsResult[i] = parseAdInfo(adObject);
            }
            return adsResult;
        } catch (JSONException e) {
            LantanoAdLog.d("Unknown error parsing response");
            return null;
        }
    }

    /**
     * Every key is required, since getString and getInt throw JSONException when it is absent.
     * Enum fields are decoded by ordinal: value n picks the constant declared at index n, so
     * type_advert 1 maps to the second LantanoAdType constant. Reordering any of these enums
     * changes how server values are read.
     */
    @NonNull private static AdInfo parseAdInfo(@NonNull JSONObject adObject) throws JSONException {
        AdInfo adInfo = new AdInfo();
        adInfo.setZoneId(adObject.getString("id_zone"));
        adInfo.setTypeAdvert(LantanoAdType.values()[adObject.getInt("type_advert")]);
        adInfo.setBannerSize(Constants.BannerSize.values()[adObject.getInt("banner_size")]);
        adInfo.setAuto(Constants.AutoStates.values()[adObject.getInt("auto")]);
        adInfo.setTimeout(adObject.getInt("timeout"));
        adInfo.setClose(adObject.getInt("close"));
        adInfo.setRepeatTime(adObject.getInt("repeat_time"));
        adInfo.setPosition(Constants.BannerAutoPosition.values()[adObject.getInt("position")]);
        adInfo.setImgUrlPortrait(adObject.getString("img_url_portrait"));
        adInfo.setImgUrlLandscape(adObject.getString("img_url_landscape"));
        adInfo.setVideoUrl(adObject.getString("video_url"));
        adInfo.setMute(Constants.MuteStates.values()[adObject.getInt("mute")]);

        String originalUrl = adObject.getString("link_url");
        adInfo.setLinkUrl(AdvertisingIdHelper.appendSuffix(originalUrl));

        adInfo.setPixelUrl(adObject.getString("pixel_url"));
        adInfo.setTitle(adObject.getString("title"));
        adInfo.setDescription(adObject.getString("description"));
        adInfo.setBannerClosePosition(adObject.getInt("banner_close_position"));
        adInfo.setBannerCloseVisibility(adObject.getInt("banner_close_visibility"));
        adInfo.setInterstitialClosePosition(adObject.getInt("interstitial_close_position"));
        return adInfo;
    }

    private static @NonNull String readResponse(@NonNull HttpURLConnection urlConnection) {
        List<String> cookiesHeader = urlConnection.getHeaderFields().get("Set-Cookie");
        if (cookiesHeader != null) {
            for (String cookie : cookiesHeader) {
                // Stored under a null URI, so the cookies aren't tied to a host; only the first
                // cookie parsed from each Set-Cookie value is kept.
                cookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
            }
        }

        String contentLength = urlConnection.getHeaderField("Content-Length");
        InputStream is = null;
        try {
            is = urlConnection.getInputStream();
            // A chunked answer has no Content-Length; it is then read to its end
            int len = contentLength == null ? Integer.MAX_VALUE : Integer.parseInt(contentLength);
            return readStream(is, len);
        } catch (Exception e) {
            // Reached when getInputStream throws, for example on an error status, or when
            // Content-Length isn't a number.
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    }

    static void pingUrl(@NonNull String url) {
        HttpURLConnection huc = null;

        try {
            URL urlObject = new URL(url);
            huc = (HttpURLConnection) urlObject.openConnection();
            huc.setReadTimeout(10000);
            huc.setConnectTimeout(15000);
            huc.setRequestMethod("GET");
            huc.setDoInput(true);
            huc.connect();
            // getResponseCode waits for the server's reply status, so the request has really gone
            // out before disconnect.
            huc.getResponseCode();
        } catch (Exception ex) {
        } finally {
            if (huc != null) {
                huc.disconnect();
            }
        }
    }

    static void sendReferrerPixel(@NonNull String service, @NonNull String hash) {
        HttpURLConnection huc = null;

        try {
            String url = "http://pixel.tracking.example/pixel.php/?service=[[SERVICE]]&hash=[[HASH]]".replace("[[SERVICE]]", Uri.encode(service)).replace("[[HASH]]", Uri.encode(hash));
            URL urlObject = new URL(url);
            huc = (HttpURLConnection) urlObject.openConnection();
            huc.setReadTimeout(10000);
            huc.setConnectTimeout(15000);
            huc.setRequestMethod("GET");
            huc.setDoInput(true);
            huc.connect();
            huc.getResponseCode();
            LantanoAdLog.d("ReferrerReceiver sent");
        } catch (Exception e) {
            // Ignore
        } finally {
            if (huc != null) {
                huc.disconnect();
            }
        }
    }

    /**
     * Stops at len characters or at end of stream. The buffer is capped at 8192 chars, so an
     * unknown length of Integer.MAX_VALUE doesn't allocate a huge array. With len 20000 the reads
     * ask for 8192, 8192 and then 3616 chars, and len 0 returns an empty string without reading.
     */
    @NonNull private static String readStream(@NonNull InputStream stream, int len) throws IOException {
        Reader reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[Math.min(len, 8192)];
        StringBuilder builder = new StringBuilder();
        // A single read may return only part of the body, so keep reading until len chars or end of stream
        int remaining = len;
        while (remaining > 0) {
            int count = reader.read(buffer, 0, Math.min(buffer.length, remaining));
            if (count < 0) {
                break;
            }
            builder.append(buffer, 0, count);
            remaining -= count;
        }
        return builder.toString();
    }

}
