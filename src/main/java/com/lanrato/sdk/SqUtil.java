/*
 * Bridges a Unity game and RiverSDKApi through static methods. init stores the activity and the
 * SDK singleton, registers the ad-channel, init and account-switch callbacks, and forwards
 * onCreate. Later calls turn JSON strings from Unity into Bundles or lists, call the SDK, and send
 * each callback's result map back as JSON through AndroidToUnity under the event-name constants
 * declared here. Most methods dereference _content or riverSDKApi without a check, so init has to
 * run first. Calls that show SDK views are posted to the activity's UI thread.
 */
package com.lanrato.sdk;

import android.os.Bundle;
import android.util.Log;

import com.eyugame.mysdk.AndroidToUnity;
import com.lanrato.riversdk.common.utils.SharePreferenceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the static fields, so every caller shares one activity, one SDK handle and
 * one channel string.
 */
public class SqUtil {

    //监听==========================================================================================
    //sdk初始化成功
    public static final String SDK_INIT_SUCCESS = "sdkInitSuccess";
    //登录成功
    public static final String LOGIN_SUCCESS = "loginSuccess";
    //退出登录
    public static final String LOGIN_OUT = "loginOut";
    //登录失败
    public static final String LOGIN_FAIL = "loginFail";
    //是否已登录
    public static final String LOGIN_STATUS = "loginStatus";

    public static final String BUILD_FAIL = "buildFail";
    public static final String BUILD_SUCCESS = "buildSuccess";

    //内购成功
    public static final String RECHAGE_SUCCESS = "rechargeSuccess";
    //内购失败
    public static final String RECHAGE_FAIL = "rechageFail";

    //获取道具价格成功
    public static final String REQUIRE_ITEM_PRICE_SUCCESS = "requireItemPriceSuccess";
    //获取失败
    public static final String REQUIRE_ITEM_PRICE_FAIL = "requireItemPriceFail";

    //界面=============================================================================================
    // FAQ打开成功
    public static final String OPEN_FAQ_VIEW_SUCCESS = "OpenFAQViewSuccess";

    //参数===========================================================================================
    public static final String ARG_USER_ID = "ARG_USER_ID";
    public static final String ARG_LOGIN_TYPE = "ARG_LOGIN_TYPE";

    //通道
    private static String _channel = "";

    //Sdk
    private static SDKActivity _content;
    /**
     * Null until init assigns RiverSDKApi.getInstance(); GetGoogleAdvertisingId is the only method
     * here that checks it before use.
     */
    public  static RiverSDKApi riverSDKApi;
    private static Boolean _needUI = true;

    /**
     * Registers the ad-channel callback before sqSDKInit, runs the SDK's onCreate hook, then
     * registers the account-switch callback, so later SDK events can reach Unity.
     */
    public static void init(SDKActivity content) {
        _content = content;
        riverSDKApi = RiverSDKApi.getInstance();

        //获取广告渠道参数回调
        riverSDKApi.sqSDKSetAdChannelDataCallback(_content, new SDKCallback() {
            @Override
            public void onResult(int stateCode, Map<String, String> stringStringMap) {
                // A null map leaves _channel at its previous value, which is the empty string if
                // no data has arrived yet.
                if (stringStringMap != null) {
                    _channel = AndroidToUnity.JSONStringer(stringStringMap);
                }
            }
        });

        riverSDKApi.sqSDKInit(_content, new SDKCallback() {
            @Override
            public void onResult(int stateCode, Map<String, String> params) {
                // The whole init result map is forwarded to Unity as SDK_INIT_SUCCESS without
                // checking stateCode; only selected keys are logged.
                Log.d(SDKActivity.TAG, "----------sqSDKInit-------------" + params.get("packageName") + "  :" + params.get("gid") + "  :" + params.get("pid") +" :" + params.get("ptCode") + " :" + params.get("device"));

                String paramsString = AndroidToUnity.JSONStringer(params);
                AndroidToUnity.instance().SendSDKMessage(SDK_INIT_SUCCESS,paramsString);
            }
        });

        //在游戏的activity中 onCreate中调用
        riverSDKApi.onCreate(_content);

        //账号切换
        //Sdk账号切换的回调，游戏如有需要注意处理登录信息
        riverSDKApi.sqSDKSetSwitchAccountCallback(new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {

                // Code 1 means the switch succeeded. Both branches tag the map with
                // fun=switchAcoountLogin so Unity can tell this login from an autoLogin one.
                if(1 == code){
                    result.put("fun","switchAcoountLogin");
                    loginSuccess(result);
                }
                else {
                    String msg = result.get("msg");
                    result.put("fun","switchAcoountLogin");
                    loginFailed(result);
                }
            }
        });
        Log.i(SDKActivity.TAG, "InitSDk----------------");

