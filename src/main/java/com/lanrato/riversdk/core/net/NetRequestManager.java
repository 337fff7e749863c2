/*
 * Schedules the SDK's HTTP requests on one shared HttpEngine, built once inside a lazily created
 * singleton, with cookies, a custom DNS, encrypt/decrypt interceptors, a host interceptor and a
 * network event listener. send wraps a request's callback in ProxyNetCallback and places the
 * request in activeQueue while fewer than MAX_CONCURRENT are counted, or in waitingQueue
 * otherwise. dispatch then runs on TaskExecutor, fills activeQueue from waitingQueue and starts
 * each request asynchronously. When a request finishes, the proxy releases its slot, re-queues it
 * for an immediate retry or parks it in retryQueue until flushRetryQueue, and calls dispatch
 * again. executeSync and request skip the queues and the counter and block the calling work
 * thread.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.async.AsyncRequestExecutor;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.monitor.net.NetEventListener;
import com.lanrato.riversdk.core.net.encrypt.services.DefaultNetDecryptService;
import com.lanrato.riversdk.core.net.encrypt.services.DefaultNetEncryptService;
import com.lanrato.riversdk.core.net.encrypt.services.NetDecryptServiceV3;
import com.lanrato.riversdk.core.net.encrypt.services.NetEncryptServiceV3;
import com.lanrato.riversdk.core.net.utils.RiverSuiteHelperInterceptor;
import com.lanrato.riversdk.dns.CustomDns;
import com.lanrato.riversdk.factory.RequestFactory;
import com.lanrato.riversdk.hostdr.HostDrInterceptor;
import com.lanrato.riversdk.http.HttpEngine;
import com.lanrato.riversdk.interceptor.DecryptInterceptor;
import com.lanrato.riversdk.interceptor.EncryptInterceptor;
import com.lanrato.riversdk.net.interceptor.NetInterceptor;
import com.lanrato.riversdk.request.SyncRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 用于管理Request
 *
 */
public class NetRequestManager {

    private static final String TAG = "NetRequestManager";
    /**
     * 请求最大并发请求量.
     */
    private static final int MAX_CONCURRENT = 5;
    /**
     * volatile lets getInstance's double-checked locking publish the singleton safely, so no
     * thread sees a partly built instance.
     */
    private static volatile NetRequestManager instance;
    private final HttpEngine httpClient;
    /**
     * Counts requests in activeQueue or in flight. It rises when a request is queued as active and
     * drops when the request's proxy callback reports completion.
     */
    private final AtomicInteger runningCount = new AtomicInteger(0);
    /**
     * Holds requests that already hold a slot in runningCount and are waiting for dispatch to
     * start them.
     */
    private final NetRequestMessageQueue activeQueue = new NetRequestMessageQueue();
    /**
     * Holds requests that arrived while MAX_CONCURRENT slots were taken; dispatch moves them to
     * activeQueue only when activeQueue is empty.
     */
    private final NetRequestMessageQueue waitingQueue = new NetRequestMessageQueue();
    /**
     * Holds failed requests whose needRetryLater was true, uncleared, until flushRetryQueue sends
     * them again.
     */
    private final NetRequestMessageQueue retryQueue = new NetRequestMessageQueue();

    private NetRequestManager() {
        httpClient = createHttpClient();
    }

    private HttpEngine createHttpClient() {

        HttpEngine.HttpEngineBuilder builder = new HttpEngine.HttpEngineBuilder();
        builder.setCookie(true);
        builder.setDns(new CustomDns());

        builder.addOkHttpInterceptors(new EncryptInterceptor(new DefaultNetEncryptService()),
                new DecryptInterceptor(new DefaultNetDecryptService()));

        builder.addOkHttpInterceptors(new EncryptInterceptor(new NetEncryptServiceV3()),
                new DecryptInterceptor(new NetDecryptServiceV3()));

        builder.addOkHttpNetInterceptor(new NetInterceptor());
        builder.addOkHttpInterceptors(new HostDrInterceptor());
        //网络监听
        builder.eventListenerFactory(NetEventListener.FACTORY);

        // RiverSuiteHelperInterceptor is only added when console logging is on.
        if (LogHelper.logToConsole()) {
            builder.addOkHttpNetInterceptor(new RiverSuiteHelperInterceptor());
        }

        return builder.build();
    }

