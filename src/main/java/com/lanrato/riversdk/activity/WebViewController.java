/*
 * Closes a web-view popup by finishing its host activity; the two-argument form first steps back
 * through the WebView's history and finishes the activity only when there is no WebView or no
 * earlier page.
 */
package com.lanrato.riversdk.activity;

import android.app.Activity;
import android.webkit.WebView;

import com.lanrato.riversdk.purchaseimpl.BasePurchaseBusiness;
import com.lanrato.riversdk.purchaseimpl.BusinessFactory;

/**
 * WebView 弹窗管理
 */

public class WebViewController {

    protected final BasePurchaseBusiness purchaseBusiness = BusinessFactory.getPurchaseBusiness();

    /**
     * webview 配置webFinishListener 结束webview弹窗
     */
    public interface WebFinishListener{
        void onFinished(String resId, String payResult);
    }

    public void closeWebView(Activity activity){
        // A null activity or one already finishing is left alone, so repeated close calls do
        // nothing.
        if(activity != null && !activity.isFinishing()){
            activity.finish();
        }
    }

    /**
     * 如果可以返回上一级，则返回上一级，否则退出
     * @param activity
     */
    public void closeWebView(Activity activity, WebView webView){
        if(webView == null){
            closeWebView(activity);
            return;
        }
        if(webView.canGoBack()){
            webView.goBack();
        }else {
            closeWebView(activity);
        }
    }

}