        // Logs process and thread ids so the thread init runs on can be compared with the one
        // logged in requestSDKUserProfile.
        int pid = android.os.Process.myPid();
        int tid = android.os.Process.myTid();
        Log.d(SDKActivity.TAG, "----------sqInit----------------初始化：pid:" + pid + ",tid:" + tid);
    }

    /**
     * Reports through the same LOGIN_SUCCESS and LOGIN_FAIL messages as the account-switch
     * callback, but tags them fun=autoLogin.
     */
    public static void sqSDKAutoLogin(){
        Log.i(SDKActivity.TAG, "sqSDKAutoLogin----------------");
        riverSDKApi.sqSDKAutoLogin(_content, new SDKCallback() {
            @Override
            public void onResult(int stateCode, Map<String, String> params) {
                // Set before branching so both success and failure payloads carry the tag.
                params.put("fun","autoLogin");
                if (1 == stateCode) {
                    //登录成功,gameServer登录操作
                    loginSuccess(params);
                } else {
                    // 登录取消或者失败
                    loginFailed(params);
                }
            }
        });
    }

    /**
     * Logs the login fields with the signature masked, adds the current _channel JSON under
     * "channel", and sends the map as LOGIN_SUCCESS. For example, if the channel callback never
     * delivered data, Unity receives "channel":"".
     */
    private static void loginSuccess(Map<String, String> params ){

        String userTypeStr = params.get("userType");
        UserType userType = UserType.toUserType(userTypeStr);

        // 签名不写入日志
        String tips = "userType:    \nuserId:" + params.get("userId") + "    \nsign:" + "***"
                + "    \ntimeStamp:" + params.get("timeStamp")
                + "    \ndev:" + params.get("device")
                + "    \ngameCode:" + params.get("gameCode")
                + "    \nchannelId:" + params.get("channelId")
                + "    \nisGPbind:" + params.get("is_gp_bind")
                + "    \nisFBbind:" + params.get("is_fb_bind")
                + "   \n isTWbind" + params.get("is_tw_bind");
        Log.i(SDKActivity.TAG, tips );
        // Writes into the map the SDK passed in rather than a copy, so the SDK's map also gains
        // the key.
        params.put("channel",_channel);
        Log.i(SDKActivity.TAG,"渠道参数:" + _channel);
        String paramsString = AndroidToUnity.JSONStringer(params);
        AndroidToUnity.instance().SendSDKMessage(LOGIN_SUCCESS,paramsString);
    }

    /**
     * Sends the map unchanged apart from any "fun" tag the caller added, so Unity reads the
     * failure reason from the SDK's own keys.
     */
    private static void loginFailed(Map<String, String> params){
        String paramsString = AndroidToUnity.JSONStringer(params);
        AndroidToUnity.instance().SendSDKMessage(LOGIN_FAIL,paramsString);
    }

    // 需要和Unity协商传递的参数
    public static void requestSDKRcharge(String str) {
        //用户参数可按需求取
        Log.i(SDKActivity.TAG, "requestSDKRcharge----------------");
        // An unparsable string returns silently, so Unity gets neither RECHAGE_SUCCESS nor
        // RECHAGE_FAIL.
        JSONObject jsonObject = AndroidToUnity.StringToJsonObject(str);
        if(jsonObject == null){
            return;
        }
        // All nine keys are required. If one is missing, for example "remark", getString throws,
        // the catch below only prints the stack, and no purchase starts.
        try {
            Bundle params = new Bundle();
            // purchaseType is read as an int and stored with putInt, while every other field goes
            // into the Bundle as a string.
            int purchaseType = jsonObject.getInt("purchaseType");
            String roleId = jsonObject.getString("roleId");
            String roleName = jsonObject.getString("roleName");
            String roleLevel = jsonObject.getString("roleLevel");
            String serverId = jsonObject.getString("serverId");
            String productId = jsonObject.getString("productId");
            String cpOrderId = jsonObject.getString("cpOrderId");
            String remark = jsonObject.getString("remark");
            String cpProductId = jsonObject.getString("cpProductId");
            params.putString("roleId", roleId);
            params.putString("roleName", roleName);
            params.putString("roleLevel", roleLevel);
            params.putString("serverId", serverId);
            params.putString("productId", productId);
            params.putString("remark", remark);
            params.putInt("purchaseType", purchaseType);
            params.putString("cpOrderId", cpOrderId);
            params.putString("cpProductId", cpProductId);

            // Always set to true, whatever Unity sent.
            params.putBoolean("openLimited",true);

            riverSDKApi.sqSDKInAppPurchase(_content, params, new SDKCallback() {
                @Override
                public void onResult(int stateCode, Map<String, String> purchInfo) {
                    // stateCode 1 means the purchase succeeded. Either way the SDK's full result
                    // map goes to Unity as JSON.
                    if (1 == stateCode) {
                        //内购成功
                        Log.i(SDKActivity.TAG, "productId: " + purchInfo.get("productId"));
                        String paramsString = AndroidToUnity.JSONStringer(purchInfo);
                        AndroidToUnity.instance().SendSDKMessage(RECHAGE_SUCCESS,paramsString);

                    } else {
                        //充值失败
                        Log.i(SDKActivity.TAG, "message: " + purchInfo.get("msg"));
                        String paramsString = AndroidToUnity.JSONStringer(purchInfo);
                        AndroidToUnity.instance().SendSDKMessage(RECHAGE_FAIL,paramsString);
                    }
                }
            });
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the SDK for store details of the given ids and sends Unity a map of id to price string.
     */
    public static void uiRequireItemPrice(List<String> itemIds){

        Log.i(SDKActivity.TAG, "uiRequireItemPrice----------------list:size = " + itemIds.size());
        try {
            riverSDKApi.sqSDKRequestGoogleSkuDetail(_content, itemIds,
                    new SDKCallback() {
                        @Override
                        public void onResult(int stateCode, Map<String, String> itemInfoMap) {
                            Log.i(SDKActivity.TAG, "uiRequireItemPrice callBack" + "--statusCode: " + stateCode);
                            if (1 == stateCode) {
                                // Each value is a JSON string for one item. Only entries whose
                                // JSON parses and has a non-empty "price" are kept. Example:
                                // {"a":"{\"price\":\"$0.99\"}","b":"{}"} produces {"a":"$0.99"}.
                                Iterator<Map.Entry<String, String>> it = itemInfoMap.entrySet().iterator();
                                Map<String,String> itemPriceMap = new HashMap<String,String>();
                                while (it.hasNext()) {
                                    Map.Entry<String, String> entry = it.next();
                                    String id = entry.getKey();
                                    String itemInfo = entry.getValue();

                                    JSONObject jObj = AndroidToUnity.StringToJsonObject(itemInfo);

                                    if(jObj != null){
                                        String price = "";
                                        try{
                                            price = jObj.getString("price");
                                        }catch (Exception e)
                                        {
                                        }
                                        // A missing "price" leaves price at the empty string, so
                                        // this test also drops items without a price.
                                        if(!price.equals("")){
                                            itemPriceMap.put(id,price);
                                        }
                                    }
                                    Log.i(SDKActivity.TAG, "key=" + id + "---value=" + itemInfo);
                                }
                                String paramsString = AndroidToUnity.JSONStringer(itemPriceMap);
                                //把价格信息发送给Unity
                                AndroidToUnity.instance().SendSDKMessage(REQUIRE_ITEM_PRICE_SUCCESS,paramsString);
                            } else {
                                Log.i(SDKActivity.TAG, "requireItemPrice---------------error:"+ stateCode);
                                for ( Map.Entry<String, String> entry : itemInfoMap.entrySet() ) {
                                    String id = entry.getKey();
                                    String itemInfo = entry.getValue();
                                    Log.i(SDKActivity.TAG, "key=" + id + "---value=" + itemInfo);
                                }
                                // On failure Unity receives only the numeric state code as text,
                                // not the item details logged above.
                                AndroidToUnity.instance().SendSDKMessage(REQUIRE_ITEM_PRICE_FAIL,"" + stateCode);
                            }
                        }

                    });
        }catch (Exception e){
            Log.i(SDKActivity.TAG, "requireItemPriceError----------------" + e.getMessage());
        }
    }
    /**
     * Expects a JSON array of product ids, for example ["gem_1","gem_2"]. A null parse returns
     * without a request, and a conversion failure is only printed.
     */
    public static void requireItemPrice(String str){
        Log.i(SDKActivity.TAG, "requireItemPrice----------------");
        //用户参数可按需求取
        JSONArray jsonObject = AndroidToUnity.StringToJsonArray(str);
        if(jsonObject == null){
            return;
        }
        try {
            List<String> itemIds = new ArrayList<String>();
            for (int i = 0; i < jsonObject.length(); i++) {
                itemIds.add(jsonObject.getString(i));
            }

            // 在主线程中请求价格
            RequireItemRunable runable = new RequireItemRunable(itemIds);
            // The list is built on the caller's thread and then handed to RequireItemRunable on
            // the activity's UI thread.
            _content.runOnUiThread(runable);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 需要和Unity协商传递的参数
    public static void reportServerCode(String str){
        Log.i(SDKActivity.TAG, "reportServerCode----------------");

        JSONObject jsonObject = AndroidToUnity.StringToJsonObject(str);
        if(jsonObject == null){
            return;
        }
        try {

            String serverId = jsonObject.getString("serverId");
            String roleId = jsonObject.getString("roleId");
            String roleName = jsonObject.getString("roleName");
            String castleLevel = jsonObject.getString("level");
            String roleLevel = jsonObject.getString("roleLevel");
            String vipLevel = jsonObject.getString("vipLevel");
            String diamonds = jsonObject.getString("money");
            Log.i(SDKActivity.TAG, "reportServerCode----param--serverId:" + serverId + ",roleId:" + roleId + ",roleName:" + roleName);
            Bundle params = new  Bundle();
            // set key/value paramter(s)
            params.putString("serverCode", serverId);
            params.putString("roleId", roleId);
            params.putString("roleName", roleName);
            params.putString("roleLevel", roleLevel);
            params.putString("castleLevel", castleLevel);
            params.putString("vipLevel", vipLevel);
            params.putString("diamonds", diamonds);
            riverSDKApi.sqSDKReportServerCode(_content, params);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Expects {"eventName":..., "eventValues":{...}}. A missing eventValues object throws
     * JSONException, which is only printed.
     */
    public static void appsflyerUpLoad(String str){
        // 用户参数可按需求取
        Log.i(SDKActivity.TAG, "appsflyerUpLoad----------------"+ str);
        JSONObject jsonObject = AndroidToUnity.StringToJsonObject(str);
        if(jsonObject == null){
            return;
        }
        try
        {
            String eventName = jsonObject.getString("eventName");
            JSONObject jsonobjectValue  = jsonObject.getJSONObject("eventValues");
            Map<String, String> eventValuesMap = new HashMap<String, String> ();
            Iterator<String> iterator = jsonobjectValue.keys();
            String evString = "";
            String key = "";
            String evDesc = "";
            // key and evDesc are overwritten on each pass, so after the loop they hold the pair
            // seen last in iteration order. An empty eventValues object leaves both as "".
            while (iterator.hasNext()) {
                key = iterator.next();
                // String.valueOf turns numbers and booleans into text, so {"count":3} becomes the
                // map entry count -> "3".
                String value = String.valueOf(jsonobjectValue.get(key));
                eventValuesMap.put(key,value);
                evString = evString + "key:" + key + ",value:" + value + "\n";
                evDesc = "" + value;
            }

            Log.i(SDKActivity.TAG, "appsflyerUpLoad---success:eventName:" + eventName + ",eventValue:" + evString);
            // 上报最后一个键和值
            riverSDKApi.sqSDKTrackGameEvent(eventName, key,evDesc);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts to the UI thread before showing the FAQ view; its show and dismiss callbacks only log.
     */
    public static void openFAQ() {
        _content.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKPresentFAQView(_content, new ShowViewCallback() {
                    //页面显示回调
                    @Override
                    public void onViewShow() {
                        Log.i(SDKActivity.TAG, "faq: " + "onViewShow");
                    }
                    //页面关闭回调
                    @Override
                    public void onViewDismiss() {
                        Log.i(SDKActivity.TAG, "faq: " + "onViewDismiss");
                    }
                });
            }
        });

    }
    /**
     * linkContent is captured final for the runnable and passed to the SDK as given; the view
     * callbacks only log, reusing the "faq" label.
     */
    public static void OpenLink(final String linkContent) {
        _content.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                riverSDKApi.sqSDKOpenLink(_content, linkContent, new ShowViewCallback() {
                    //页面显示回调
                    @Override
                    public void onViewShow() {
                        Log.i(SDKActivity.TAG, "faq: " + "onViewShow");
                    }
                    //页面关闭回调
                    @Override
                    public void onViewDismiss() {
                        Log.i(SDKActivity.TAG, "faq: " + "onViewDismiss");
                    }
                });
            }
        });
    }
    /**
     * Logs pid and tid on the calling thread and again inside the runnable, so the two log lines
     * show the caller's thread and the UI thread before the user center opens.
     */
    public static void requestSDKUserProfile(){
        int pid = android.os.Process.myPid();
        int tid = android.os.Process.myTid();
        Log.d(SDKActivity.TAG, "----------requestSDKUserProfile----------------" + "1：pid:" + pid + ",tid:" + tid);
        _content.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int pid = android.os.Process.myPid();
                int tid = android.os.Process.myTid();
                Log.d(SDKActivity.TAG, "----------requestSDKUserProfile----------------" + "2：pid:" + pid + ",tid:" + tid);
                riverSDKApi.sqSDKPresentUserCenterView(_content, new ShowViewCallback() {
                    @Override
                    public void onViewShow() {
                        Log.i(SDKActivity.TAG, "UserCenter " + "onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        Log.i(SDKActivity.TAG, "UserCenter " + "onViewDismiss");
                    }
                });
            }
        });
    }

    /**
     * Reads the value from the SDK's login preference store rather than from a live lookup.
     * Returns "" if init has not run, nothing is stored, or the read throws.
     */
    public static String GetGoogleAdvertisingId(){
        String GPID = "";
        try{
            SDKActivity activity = _content;
            if(activity != null && riverSDKApi!= null){
                // 从SDK登录存储中读取GPID
                GPID = SharePreferenceUtils.getString(activity, "RIVERSDK_LOGIN_SP_STORAGE", "PREF_GPID", "");
            }
        }catch (Exception e){
            Log.v(SDKActivity.TAG,  "GetGoogleAdvertisingId获取失败" + e.getMessage() + e.getStackTrace());
        }
        return GPID;
    }

    ///激励视频广告

    public static void InitRewardedAd(){
    }
    public static void PlayRewardedAd() {
    }

    /**
     * Logs and posts a runnable with an empty body to the UI thread; no loading check result is
     * sent to Unity from here.
     */
    public static void CheckRewardedAdLoading()
    {
        Log.v(SDKActivity.TAG,  "检测加载情况");

        _content.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Each override first calls the base implementation, then forwards the event name and any
     * error code as a decimal string through ADSSendToUnity.
     */
    public static RewardedAdObjectCallBack createCallBack(){
        return new RewardedAdObjectCallBack(){
            @Override
            public void CloseAds()  {
                super.CloseAds();
                ADSSendToUnity("CloseAds","");
            }

            @Override
            public void LoadError(int errorCode){
                super.LoadError(errorCode);
                ADSSendToUnity("LoadError",""+errorCode);
            }

            @Override
            public void LoadingAds(){
                super.LoadingAds();
                ADSSendToUnity("LoadingAds","");
            }

            @Override
            public void PlayComplete(){
                super.PlayComplete();
                ADSSendToUnity("PlayComplete","");
            }

            @Override
            public void PlayErorr(int errorCode){
                super.PlayErorr(errorCode);
                ADSSendToUnity("PlayErorr",""+errorCode);
            }

            @Override
            public void Playing(){
                super.Playing();
                ADSSendToUnity("Playing","");
            }

            @Override
            public void CheckLoading(int errorCode){
                super.CheckLoading(errorCode);
                ADSSendToUnity("CheckLoading",""+errorCode);
            }
        };
    }

    /**
     * Wraps the event as {"funName":..., "value":...} under the "RewardedAd" message. Example:
     * LoadError(3) sends {"funName":"LoadError","value":"3"}.
     */
    public static void ADSSendToUnity(String funName,String value){
        HashMap<String, String> m = new HashMap<>();
        m.put("funName",funName);
        m.put("value",value);
        String msg = AndroidToUnity.JSONStringer(m);
        Log.i(SDKActivity.TAG,msg);
        AndroidToUnity.instance().SendSDKMessage("RewardedAd",msg);
    }

    /**
     * Forwards the SDK's "list" value to Unity as GetButtonListBack whatever statusCode is. A
     * missing list is sent as "".
     */
    public static void sqSdkGetButtonList(){
        Log.i(SDKActivity.TAG, "sqSdkGetButtonList---------------");
        try {
            riverSDKApi.sqSDKGetButtonList(_content,
                    new SDKCallback() {
                        @Override
                        public void onResult(int statusCode, Map<String, String> params) {

                            // The list string is passed through without parsing, so Unity gets
                            // exactly the text the SDK produced.
                            String data  = params.get("list");
                            if(data == null){
                                data = "";
                            }

                            Log.i(SDKActivity.TAG, "sqSdkGetButtonList:list" + data);
                            AndroidToUnity.instance().SendSDKMessage("GetButtonListBack",data);
                        }

                    });
        }catch (Exception e) {
            Log.v(SDKActivity.TAG,  "sqSdkGetButtonList获取失败：" + e.getStackTrace());
        }
    }

    /**
     * Expects a decimal language id, for example "2" gives 2. Non-numeric input throws
     * NumberFormatException, which is logged, and the SDK language is left unchanged.
     */
    public static void sqSDKSetLocalLanguage(String localeStr) {
        Log.i(SDKActivity.TAG, "sqSDKSetLocalLanguage---------------" + localeStr);
        try{
            int languageID = Integer.parseInt(localeStr);
            riverSDKApi.sqSDKSetLocalLanguage(_content,languageID);
        }catch (Exception e){
            Log.v(SDKActivity.TAG,  "sqSDKSetLocalLanguage语言切换接口：" + e.getStackTrace());
        }
    }


}
