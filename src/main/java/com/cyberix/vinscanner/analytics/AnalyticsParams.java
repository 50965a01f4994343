/*
 * Collects the event and parameter name constants used for analytics logging, plus a small store
 * of the current user ID, VIN and URL. The stored values are static, so every instance and every
 * static caller reads and writes the same three fields. Some accessors are instance methods and
 * need an object even though they touch only this shared state. Values stay null until first set.
 */
package com.cyberix.vinscanner.analytics;

import java.util.Calendar;

public class AnalyticsParams {
    //Event strings
    public static final String EVENT_WEBVIEW_DISPLAYED = "web_view_displayed";
    public static final String EVENT_VIN_SCAN_CANCELLED = "vin_scan_cancelled";
    public static final String EVENT_VIN_SUBMITTED = "vin_submitted";
    public static final String EVENT_VIN_KEYBOARD_DISPLAYED = "vin_keyboard_displayed";
    public static final String EVENT_VIN_KEYBOARD_CANCELLED = "vin_keyboard_cancelled";
    public static final String EVENT_VIN_SCANNED = "vin_scanned";
    public static final String EVENT_SHOULD_UPLOAD_IMAGE = "should_upload_image";
    public static final String EVENT_SESSION_STARTED = "session_started";
    public static final String EVENT_SSLCONTEXT_NULL = "sslcontext_null" ;
    public static final String EVENT_ERROR_DELETING_QUEUE_FILE = "error_deleting_queue_file" ;
    public static final String EVENT_IGNORE_INVALID_QUEUE_FILE = "ignore_invalid_queue_file" ;
    public static final String EVENT_CAMERA_THREAD_NULL = "camera_thread_null" ;
    public static final String EVENT_URL_VISITED = "url_visited";

    public static final String EVENT_USER_ID_TRACKED = "user_id_tracked";

    //Parameter strings
    public static final String PARAM_TIME_STAMP = "time_stamp";
    public static final String PARAM_USER_ID = "user_id";
    public static final String PARAM_URL = "url";

    /**
     * Shared by all instances; getUserId returns null until setUserId has been called on any
     * instance.
     */
    private static String userId;
    private static String vin;
    private static String url;

    public static String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        AnalyticsParams.userId = userId;
    }

    public static String getVin() {
        return vin;
    }

    public static void setVin(String vin) {
        AnalyticsParams.vin = vin;
    }

    public  String getUrl() {
        return url;
    }

    public static void setUrl(String url) {
        AnalyticsParams.url = url;
    }

    /**
     * Built fresh on each call from the current time, formatted by Date.toString in the device's
     * default time zone.
     */
    public String getTimeStamp() {
        return Calendar.getInstance().getTime().toString();
    }
}
