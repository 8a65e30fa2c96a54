package com.melrotec.loyaltyapp.managers;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.melrotec.loyaltyapp.utils.GLog;
import com.melrotec.loyaltyapp.utils.GUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Posts to the backend. post calls BASE_URL (the profile/* paths), postData and postImage call
 * BASE_URL_MOBII. The JVM system property loyalty.baseUrl, when set (e.g. "http://127.0.0.1:8080/"),
 * replaces both base URLs.
 * The answer arrives on the caller's looper. A thread without a looper (an IntentService's worker)
 * gets a SyncHttpClient instead: the request runs on that thread and the callback is called there
 * before the method returns.
 */
public class GNetworkManager {

    public static final String BASE_URL_PROPERTY = "loyalty.baseUrl";

    private static AsyncHttpClient asyncHttpClient;
    private static SyncHttpClient syncHttpClient;

    public interface NetworkInterface {
        void onResponse(GApiResponseWrapper response);
    }

    public static void post(Context context, String path, StringEntity entity, NetworkInterface networkInterface) {
        postEntity(context, baseUrl(GNetworkConstants.BASE_URL) + path, entity, networkInterface);
    }

    public static void postData(Context context, String path, StringEntity entity, NetworkInterface networkInterface) {
        postEntity(context, baseUrl(GNetworkConstants.BASE_URL_MOBII) + path, entity, networkInterface);
    }

    /**
     * Sends params as a multipart form (the picture uploads user/addimage and warranty/addimage).
     */
    public static void postImage(Context context, String path, RequestParams params, NetworkInterface networkInterface) {
        if (!GUtils.isInternetOn(context)) {
            networkError(networkInterface);
            return;
        }
        String url = baseUrl(GNetworkConstants.BASE_URL_MOBII) + path;
        GLog.log("Request>>>" + url);
        client().post(context, url, params, new ResponseHandler(networkInterface));
    }

    private static void postEntity(Context context, String url, StringEntity entity, NetworkInterface networkInterface) {
        if (!GUtils.isInternetOn(context)) {
            networkError(networkInterface);
            return;
        }
        GLog.log("Request>>>" + url);
        client().post(context, url, entity, GNetworkConstants.REQUEST_BODY_CONTENT_TYPE, new ResponseHandler(networkInterface));
    }

    private static String baseUrl(String writtenUrl) {
        return System.getProperty(BASE_URL_PROPERTY, writtenUrl);
    }

    private static synchronized AsyncHttpClient client() {
        if (Looper.myLooper() == null) {
            if (syncHttpClient == null) {
                syncHttpClient = new SyncHttpClient();
                syncHttpClient.setTimeout(GNetworkConstants.ERROR_TIME_OUT);
            }
            return syncHttpClient;
        }
        if (asyncHttpClient == null) {
            asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.setTimeout(GNetworkConstants.ERROR_TIME_OUT);
        }
        return asyncHttpClient;
    }

    private static void networkError(NetworkInterface networkInterface) {
        networkInterface.onResponse(new GApiResponseWrapper(false, GNetworkConstants.NETWORK_ERROR_MESSAGE, new JSONObject()));
    }

    /**
     * Made on the calling thread, so loopj delivers to that thread's looper (or, without one, on the
     * thread that runs the request).
     */
    private static class ResponseHandler extends TextHttpResponseHandler {

        private final NetworkInterface networkInterface;

        ResponseHandler(NetworkInterface networkInterface) {
            this.networkInterface = networkInterface;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            GLog.log("Response>>>" + responseString);
            JSONObject json;
            try {
                json = new JSONObject(responseString);
            } catch (JSONException | NullPointerException e) {
                networkInterface.onResponse(new GApiResponseWrapper(false, GNetworkConstants.API_ERROR_MESSAGE, new JSONObject()));
                return;
            }
            networkInterface.onResponse(new GApiResponseWrapper(true, json.optString("Status"), json));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            GLog.logError("Failure>>>" + statusCode + " " + throwable);
            // Status 0 means no HTTP answer at all (no route, refused, timed out).
            String message = statusCode == 0 ? GNetworkConstants.NETWORK_ERROR_MESSAGE : GNetworkConstants.API_ERROR_MESSAGE;
            networkInterface.onResponse(new GApiResponseWrapper(false, message, new JSONObject()));
        }
    }
}
