/*
 * The code is fixed when a result is made, and the other fields start null and are set afterwards.
 * The three constants are shared instances, and equals compares codes only, so callers check a
 * result against them with equals. Setting a field on a constant would change it for every caller,
 * so a result that carries data is made with the constructor.
 */
package com.lanrato.riversdk.global.model;

/**
 * The outcome the captcha page reports: SUCCESS with the ticket and random string to resend with,
 * FAIL with the captcha's error, or CANCEL. Results are equal when their codes are.
 */
public class CaptchaVerifyResult {

    public static final CaptchaVerifyResult SUCCESS = new CaptchaVerifyResult(1);
    public static final CaptchaVerifyResult FAIL = new CaptchaVerifyResult(0);
    public static final CaptchaVerifyResult CANCEL = new CaptchaVerifyResult(-1);

    private final int code;
    private String appId;
    private String errorCode;
    private String errorMessage;
    private String captchaTicket;
    private String captchaRandstr;

    /**
     * Any int is accepted; only 1, 0 and -1 equal one of the constants.
     */
    public CaptchaVerifyResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getCaptchaTicket() {
        return captchaTicket;
    }

    public void setCaptchaTicket(String captchaTicket) {
        this.captchaTicket = captchaTicket;
    }

    public String getCaptchaRandstr() {
        return captchaRandstr;
    }

    public void setCaptchaRandstr(String captchaRandstr) {
        this.captchaRandstr = captchaRandstr;
    }

    @Override
    public boolean equals(Object o) {
        // A result with code 0 and an error set is equal to FAIL, whatever its other fields hold.
        return o instanceof CaptchaVerifyResult && ((CaptchaVerifyResult) o).code == code;
    }

    @Override
    public int hashCode() {
        // The code itself, so results that are equal always have equal hashes.
        return code;
    }
}