    public OkHttpClient getOkHttpClient() {
        return httpClient.getOkHttpClient();
    }

    public static NetRequestManager getInstance() {
        if (instance == null) {
            synchronized (NetRequestManager.class) {
                if (instance == null) {
                    instance = new NetRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * 将消息加入队列
     *
     * @param message NetRequestMessage
     */
    private void enqueue(NetRequest message) {
        // Unlike send, this does not wrap the callback, so a retried or flushed request keeps its
        // existing ProxyNetCallback and is not wrapped a second time. A null message is ignored.
        if (message != null) {
            if (runningCount.get() < MAX_CONCURRENT) {
                runningCount.incrementAndGet();
                activeQueue.add(message);
            } else {
                waitingQueue.add(message);
            }
            dispatch();
        }
    }

    /**
     * 发起请求
     */
    public void send(NetRequest message) {
        // The callback must be wrapped before queueing, because the slot release, the retry
        // handling and message.clear() all happen in ProxyNetCallback. With five requests counted,
        // a sixth waits in waitingQueue until a completion runs dispatch.
        if (message != null) {
            final NetCallback callback = message.getCallback();
            message.setCallback(new ProxyNetCallback(message, callback));

            if (runningCount.get() < MAX_CONCURRENT) {
                runningCount.incrementAndGet();
                activeQueue.add(message);
            } else {
                waitingQueue.add(message);
            }

            dispatch();
        }
    }

    /**
     * 同步请求.
     */
    public NetResult executeSync(NetRequest message) {
        // A blocking request on the main thread returns an error result without any network call.
        if (TaskExecutor.isMainThread()) {
            return new NetResult("syncRequest must run in work thread!");
        }

        SyncRequest syncRequest = RequestFactory.createSyncRequest(httpClient, message);
        if (syncRequest != null) {
            NetResult result = syncRequest.execute(message);
            // The message is cleared on both paths, so the caller must not reuse it after this
            // returns.
            message.clear();//清空
            return result;
        } else {
            message.clear();//清空
            return new NetResult("UNKNOWN ERROR");
        }
    }

    /**
     * 同步 POST: the bundle goes out as a form; the reply's JSON, or null when no reply came (or it
     * isn't JSON). Work thread only, like executeSync.
     */
    public JSONObject request(String url, Bundle params) {
        NetRequest<JSONObject> message = NetRequest.obtain();
        message.setUrl(url);
        message.setRequestMethod(NetRequest.METHOD_POST);
        message.setParams(RequestEntity.obtain(params));
        // executeSync gives the error result on the main thread, so this also needs a work thread;
        // a missing response gives null.
        Response response = executeSync(message).getResponse();
        if (response == null) {
            return null;
        }
        // try-with-resources closes the response whether parsing succeeds or fails.
        try (Response reply = response) {
            return new JSONObject(reply.body().string());
        } catch (IOException | JSONException e) {
            LogHelper.exception(TAG, e);
            return null;
        }
    }

    /**
     * 执行异步线程请求
     */
    private void executeAsync(NetRequest message) {
        AsyncRequestExecutor asyncRequest = RequestFactory.createAsyncRequest(httpClient, message);
        // For a request sent through send, the callback here is the proxy, so this failure still
        // frees the slot and goes through the retry logic.
        if (asyncRequest == null) {
            LogHelper.e(TAG, "can't create async request!!! unknown error!!");
            if (message.getCallback() != null) {
                message.getCallback().callbackError("UNKNOWN ERROR");
            }
        } else {
            asyncRequest.execute(message);
        }
    }

    /**
     * 重新将掉线请求消息加入队列
     **/
    public void flushRetryQueue() {
        // Each polled request goes through enqueue and is counted as active or waiting, and each
        // enqueue schedules its own dispatch.
        while (!retryQueue.isEmpty()) {
            enqueue((NetRequest) retryQueue.poll());
        }
    }

    /**
     * 将等待消息队列中的消息放入正在执行的消息队列中
     */
    private void dispatch() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Waiting requests are moved only when activeQueue is empty; the loop below then
                // starts everything in activeQueue.
                if (activeQueue.isEmpty()) {
                    if (waitingQueue.isEmpty()) {
                        LogHelper.i(TAG, "dispatch the queue is empty!!");
                        return;
                    } else {
                        try {
                            // With runningCount at 3 and four waiting, two are moved, the count
                            // reaches 5 and two stay in waitingQueue.
                            while ((runningCount.get() < MAX_CONCURRENT) && !waitingQueue.isEmpty()) {
                                runningCount.incrementAndGet();
                                activeQueue.add((NetRequest) waitingQueue.poll());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                while (!activeQueue.isEmpty()) {
                    NetRequest message = (NetRequest) activeQueue.poll();
                    LogHelper.i(TAG, "dispatch message:" + message.getRequestDescription());
                    executeAsync(message);
                }
            }
        });
    }

    /**
     * 延时请求网络
     *
     * @param message NetRequestMessage
     * @param delay   延迟时间
     */
    public void sendDelayed(final NetRequest message, long delay) {
        // send, and with it the callback wrapping, runs only when the delayed task fires, not at
        // the time of this call.
        TaskExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                send(message);
            }
        }, delay);
    }

    private void addRetry(NetRequest message) {
        // The contains check keeps a request that fails again from being parked twice.
        if (message != null && !retryQueue.contains(message)) {
            retryQueue.add(message);
        }
    }

    /**
     * Lets a request executor pass the Throwable itself, so the proxy can turn it into a
     * user-facing message.
     */
    public interface ExceptionNetCallback<T> extends NetCallback<T> {
        /**
         * 回调异常
         *
         * @param error 异常
         */
        void callbackException(Throwable error);
    }

    /**
     * callback 代理类.
     */
    private class ProxyNetCallback implements ExceptionNetCallback {

        private static final String TAG = "ProxyNetCallback";
        NetRequest message;
        NetCallback realCallback;

        public ProxyNetCallback(NetRequest netRequestMessage, NetCallback realCallback) {
            this.message = netRequestMessage;
            this.realCallback = realCallback;
        }

        /**
         * 获取异常对应的错误信息.
         */
        private String getErrorMessage(Context context, Throwable throwable) {

            // A SocketTimeoutException maps to the r1_sdk_request_timeout string resource when
            // there is a context; any other error, or a failed lookup, falls back to the
            // throwable's own message, which may be null.
            try {
                if (null != context) {
                    if (throwable instanceof SocketTimeoutException) {
                        return ResourceUtils.getString(context, "r1_sdk_request_timeout");
                    }
                }
            } catch (Exception ignored) {
            }

            return throwable.getMessage();
        }

        @Override
        public void callbackError(String error) {

            LogHelper.d(TAG, "callbackError retryTimes=" + message.getRetryTimes() + " error:" + error);
            // The slot is released first; an immediate retry through enqueue takes a slot again if
            // one is free, or otherwise waits.
            runningCount.decrementAndGet();
            //需要重试时直接重新请求
            if (message != null && message.needRetry()) {
                message.increaseRetryTimes();
                enqueue(message);
                return;
            }

            // A deferred retry still reports the error to the real callback, then waits in
            // retryQueue.
            if (message != null && message.needRetryLater()) {
                addRetry(message);
            }
            if (realCallback != null) {
                realCallback.callbackError(error);
            }
            // Requests parked in retryQueue are not cleared, so their data is still there when
            // flushRetryQueue sends them again; all others are cleared.
            if (message != null && !retryQueue.contains(message)) {
                message.clear();
            }
            dispatch();
        }

        @Override
        public void callbackException(Throwable error) {
            if (!(error instanceof SocketTimeoutException)) {
                boolean isConnectError = error instanceof ConnectException;
            }
            // The throwable becomes text and goes through callbackError, so counting and retries
            // work as for any other error.
            String errorTip = getErrorMessage(message.getContext(), error);

            callbackError(errorTip);
        }

        @Override
        public void callbackSuccess(Object result) {
            LogHelper.d(TAG, "callbackSuccess result:" + StringUtils.toSafeString(result));

            // A ClassCastException thrown by the real callback, for example when the result is not
            // the type it expects, is turned into an error; callbackError releases the slot, and
            // the return stops a second decrement.
            try {
                if (realCallback != null) {
                    realCallback.callbackSuccess(result);
                }
            } catch (ClassCastException exception) {
                exception.printStackTrace();
                callbackError(exception.toString());
                return;
            }
            // The slot is released only after the real callback has returned.
            runningCount.decrementAndGet();
            if (message != null) {
                message.clear();
            }
            dispatch();
        }
    }
}
