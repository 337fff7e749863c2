package com.lanrato.riversdk.core.firebase.model;

/**
 * What a push check found, sent to the web page as JSON: whether notifications are allowed,
 * Google Play services are there and a push token was had ("1"/"0" each).
 */
public class DetectResultInfo {

    private final String noticePermission;
    private final String gmsAvailable;
    private final String pushToken;

    public DetectResultInfo(String noticePermission, String gmsAvailable, String pushToken) {
        this.noticePermission = noticePermission;
        this.gmsAvailable = gmsAvailable;
        this.pushToken = pushToken;
    }
}
