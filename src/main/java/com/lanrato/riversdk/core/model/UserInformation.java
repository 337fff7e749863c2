/*
 * Keeps the current user's login, role and app-setting values in one process-wide instance, backed
 * by LoginDao and PurchaseDao. Each getter treats its field's marker value (empty string, null,
 * -1, 0 or -99, depending on the field) as not loaded and then reads it from the matching DAO, so
 * a stored value equal to the marker is re-read on every call. Some setters change memory only,
 * such as user id, tokens, server and role, while others also write through to a DAO.
 * resetUserInformation clears the session fields, and clearInfo builds on it.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.login2.LoginDao;

/**
 * 用户信息【单例】Model
 *
 */
public class UserInformation {
    public static final String TAG = "UserInformation";

    /**
     * Volatile, so a thread that sees a non-null instance outside the lock also sees it fully
     * constructed.
     */
    private static volatile UserInformation instance = null;
    private Context context;
    /**
     * A zero-length array used only as the monitor for creating the instance.
     */
    private static byte[] lock = new byte[0];

    private boolean isInit = false;
    private UserType userType = null;
    /**
     * -1 means not yet loaded; otherwise 1 means logged in and 0 means not.
     */
    private int loginStatus = -1;
    private String userId = "";
    private String gameToken = "";
    private String loginToken = "";
    private String loginTimeStamp = "";
    private int isBind = -1;
    private String bingingUser = "";
    private String loginAccount = "";
    private String serverId = "";
    private String roleName = "";
    private String roleId = "";
    private String roleLevel = "";
    private String appLanguage = "";
    /**
     * 0 doubles as the not-loaded marker, so a stored locale of 0 is fetched again on each
     * getAppLocale call.
     */
    private int appLocale = 0;
    private String thirdPlatform = "";
    private int firstRunFlag = -1;
    private int deeplinkFlag = -1;
    private String deepLinkURL ="";
    /**
     * -99 is the not-loaded marker, so any other int, including -1, is kept as a real value.
     */
    private int screenOrientation = -99;

    /**
     * Tri-state like loginStatus: -1 unknown, 1 true, 0 false.
     */
    private int isFromPreRegister = -1;
    private String firstLoginUid = "";
    private String firstLoginAccount = "";

    private String DMAStatus = "";
    private String DMAType = "";
    private LoginDao loginDao;
    private PurchaseDao purchaseDao;

    /**
     * Cache for getPrePurchaseData; null means not loaded.
     */
    @Deprecated private StorePurchaseData preStorePurchaseData;


