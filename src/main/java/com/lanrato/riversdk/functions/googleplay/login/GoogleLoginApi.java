/*
 * Drives Google sign-in and sign-out from a host FragmentActivity and reports each outcome by
 * setting that activity's result and finishing it. init builds a GoogleApiClient that asks for a
 * server auth code, an ID token, the profile scope and the email. If Play services are missing,
 * init instead ends the activity with RESULT_CANCELED. The client must be connected through
 * connect before signIn or logout do anything. signIn opens the Google sign-in screen under
 * RC_SIGN_IN, and the host forwards its onActivityResult here; the returned intent becomes a
 * success result with authCode, idToken and userId, or a failure result with code and msg.
 * Connection failures the host passes in become the same failure results.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleLoginApi {

    public static final String TAG = "GoogleLoginApi";

    public static final int LOGIN_BASE_CODE = 55332;
    /**
     * Request code given to startActivityForResult by signIn; onActivityResult acts only on this
     * code.
     */
    public static final int RC_SIGN_IN = 9003;

    /**
     * Result codes set on the host activity: failures carry a string code extra and usually a msg,
     * successes carry either the sign-in extras or the logout code and msg, and cancels carry no
     * intent at all.
     */
    public static final int RESULT_FAILED = 30002;
    public static final int RESULT_SUCCESS = 30003;
    public static final int RESULT_CANCELED = 30004;

    /**
     * Built by init and set to null by destroy; each method that uses it checks for null first, so
     * calls before init or after destroy do nothing.
     */
    private GoogleApiClient googleApiClient;

    private AtomicBoolean loginPending;

    /**
     * Set when the sign-in screen is launched and cleared when its result is handled, so a second
     * signIn in between does not open a second screen.
     */
    private boolean signingIn = false;

    /**
     * 登出Google账号
     */
    public void logout(final FragmentActivity activity) {
        LogHelper.d(TAG, "logout");
        // Signs out only when the client is connected; otherwise no callback runs and the activity
        // gets no result and is not finished.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    // 收到登出的回调 sdk返回结果给游戏
                    handleLogoutResult(activity, status);
                }

            });
        }
    }

    public void destroy() {
        // Disconnects before dropping the client so no connection is left open; init must run
        // again before the client can be used.
        disconnect();

        googleApiClient = null;
    }

    public boolean isPlayServicesAvailable(Context context){
        GoogleApiAvailability mGoogleApiAvailability = GoogleApiAvailability.getInstance();
        // Checked against the application context; any status other than SUCCESS counts as
        // unavailable, including ones the user could resolve.
        int mPlayServicesResultCode = mGoogleApiAvailability.isGooglePlayServicesAvailable(context.getApplicationContext());
        return ConnectionResult.SUCCESS == mPlayServicesResultCode;
    }

    public void init(FragmentActivity activity, String serverClientId,
                     GoogleApiClient.ConnectionCallbacks onSuccessedlListener,
                     GoogleApiClient.OnConnectionFailedListener onFailedlListener){

        // No client is built on this path, so later connect, signIn and logout calls do nothing.
        if (!isPlayServicesAvailable(activity.getApplicationContext())) {// Google play服务不可用 返回cancel结果
            activity.setResult(RESULT_CANCELED);
            activity.finish();
            return;
        }

        LogHelper.d(TAG, "initGoogleApi serverClientId = " + serverClientId);
        // The same serverClientId is requested for both the server auth code and the ID token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(serverClientId)
                .requestIdToken(serverClientId)
                .requestScopes(new Scope(Scopes.PROFILE))
                .requestEmail()
                .build();
        // Only builds the client with the caller's callbacks; connect must be called before signIn
        // or logout can act.
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(onSuccessedlListener)
                .addOnConnectionFailedListener(onFailedlListener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public void disconnect(){
        // Acts only on a connected or connecting client, so a second call or a call before init
        // has no effect.
        if(googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())){
            googleApiClient.disconnect();
        }
    }

    public void connect(){
        // Starts connecting only when idle, so repeated calls during a connection do not restart
        // it.
        if(googleApiClient != null && !googleApiClient.isConnected() && !googleApiClient.isConnecting()){
            googleApiClient.connect();
        }
    }



    public void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data){
        // Other request codes are left to the caller.
        switch (requestCode) {
            case RC_SIGN_IN:
                 handleActivityResult(activity, requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    public void signIn(FragmentActivity activity){
        // Does nothing unless connected and no sign-in is outstanding; the result returns through
        // the host's onActivityResult.
        if(!signingIn && googleApiClient != null && googleApiClient.isConnected()) {
            signingIn = true;
            activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
        }
    }

    /**
     * 处理登出返回结果
     * @param activity
     * @param status
     */
    private void handleLogoutResult(FragmentActivity activity, Status status) {
        LogHelper.i(TAG,"logout status:" + StringUtils.toSafeString(status));
        // A null status is reported as a cancel; both success and failure send the status code as
        // a string plus a message.
        if(status != null){
            if(status.isSuccess()){
                // 登出成功 返回给游戏层数据
                final int statusCode = status.getStatusCode();
                // Falls back to the library's name for the code when the status has no message.
                final String statusMessage = TextUtils.isEmpty(status.getStatusMessage()) ? CommonStatusCodes.getStatusCodeString(status.getStatusCode()): status.getStatusMessage();
                Intent result =  new Intent();
                result.putExtra("code", String.valueOf(statusCode));
                result.putExtra("msg", statusMessage);

                activity.setResult(RESULT_SUCCESS, result);
            }else {
                final Intent intent = new Intent();
                final int statusCode = status.getStatusCode();
                intent.putExtra("code", String.valueOf(statusCode));
                final String msg = TextUtils.isEmpty(status.getStatusMessage()) ? CommonStatusCodes.getStatusCodeString(statusCode): status.getStatusMessage();

                LogHelper.w(TAG, "logout failed msg:"+msg);
                intent.putExtra("msg", msg);

                activity.setResult(RESULT_FAILED, intent);
            }
        }else{
            activity.setResult(RESULT_CANCELED);
        }
        // Reached on every branch, so the caller always receives a logout result.
        activity.finish();
    }

    /**
     * Google play 登录后处理返回结果
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    private void handleActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data){
        // Cleared before any check so a later signIn can run even when this result is unusable.
        signingIn = false;
        // A missing intent is reported as RESULT_CANCELED without consulting the sign-in API.
        if(data == null){ // 获取的intent为null
            LogHelper.w(TAG, "handleActivityResultByLogin intent data is null!");
            activity.setResult(RESULT_CANCELED);
            activity.finish();
            return;
        }
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

        if(result == null){
            // 返回Google Play 登录结果为null  退出
            LogHelper.w(TAG, "handleActivityResultByLogin GoogleSignInResult is null!");
            activity.setResult(RESULT_CANCELED);
            activity.finish();
            return;
        }
        LogHelper.i(TAG, "handleActivityResultByLogin GoogleSignInResult isSuccess = " + result.isSuccess() + " status = " + result.getStatus().toString() + " signInAccount = " + result.getSignInAccount());
        if (result.isSuccess()) { // google 登录成功
            // The signed in account is stored in the result.
            handleSignInSuccess(activity, result);
        } else {
            // Google 登录失败 处理失败结果 返回给游戏
            handleSignInFailure(activity, result.getStatus());
        }
    }

    /**
     * 处理Google Play 登录成功结果 返回给游戏
     * @param activity
     * @param result
     */
    private void handleSignInSuccess(Activity activity, GoogleSignInResult result){
        // The auth code, ID token and account id are put into the result intent without checks.
        GoogleSignInAccount acct = result.getSignInAccount();
        String authCode = acct.getServerAuthCode();
        String idToken = acct.getIdToken();
        LogHelper.d(TAG,"Auth success");

        Intent intent = new Intent();
        intent.putExtra("authCode", authCode);
        intent.putExtra("idToken", idToken);
        intent.putExtra("userId", result.getSignInAccount().getId());
        activity.setResult(RESULT_SUCCESS, intent);

        activity.finish();
    }


    /**
     * 处理Google Play 登录失败结果 返回给游戏
     * @param activity
     * @param status
     */
    private void handleSignInFailure(Activity activity, Status status){
        Intent intent = new Intent();
        // A null status is reported with the fixed code 80002, and its message then comes from the
        // library's description of that code.
        int code = (status == null) ? 80002 : status.getStatusCode();

        intent.putExtra("code", String.valueOf(code));

        // Uses the status message when present, otherwise the library's description of the code.
        final String msg = TextUtils.isEmpty(status == null ? "" : status.getStatusMessage()) ? CommonStatusCodes.getStatusCodeString(code): status.getStatusMessage();
        LogHelper.i(TAG,"handleAuthFail msg = " + msg);
        if(status != null) {
            LogHelper.i(TAG, "handleAuthFail status getResolution:" + status.getResolution() + " getStatusCode=" + status.getStatusCode() + " getStatus=" + status.getStatus() + " msg = " + status.getStatusMessage());
        }
        // A description containing "unknown status code" is replaced by the string resource
        // r1_gp_login_fail; any other message is passed on unchanged.
        final String statusMessage =
                msg.contains("unknown status code")
                        ? ResourceUtils.getString(activity,"r1_gp_login_fail")
                        : msg;
        intent.putExtra("msg", statusMessage);
        activity.setResult(RESULT_FAILED, intent);

        activity.finish();

    }


    /**
     * cause is used only when no connectionResult is given; otherwise the result's own error code
     * and message are returned.
     */
    public void onConnectionFailed(FragmentActivity activity, int cause, ConnectionResult connectionResult){
        LogHelper.d(TAG,"onConnectionFailed code:" + cause + " result:" + StringUtils.toSafeString(connectionResult));
        if (connectionResult == null) { // 未知错误
            // A lost network maps to 10001 and any other cause to 80006; only the code extra is
            // sent, with no msg.
            int code = cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST ? 10001 : 80006;
            Intent intent = new Intent();
            intent.putExtra("code", String.valueOf(code));
            activity.setResult(RESULT_FAILED, intent);

            activity.finish();

        } else {
            handleConnectionFailure(activity, connectionResult);
        }
    }

    private void handleConnectionFailure(Activity activity, ConnectionResult connectionResult) {
        Intent intent = new Intent();
        intent.putExtra("msg", connectionResult.getErrorMessage());
        intent.putExtra("code", String.valueOf(connectionResult.getErrorCode()));
        activity.setResult(RESULT_FAILED, intent);

        activity.finish();
    }

}
