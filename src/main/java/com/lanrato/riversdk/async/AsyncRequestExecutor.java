/*
 * execute turns away an invalid request, may show a progress dialog, builds the OkHttp request
 * with buildRequest and enqueues it. Both OkHttp callbacks first dismiss the dialog and then
 * report the outcome to the request's callback. showProgress returns an AtomicReference that the
 * main thread fills only once the dialog is up. dismissProgress posts its own main-thread task and
 * reads that reference only when the task runs.
 */
package com.lanrato.riversdk.async;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.base.BaseRequest;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.net.NetRequest;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.http.HttpEngine;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 异步请求: sends a NetRequest on OkHttp's threads and answers its callback there, with the reply
 * as a JSONObject or an error (a transport failure, a non-2xx status or a body that is not a
 * JSON object).
 */
public class AsyncRequestExecutor extends BaseRequest {

    private static final String TAG = "AsyncRequestExecutor";
    /**
     * Content type of the body a TYPE_JSON POST sends.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public AsyncRequestExecutor(HttpEngine httpEngine) {
        super(httpEngine);
    }

    public void execute(final NetRequest request) {
        final NetCallback callback = request.getCallback();
        // An invalid request never reaches the network, and its callback hears so at once on the
        // calling thread.
        if (!isValid(request)) {
            LogHelper.e(TAG, "invalid request: " + request.getRequestDescription());
            if (callback != null) {
                callback.callbackError("invalid message");
            }
            return;
        }
        // Null when no progress was asked for, and dismissProgress then does nothing.
        final AtomicReference<SDKProgressDialog> progress = request.isShowProgress()
                ? showProgress(request.getContext()) : null;
        httpEngine.getOkHttpClient().newCall(buildRequest(request)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgress(progress);
                LogHelper.w(TAG, "request failed " + call.request().url() + " : " + e);
                // the manager's callback turns a timeout into a readable message
                if (callback instanceof NetRequestManager.ExceptionNetCallback) {
                    ((NetRequestManager.ExceptionNetCallback) callback).callbackException(e);
                } else if (callback != null) {
                    // callbackError may get null here, since an IOException need not carry a
                    // message.
                    callback.callbackError(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                dismissProgress(progress);
                JSONObject result = null;
                String error = null;
                // try-with-resources closes the response and its body on every path, including the
                // early return.
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        // The whole body is read as text; a JSON array such as "[]" or plain text
                        // throws JSONException and is reported as "invalid response: ...".
                        result = new JSONObject(r.body().string());
                    } else {
                        error = "HTTP " + r.code() + " " + r.message();
                    }
                } catch (IOException e) {
                    // A read that breaks mid-body counts as a transport failure; the return keeps
                    // the callback from hearing the same reply twice.
                    onFailure(call, e);
                    return;
                } catch (JSONException e) {
                    error = "invalid response: " + e.getMessage();
                }
                // Without a callback the reply is read and then dropped.
                if (callback == null) {
                    return;
                }
                if (result != null) {
                    callback.callbackSuccess(result);
                } else {
                    LogHelper.w(TAG, "request error " + call.request().url() + " : " + error);
                    callback.callbackError(error);
                }
            }
        });
    }

    /**
     * GET puts the params in the query string; POST sends them as a form, or as one JSON object
     * for TYPE_JSON.
     */
    private Request buildRequest(NetRequest request) {
        Map<String, String> params = request.getParams();
        Request.Builder builder = new Request.Builder();
        if (request.getRequestMethod() == NetRequest.METHOD_GET) {
            HttpUrl.Builder url = HttpUrl.get(request.getUrl()).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // OkHttp encodes each name and value for the query string.
                    url.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            builder.url(url.build()).get();
        } else if (request.getRequestType() == NetRequest.TYPE_JSON) {
            // Null params still send an empty JSON object "{}"; {a=1} becomes {"a":"1"}.
            String json = params == null ? "{}" : new JSONObject(params).toString();
            builder.url(request.getUrl()).post(RequestBody.create(json, JSON));
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // FormBody.add takes no null value, so a missing value is sent as an empty
                    // field.
                    form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            builder.url(request.getUrl()).post(form.build());
        }
        Map<String, String> headers = request.getHeaders();
        // getHeaders must not return null, as it is walked without a check; addHeader keeps
        // repeated names.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /**
     * Over the request's activity, else the current one; nothing when neither is alive.
     */
    private AtomicReference<SDKProgressDialog> showProgress(Context context) {
        // The request's own context is used when it is an activity; otherwise the dialog goes over
        // whatever activity is current.
        final Activity activity = context instanceof Activity ? (Activity) context
                : RiverSDKApplicationProxy.getCurrentActivity();
        final AtomicReference<SDKProgressDialog> progress = new AtomicReference<>();
        // Checked here to skip the post and again on the main thread, since the activity may end
        // before the task runs.
        if (!TimeUtils.isActivityValid(activity)) {
            return progress;
        }
        // The dialog appears later on the main thread, so the reference stays empty until this
        // task runs.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (TimeUtils.isActivityValid(activity)) {
                    SDKProgressDialog dialog = new SDKProgressDialog(activity);
                    dialog.showDialog();
                    progress.set(dialog);
                }
            }
        });
        return progress;
    }

    /**
     * Posted after the show, so it runs after it on the main thread.
     */
    private void dismissProgress(final AtomicReference<SDKProgressDialog> progress) {
        if (progress == null) {
            return;
        }
        // The dismiss is queued after the show on the main thread, so progress.get() already holds
        // the dialog when a show took place.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TimeUtils.safeDismiss(progress.get());
            }
        });
    }
}