    //构造函数
    private UserInformation(){
        // Both DAOs are created here; the lazy getters below recreate one only if its field is
        // null.
        loginDao = new LoginDao();
        purchaseDao = new PurchaseDao();
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two threads that both passed the first from creating two instances.
     */
    public static UserInformation getInstance(){
        if(null == instance){
            synchronized (lock){
                if(null == instance){
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call stores a context, converted to the application context; later calls keep
     * the first one.
     */
    public void init(Context appContext) {
        if (context == null) {
            context = appContext.getApplicationContext();
        }
        getLoginDao();
        getPurchaseDao();
    }

    /**
     * Falls back to the proxy's context when init was never called. Returns null if neither
     * exists, and that null is then passed to every DAO call.
     */
    public Context getContext() {
        if (context == null && RiverSDKApplicationProxy.getContext() != null) {
            context = RiverSDKApplicationProxy.getContext();
        }
        return context;
    }


    /**
     * Changes memory only; nothing is written to LoginDao here.
     */
    public void setLoginStatus(final boolean loginStatus) {
        this.loginStatus = loginStatus ? 1 : 0;
    }

    public boolean getLoginStatus() {
        // Loaded from LoginDao once, then cached until resetUserInformation sets it back to -1.
        if (loginStatus == -1) {
            loginStatus = (getLoginDao().getLoginStatus(getContext())) ? 1 : 0;
        }
        return loginStatus == 1;
    }

    //用户信息相关存取、获取、清除
    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        if (StringUtils.isEmpty(userId)) {
            userId = getLoginDao().getUserId(getContext());
        }
        return userId;
    }

    public void setBingingUser(final String bingingUser) {
        this.bingingUser = bingingUser;
    }

    /**
     * No DAO fallback: returns only what setBingingUser stored, or null after a reset.
     */
    public String getBingingUser() {
        return bingingUser;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginAccount() {
        if (StringUtils.isEmpty(loginAccount)) {
            loginAccount = getLoginDao().getLoginAccount(getContext());
        }
        return loginAccount;
    }

    public void setFirstLoginAccount(String firstLoginAccount) {
        // Write-once: if a first account already exists in memory or in LoginDao, the new one is
        // ignored. Example: setting "a" stores it, and a later call with "b" returns here, so "a"
        // stays.
        if (StringUtils.isNotEmpty(getFirstLoginAccount())) {
            return;
        }
        this.firstLoginAccount = firstLoginAccount;
        getLoginDao().setFirstLoginAccount(getContext(), firstLoginAccount);
    }

    public String getFirstLoginAccount() {
        if (StringUtils.isEmpty(firstLoginAccount)) {
            firstLoginAccount = getLoginDao().getFirstLoginAccount(getContext());
        }
        return firstLoginAccount;
    }

    public void setFirstLoginUid(String firstLoginUid) {
        // Same write-once rule as setFirstLoginAccount, applied to the uid.
        if (StringUtils.isNotEmpty(getFirstLoginUid())) {
            return;
        }
        this.firstLoginUid = firstLoginUid;
        getLoginDao().setFirstLoginUid(getContext(), firstLoginUid);
    }

    public String getFirstLoginUid() {
        if (StringUtils.isEmpty(firstLoginUid)) {
            firstLoginUid = getLoginDao().getFirstLoginUid(getContext());
        }
        return firstLoginUid;
    }

    /**
     * Returns 1 or 0. A user not from pre-register gets 0. From pre-register with no first uid
     * recorded, the current session is recorded as the first and 1 is returned without checking
     * curUid. Otherwise the result is 1 only if curUid equals the recorded uid: recorded "100"
     * with curUid "200" gives 0.
     */
    public int getPreRegisterStatus(String curUid) {
        if (isFromPreRegister() == false) {
            return 0;
        }

        String firstLoginUid = getFirstLoginUid();
        if (TextUtils.isEmpty(firstLoginUid)) {
            refreshFirstLoginInfo();
            return 1;
        }

        if (firstLoginUid.equals(curUid)) {
            return 1;
        }else {
            return 0;
        }
    }

    private void refreshFirstLoginInfo() {
        // Takes the session's getUserId and getLoginAccount rather than the caller's curUid.
        // Writes straight to LoginDao without the write-once check that the public setters make.
        firstLoginUid = getUserId();
        getLoginDao().setFirstLoginUid(getContext(), firstLoginUid);
        firstLoginAccount = getLoginAccount();
        getLoginDao().setFirstLoginAccount(getContext(), firstLoginAccount);
    }

    public void setGameToken(final String gameToken) {
        this.gameToken = gameToken;
    }

    public String getGameToken() {
        if (StringUtils.isEmpty(gameToken)) {
            gameToken = getLoginDao().getGameToken(getContext());
        }
        return gameToken;
    }

    public void setLoginToken(final String loginToken) {
        this.loginToken = loginToken;
    }

    public String getLoginToken() {
        if (StringUtils.isEmpty(loginToken)) {
            loginToken = getLoginDao().getLoginToken(getContext());
        }
        return loginToken;
    }

    public void setLoginTimeStamp(final String loginTimeStamp) {
        this.loginTimeStamp = loginTimeStamp;
    }

    public String getLoginTimeStamp() {
        if (StringUtils.isEmpty(loginTimeStamp)) {
            loginTimeStamp = getLoginDao().getLoginTimeStamp(getContext());
        }
        return loginTimeStamp;
    }

    /**
     * Unlike setLoginStatus, this also persists the value through LoginDao.
     */
    public void setBind(final boolean isBindBln) {
        isBind = (isBindBln) ? 1 : 0;
        getLoginDao().setIsBind(getContext(), isBindBln);
    }

    public boolean isBind() {
        if (isBind == -1) {
            isBind = (getLoginDao().isBind(getContext())) ? 1 : 0;
        }
        return isBind == 1;
    }

    public void setServerId(final String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        if (StringUtils.isEmpty(serverId)) {
            serverId = getLoginDao().getServerId(getContext());
        }
        return serverId;
    }

    public void setRoleName(final String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        if (StringUtils.isEmpty(roleName)) {
            roleName = getLoginDao().getRoleName(getContext());
        }
        return roleName;
    }

    public void setRoleId(final String roleId) {
        this.roleId = roleId;
    }

    public String getRoleId() {
        if (StringUtils.isEmpty(roleId)) {
            roleId = getLoginDao().getRoleId(getContext());
        }
        return roleId;
    }

    public void setRoleLevel(final String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleLevel() {
        if (StringUtils.isEmpty(roleLevel)) {
            roleLevel = getLoginDao().getRoleLevel(getContext());
        }
        return roleLevel;
    }

    /**
     * The language, locale, third-platform, deep-link, first-run and DMA setters write to LoginDao
     * as well as memory, and resetUserInformation clears none of them.
     */
    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
        getLoginDao().setAppLanguage(getContext(), appLanguage);
    }

    public String getAppLanguage() {
        if (StringUtils.isEmpty(appLanguage)) {
            appLanguage = getLoginDao().getAppLanguage(getContext());
        }
        return appLanguage;
    }

    public void setAppLocale(int locale) {
        this.appLocale = locale;
        getLoginDao().setAppLocale(getContext(), locale);
    }

    public int getAppLocale() {
        if (appLocale == 0) {
            appLocale = getLoginDao().getAppLocale(getContext());
        }
        return appLocale;
    }

    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
        getLoginDao().setThirdPlatform(getContext(), thirdPlatform);
    }

    public String getThirdPlatform() {
        if (StringUtils.isEmpty(thirdPlatform)) {
            thirdPlatform = getLoginDao().getThirdPlatform(getContext());
        }
        return thirdPlatform;
    }

    public void setDeeplinkFlag(Context context,int deeplinkFlag) {
        this.deeplinkFlag = deeplinkFlag;
        getLoginDao().setDeeplinkFlag(getContext(),deeplinkFlag);
    }

    public int getDeeplinkFlag() {
        if (deeplinkFlag == -1) {
            deeplinkFlag = getLoginDao().getDeeplinkFlag(getContext());
        }
        return deeplinkFlag;
    }


    public void setDeepLinkURL(Context context,String deepLinkURL) {
        this.deepLinkURL = deepLinkURL;
        getLoginDao().setDeeplinkUrl(getContext(),deepLinkURL);
    }

    public String getDeepLinkURL() {
        if (StringUtils.isEmpty(deepLinkURL)) {
            deepLinkURL = getLoginDao().getDeeplinkUrl(getContext());
        }
        return deepLinkURL;
    }



    public void setFirstRunFlag(int firstRunFlag) {
        this.firstRunFlag = firstRunFlag;
        getLoginDao().setFirstLoginFlag(getContext(), firstRunFlag);
    }

    public int getFirstRunFlag() {
        if (firstRunFlag == -1) {
            firstRunFlag = getLoginDao().getFirstLoginFlag(getContext());
        }
        return firstRunFlag;
    }

    public void setCurUserType(UserType curUserType) {
        this.userType = curUserType;
    }

    public UserType getCurUserType() {
        // null is the marker, but resetUserInformation sets NULL_TYPE instead, so after a reset
        // this returns NULL_TYPE without asking LoginDao.
        if (userType == null) {
            userType = getLoginDao().getCurUserType(getContext());
        }
        return userType;
    }

    public void setDMAStatus(String DMAStatusStr) {
        this.DMAStatus = DMAStatusStr;
        getLoginDao().setDMAAgreementState(getContext(), DMAStatusStr);
    }

    public String getDMAStatus() {
        if (StringUtils.isEmpty(DMAStatus)) {
            DMAStatus = getLoginDao().getDMAAgreementState(getContext());
        }
        return DMAStatus;
    }

    public void setDMAType(String dmaTypeStr) {
        this.DMAType = dmaTypeStr;
        getLoginDao().setDMAType(getContext(), dmaTypeStr);
    }

    public String getDMAType() {
        if (StringUtils.isEmpty(DMAType)) {
            DMAType = getLoginDao().getDMAType(getContext());
        }
        return DMAType;
    }

    public void clearInfo(Context appContext) {
        resetUserInformation();
        // Tests only the in-memory URL. If it was never loaded it is empty, so the stored flag and
        // URL are cleared even when LoginDao holds a URL. A cached URL keeps both.
        if (StringUtils.isEmpty(deepLinkURL)) {
            setDeeplinkFlag(appContext, 0);
            setDeepLinkURL(appContext,"");
        }
        // Always runs, so after clearInfo the first-run flag is 0 both in memory and in LoginDao.
        setFirstRunFlag(0);
    }

    public void resetUserInformation() {
        // Session fields are set to their markers, with -1 for the int flags so those reload from
        // LoginDao on next access; the string fields become null. Language, locale, deep link,
        // orientation and DMA fields are kept.
        userType = UserType.NULL_TYPE;
        loginStatus = -1;
        loginAccount = null;
        userId = null;
        bingingUser = null;
        isBind = -1;

        gameToken = null;
        loginToken = null;
        loginTimeStamp = null;

        // 游戏相关数据
        serverId = null;
        roleId = null;
        roleName = null;
        roleLevel = null;
        getLoginDao().clearRealtimeLoginData(getContext());
    }



    public void setFromPreRegister(boolean fromPreRegister) {
        isFromPreRegister = fromPreRegister ? 1 : 0;
        // Persists through PurchaseDao, not LoginDao, unlike the login-side setters.
        getPurchaseDao().setFromPreRegister(getContext(), fromPreRegister);
    }

    public boolean isFromPreRegister() {
        if (isFromPreRegister == -1) {
            isFromPreRegister = (getPurchaseDao().isFromPreRegister(getContext())) ? 1 : 0;
        }
        return isFromPreRegister == 1;
    }

    public boolean isFromPreRegisterNotSet() {
        // Asks PurchaseDao on every call and ignores the cached isFromPreRegister field.
        return (getPurchaseDao().hasFromPreRegisterFlag(getContext()) == false);
    }

    @Deprecated
    public StorePurchaseData getPrePurchaseData(){
        // Loaded once, and reloaded from PurchaseDao after removePrePurchaseData sets it to null.
        if (preStorePurchaseData == null) {
            preStorePurchaseData = getPurchaseDao().getPrePurchaseData(getContext());
        }
        return preStorePurchaseData;
    }

    @Deprecated
    public void savePrePurchaseData(StorePurchaseData prePurchaseData){
        preStorePurchaseData = prePurchaseData;
        getPurchaseDao().savePrePurchaseData(getContext(), prePurchaseData);
    }

    @Deprecated
    public void removePrePurchaseData() {
        preStorePurchaseData = null;
        getPurchaseDao().removePrePurchaseData(getContext());
    }

    public LoginDao getLoginDao() {
        if (loginDao == null) {
            loginDao = new LoginDao();
        }
        return loginDao;
    }

    public PurchaseDao getPurchaseDao() {
        if (purchaseDao == null) {
            purchaseDao = new PurchaseDao();
        }
        return purchaseDao;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        getLoginDao().setScreenOrientation(getContext(), screenOrientation);
    }

    public int getScreenOrientation() {
        // -99 triggers the load, and any other value, even one LoginDao returned, is returned as
        // is.
        if (screenOrientation == -99) {
            screenOrientation = getLoginDao().getScreenOrientation(getContext());
        }
        return screenOrientation;
    }

    public String getPreUid() {
        // Not cached: each call goes to LoginDao, and setPreUid writes straight through.
        return getLoginDao().getPreUid(getContext());
    }

    public void setPreUid(String preUid) {
        getLoginDao().setPreUid(getContext(), preUid);
    }
}
