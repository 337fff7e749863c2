package com.lanrato.riversdk.core.log.beans;

/**
 * The work order a log upload belongs to, as the support page created it: the feedback it relates
 * to, the upload's id and the token that allows it.
 */
public class InitRequestResult {

    private final String uploadRelateId;
    private final String uploadId;
    private final String token;

    public InitRequestResult(String uploadRelateId, String uploadId, String token) {
        this.uploadRelateId = uploadRelateId;
        this.uploadId = uploadId;
        this.token = token;
    }

    public String getUploadRelateId() {
        return uploadRelateId;
    }

    public String getUploadId() {
        return uploadId;
    }

    public String getToken() {
        return token;
    }
}
