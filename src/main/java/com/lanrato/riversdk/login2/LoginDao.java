/*
 * Persists SDK login state in two Android shared-preference files through SharePreferenceUtils: a
 * kept file for values that outlive a login (saved accounts, last credentials, flags, language,
 * DMM and DMA values) and a realtime file for values that change with each login (user id, tokens,
 * role, bind and login status). Every typed getter or setter wraps one of two accessor families
 * keyed by the PREF_* constants: get/set* for the kept file and get/setRealtime* for the realtime
 * file. updateUserProfileInApps and saveRoleInfo first mirror values into the UserInformation
 * singleton, then write them to the realtime file in one bundle. The saved-account list is a
 * single comma-joined string built by addAccountInfo, read by getAllAccountInfo and trimmed by
 * deleteAccountInfo.
 */
package com.lanrato.riversdk.login2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SharePreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.model.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginDao implements PreferenceStore {
    public static final String TAG = "LoginDao";
    /**
     * Upper bound on entries in the PREF_ACCOUNTS list; once it is full, adding a new name keeps
     * that name plus the first five stored entries and drops the rest.
     */
    public static final int LIMIT_ACCOUNTS = 6;
    /**
     * 持久化保存的常规数据
     */
    protected static String RIVERSDK_LOGIN_SP_STORAGE = "RIVERSDK_LOGIN_SP_STORAGE";
    /**
     * 实时变化的与登录相关的数据
     */
    protected static String RIVERSDK_REALITIME_LOGIN_SP_STORAGE = "RIVERSDK_REALITIME_LOGIN_SP_STORAGE";

    /**
     * Kept-file value shaped like "name-pwd,name-pwd," with the newest entry first and a trailing
     * comma; String.split(",") drops the trailing empty piece, so readers see only real entries.
     */
    protected static final String PREF_ACCOUNTS = "PREF_ACCOUNTS";
    protected static final String PREF_GAME_TOKEN = "PREF_GAME_TOKEN";
    public static final String PREF_FIRST_LOGON_FLAG = "PREF_FIRST_LOGON_FLAG";
    protected static final String PREF_DEEPLINK_URL = "PREF_DEEPLINK_URL";
    protected static final String PREF_DEEPLINK_FLAG = "PREF_DEEPLINK_FLAG";
    /**
     * This key is used in both files with two independent values: the realtime one through
     * setLoginAccount, getLoginAccount and updateUserProfileInApps, the kept one through
     * setLastLoginAccount and getLastLoginAccount.
     */
    protected static final String PREF_USERNAME = "PREF_USERNAME";
    protected static final String PREF_USERID = "PREF_USERID";
    protected static final String PREF_BINDINGUSER = "PREF_BINDINGUSER";
    /**
     * Written only by the bundle in updateUserProfileInApps, always with the same value as
     * PREF_USERNAME there; no getter here reads it.
     */
    protected static final String PREF_LOGINACCOUNT = "PREF_LOGINACCOUNT";
    protected static final String PREF_FIRST_LOGINACCOUNT = "PREF_FIRST_LOGINACCOUNT";
    protected static final String PREF_USERTYPE = "PREF_USERTYPE";
    protected static final String PREF_THRID_PLATFORM = "PREF_THRID_PLATFORM";
    protected static final String PREF_APPS = "PREF_APPS";
    protected static final String PREF_PWD = "PREF_PWD";
    protected static final String PREF_LOGON_STATUS = "PREF_LOGON_STATUS";
    protected static final String PREF_DMM_GAMESID = "PREF_DMM_GAMESID";
    protected static final String PREF_DMM_GAMESID_SIGNATURE = "PREF_DMM_GAMESID_SIGNATURE";
    protected static final String PREF_AUTO_LOGON_FLAG = "PREF_AUTO_LOGON_FLAG";
    protected static final String PREF_SCREEN_ORIENTATION = "PREF_SCREEN_ORIENTATION";
    protected static final String PREF_PRE_UID = "PREF_PRE_UID";
    protected static final String PREF_APPLANGUAGE = "PREF_APPLANGUAGE";
    protected static final String PREF_APP_LOCALE = "PREF_APP_LOCALE";




    protected final static String PREF_FIRST_USERID = "PREF_FIRST_USERID";//记录第一次登录用户 uid
    protected final static String PREF_GPID = "PREF_GPID";
    protected final static String PREF_CUSTOM_USERID = "PREF_CUSTOM_USERID";
    /**
     * Lives in the realtime file, whereas PREF_USERTYPE lives in the kept file; setCurUserType and
     * setUserType therefore never overwrite each other.
     */
    protected final static String PREF_CUR_USERTYPE = "PREF_CUR_USERTYPE";

    // 本地存储自动登录相关数据
    protected static final String PREF_AUTOLOGIN_V2 = "PREF_AUTOLOGIN_V2";
    // 本地存储自动登录，授权信息tokeninfo
    protected static final String PREF_AUTH_LOGIN = "PREF_AUTH_LOGIN";
    protected static final String PREF_DMA_AGREEMENT_STATE = "PREF_DMA_AGREEMENT_STATE";

    protected static final String PREF_DMA_TYPE_STATE = "PREF_DMA_TYPE_STATE";

    /**
     * 实时变化的与登录紧密相关的数据
     */
    protected final static String PREF_LOGIN_TOKEN = "PREF_LOGIN_TOKEN";
    /**
     * This key and those down to PREF_ISBIND are read and written only through the realtime
     * helpers, so clearRealtimeLoginData wipes them all together.
     */
    protected final static String PREF_LOGIN_TIMESTAMP = "PREF_LOGIN_TIMESTAMP";
    protected final static String PREF_ROLE_NAME = "PREF_ROLE_NAME";
    protected final static String PREF_ROLE_ID = "PREF_ROLE_ID";
    protected final static String PREF_ROLE_LEVEL = "PREF_ROLE_LEVEL";
    protected final static String PREF_SERVER_CODE = "PREF_SERVER_CODE";
    protected final static String PREF_ISBIND = "PREF_ISBIND";



    public String getGPId(Context context) {
        return getString(context, PREF_GPID, "");
    }

    public void setGPId(Context context, String gpid) {
        setString(context, PREF_GPID, gpid);
    }

    public void setCustomUserId(Context context, String customUserId) {
        setString(context, PREF_CUSTOM_USERID, customUserId);
    }

    public String getCustomUserId(Context context) {
        return getString(context, PREF_CUSTOM_USERID, "");
    }

    /**
     * A null type is ignored and the previous value stays; the stored form is toString(), which
     * getCurUserType parses back with UserType.toUserType.
     */
    public void setCurUserType(Context context, UserType userType) {
        if (userType != null) {
            setRealtimeString(context, PREF_CUR_USERTYPE, userType.toString());
        }
    }

    /**
     * When the key is absent, for example right after clearRealtimeLoginData, the NULL_TYPE string
     * is the default and is parsed like any stored value.
     */
    public UserType getCurUserType(Context context) {
        return UserType.toUserType(getRealtimeString(context, PREF_CUR_USERTYPE, UserType.NULL_TYPE.toString()));
    }

    /**
     * Both values go to the kept file in one putBundle call rather than two separate writes; the 4
     * passed to Bundle is only an initial capacity hint.
     */
    public void setDMMLoginInfo(Context context, String gamesId,String dataSignature){
        Bundle bundle = new Bundle(4);
        bundle.putString(PREF_DMM_GAMESID,gamesId);
        bundle.putString(PREF_DMM_GAMESID_SIGNATURE,dataSignature);
        setBundle(context,bundle);
    }

    public String getDMMGamesId(Context context) {
        return getString(context,PREF_DMM_GAMESID,"");
    }

    public String getDMMGamesIdSignature(Context context) {
        return getString(context,PREF_DMM_GAMESID_SIGNATURE,"");
    }

    /**
     * Kept-file value with an empty-string default in getAuthToken; clearAuthToken removes just
     * this key and leaves the rest of the file.
     */
    public void setAuthToken(Context context, String tokenInfo) {
        setString(context, PREF_AUTH_LOGIN, tokenInfo);
    }

    public void setDMAAgreementState(Context context, String state) {
        setString(context, PREF_DMA_AGREEMENT_STATE, state);
    }
    public String getDMAAgreementState(Context context) {
        // Returns "2" whenever nothing has been stored yet.
        return getString(context, PREF_DMA_AGREEMENT_STATE,"2");
    }

    public void setDMAType(Context context, String state) {
        setString(context, PREF_DMA_TYPE_STATE, state);
    }
    public String getDMAType(Context context) {
        // Returns "0" whenever nothing has been stored yet.
        return getString(context, PREF_DMA_TYPE_STATE,"0");
    }

    public void setPreUid(Context context, String preUid) {
        setString(context, PREF_PRE_UID, preUid);
    }

    public String getPreUid(Context context) {
        return getString(context, PREF_PRE_UID, "");
    }

    /**
     * Separate key from PREF_AUTO_LOGON_FLAG; updateUserProfileInMemory sets only the other flag,
     * so this one changes only through this setter.
     */
    public void setAutoLoginV2(Context context, boolean isAutoLogon) {
        setBool(context, PREF_AUTOLOGIN_V2, isAutoLogon);
    }

    public boolean getAutoLoginV2(Context context) {
        return getBool(context, PREF_AUTOLOGIN_V2, false);
    }

    /**
     * Also set to true by updateUserProfileInMemory on every call, whatever the user type.
     */
    public void setAutoLoginFlag(Context context, boolean isAutoLogon) {
        setBool(context, PREF_AUTO_LOGON_FLAG, isAutoLogon);
    }

    public boolean getAutoLoginFlag(Context context) {
        return getBool(context, PREF_AUTO_LOGON_FLAG, false);
    }

    public void setFirstLoginFlag(Context context, int isFirstLoginFlag) {
        setInt(context, PREF_FIRST_LOGON_FLAG, isFirstLoginFlag);
    }

    public int getFirstLoginFlag(Context context) {
        // Defaults to 1 when the key was never written.
        return getInt(context, PREF_FIRST_LOGON_FLAG, 1);
    }

    public String getAuthToken(Context context) {
        return getString(context, PREF_AUTH_LOGIN, "");
    }

    public void clearAuthToken(Context context) {
        SharePreferenceUtils.remove(context, RIVERSDK_LOGIN_SP_STORAGE, PREF_AUTH_LOGIN);
    }

    public int getScreenOrientation(Context context) {
        // Returns -1 when no orientation has been stored.
        return getInt(context,PREF_SCREEN_ORIENTATION, -1);
    }

    public void setScreenOrientation(Context context, int screenOrientation) {
        setInt(context, PREF_SCREEN_ORIENTATION, screenOrientation);
    }

    public String getApps(Context context) {
        return getString(context, PREF_APPS, "");
    }

    public void setApps(Context context, String apps) {
        setString(context, PREF_APPS, apps);
    }

    public void setFirstLoginUid(Context context, String uid) {
        setString(context, PREF_FIRST_USERID, uid);
    }

    public String getFirstLoginUid(Context context) {
        return getString(context, PREF_FIRST_USERID, "");
    }

    public void setFirstLoginAccount(Context context, String loginAccount) {
        setString(context, PREF_FIRST_LOGINACCOUNT, loginAccount);
    }

    public String getFirstLoginAccount(Context context) {
        return getString(context, PREF_FIRST_LOGINACCOUNT, "");
    }

    /**
     * Clears the whole realtime file: user id, tokens, role data, bind and login status, and the
     * current user type all go back to their getter defaults, while the kept file is untouched.
     */
    public void clearRealtimeLoginData(Context context) {
        SharePreferenceUtils.clear(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE);
    }

    /**
     * Writes the realtime PREF_USERNAME; the kept copy of the same key is written only by
     * setLastLoginAccount.
     */
    public void setLoginAccount(Context context, String account) {
        setRealtimeString(context, PREF_USERNAME, account);
    }

    public void setUserId(Context context, String userId) {
        setRealtimeString(context, PREF_USERID, userId);
    }

    public String getUserId(Context context) {
        return getRealtimeString(context, PREF_USERID, "");
    }

    public String getLoginAccount(Context context) {
        return getRealtimeString(context, PREF_USERNAME, "");
    }

    public boolean getLoginStatus(Context context) {
        // False until updateUserProfileInApps or setLoginStatus writes it, and false again after
        // clearRealtimeLoginData.
        return getRealtimeBool(context, PREF_LOGON_STATUS, false);
    }

    public void setLoginStatus(Context context, boolean loginStatus) {
        setRealtimeBool(context, PREF_LOGON_STATUS, loginStatus);
    }

    /**
     * Despite its name this writes to the kept file: last account, password and the saved-account
     * list are updated only for NORMAL_TYPE with a non-empty name and password, while the user
     * type (ignored if null) and the auto-login flag are always written.
     */
    public void updateUserProfileInMemory(Context context, String username, String password, UserType userType) {
        if (UserType.NORMAL_TYPE == userType) {
            if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
                setLastLoginAccount(context, username);
                setLastLoginPwd(context, password);
                addAccountInfo(context, username, password);
            }
        }
        setUserType(context, userType);
        setAutoLoginFlag(context, true);

    }

    /**
     * 根据新的用户信息更新登录缓存和账号信息
     * @param dataObject 新的用户信息
     */
    public void updateUserProfileInApps(Context context, UserType userType, JSONObject dataObject) {
        // A null object returns before anything is written, so UserInformation and both files keep
        // their old values.
        if (dataObject == null) {
            return;
        }
        // JSONObject.isNull is true for a missing key as well as a JSON null, so both ID and
        // LOGIN_ACCOUNT must be present with non-null values or nothing is updated.
        if (dataObject.isNull("ID") || dataObject.isNull("LOGIN_ACCOUNT")) {
            LogHelper.e(TAG, "updateUserProfile:important params is null");
            return;
        }
        LogHelper.i(TAG, "updateUserProfile dataObject ID:" + dataObject.optString("ID"));
        // optString yields "" for missing optional keys such as BINDING_USER or GAME_TOKEN, so
        // those are stored as empty strings rather than skipped.
        String userId = dataObject.optString("ID");
        UserInformation.getInstance().setUserId(userId);
        //本地缓存第一次登录Uid值
        UserInformation.getInstance().setFirstLoginUid(userId);
        String bindingUser = dataObject.optString("BINDING_USER");
        UserInformation.getInstance().setBingingUser(bindingUser);
        String loginAccount = dataObject.optString("LOGIN_ACCOUNT");
        UserInformation.getInstance().setLoginAccount(loginAccount);
        UserInformation.getInstance().setFirstLoginAccount(loginAccount);

        String gameToken = dataObject.optString("GAME_TOKEN");
        String loginToken = dataObject.optString("LOGIN_TOKEN");
        UserInformation.getInstance().setGameToken(gameToken);
        UserInformation.getInstance().setLoginToken(loginToken);

        String timeStamp = dataObject.optString("TIMESTAMP");
        UserInformation.getInstance().setLoginTimeStamp(timeStamp);
        UserInformation.getInstance().setLoginStatus(true);

        // A null type leaves the current type untouched both in UserInformation and, through the
        // matching check below, in the realtime file.
        if (userType != null) {
            UserInformation.getInstance().setCurUserType(userType);
        }
        // Bound if IS_BINDING is 1; otherwise bound if USER_TYPE is 0. optInt returns 0 for a
        // missing key, so {"IS_BINDING":0} with no USER_TYPE counts as bound, while
        // {"USER_TYPE":2} does not.
        boolean isBind = false;
        if (dataObject.optInt("IS_BINDING") == 1) {
            isBind = true;
            // For a bound user the binding account replaces LOGIN_ACCOUNT, so both UserInformation
            // and the PREF_LOGINACCOUNT and PREF_USERNAME entries below hold BINDING_USER.
            loginAccount = bindingUser;
            UserInformation.getInstance().setLoginAccount(loginAccount);
        } else {
            if (dataObject.optInt("USER_TYPE") == 0) {
                isBind = true;
            }
        }
        UserInformation.getInstance().setBind(isBind);

        //持久化保存
        Bundle bundle = new Bundle();
        // All realtime values go into one bundle and one putBundle write, after the
        // UserInformation setters above have run.
        bundle.putString(PREF_USERID,userId);
        bundle.putString(PREF_BINDINGUSER,bindingUser);
        bundle.putString(PREF_LOGINACCOUNT, loginAccount);
        bundle.putString(PREF_USERNAME, loginAccount);
        bundle.putBoolean(PREF_LOGON_STATUS, true);

        bundle.putString(PREF_LOGIN_TOKEN,loginToken);
        bundle.putString(PREF_GAME_TOKEN,gameToken);
        bundle.putString(PREF_LOGIN_TIMESTAMP,timeStamp);
        // The key is left out rather than cleared when the type is null, so any earlier
        // PREF_CUR_USERTYPE survives.
        if (userType != null) {
            bundle.putString(PREF_CUR_USERTYPE,userType.toString());
        }
        bundle.putBoolean(PREF_ISBIND,isBind);
        setRealtimeBundle(context,bundle);
    }

    public String getGameToken(Context context) {
        return getRealtimeString(context, PREF_GAME_TOKEN, "");
    }

    public String getLoginToken(Context context) {
        return getRealtimeString(context, PREF_LOGIN_TOKEN, "");
    }

    public String getLoginTimeStamp(Context context) {
        return getRealtimeString(context, PREF_LOGIN_TIMESTAMP, "");
    }

    /**
     * Kept-file counterpart of setCurUserType; null is ignored and getUserType returns the raw
     * string, or "" when unset.
     */
    public void setUserType(Context context, UserType userType) {
        if (userType != null) {
            setString(context, PREF_USERTYPE, userType.toString());
        }
    }

    public String getUserType(Context context) {
        return getString(context, PREF_USERTYPE, "");
    }

    public void setThirdPlatform(Context context, String thirdPlatform) {
        setString(context, PREF_THRID_PLATFORM, thirdPlatform);
    }

    public String getThirdPlatform(Context context) {
        return getString(context, PREF_THRID_PLATFORM, "");
    }

    public void setDeeplinkUrl(Context context, String deeplink) {
        setString(context, PREF_DEEPLINK_URL, deeplink);
    }

    public String getDeeplinkUrl(Context context) {
        return getString(context, PREF_DEEPLINK_URL, "");
    }

    public void setDeeplinkFlag(Context context, int deeplink) {
        setInt(context, PREF_DEEPLINK_FLAG, deeplink);
    }

    public int getDeeplinkFlag(Context context) {
        return getInt(context, PREF_DEEPLINK_FLAG, 0);
    }


    /**
     * Sets the role fields on UserInformation first, then writes the same four values to the
     * realtime file in a single bundle; clearRealtimeLoginData removes them again.
     */
    public void saveRoleInfo(Context context, String serverId, String roleId, String roleName, String roleLevel) {
        UserInformation.getInstance().setServerId(serverId);
        UserInformation.getInstance().setRoleId(roleId);
        UserInformation.getInstance().setRoleName(roleName);
        UserInformation.getInstance().setRoleLevel(roleLevel);

        //持久化保存
        Bundle bundle = new Bundle(4);
        // The server id is stored under PREF_SERVER_CODE, which getServerId reads back.
        bundle.putString(PREF_SERVER_CODE,serverId);
        bundle.putString(PREF_ROLE_ID,roleId);
        bundle.putString(PREF_ROLE_NAME,roleName);
        bundle.putString(PREF_ROLE_LEVEL,roleLevel);
        setRealtimeBundle(context,bundle);
    }

    public String getServerId(Context context) {
        return getRealtimeString(context, PREF_SERVER_CODE, "");
    }

    public String getRoleName(Context context) {
        return getRealtimeString(context, PREF_ROLE_NAME, "");
    }

    public String getRoleId(Context context) {
        return getRealtimeString(context, PREF_ROLE_ID, "");
    }

    public String getRoleLevel(Context context) {
        return getRealtimeString(context, PREF_ROLE_LEVEL, "");
    }

    public void setIsBind(Context context, boolean isBind) {
        setRealtimeBool(context, PREF_ISBIND, isBind);
    }

    public boolean isBind(Context context) {
        // Defaults to false when unset; updateUserProfileInApps always writes this key, so after a
        // successful profile update it reflects the computed bind state.
        return getRealtimeBool(context, PREF_ISBIND, false);
    }

    /**
     * Writes the kept PREF_USERNAME, unlike setLoginAccount, which writes the realtime one.
     */
    public void setLastLoginAccount(Context context, String account) {
        setString(context, PREF_USERNAME, account);
    }

    public String getLastLoginAccount(Context context) {
        return getString(context, PREF_USERNAME, "");
    }

    /**
     * The password is stored exactly as passed in; nothing here transforms it.
     */
    public void setLastLoginPwd(Context context, String pwd) {
        setString(context, PREF_PWD, pwd);
    }

    public String getLastLoginPwd(Context context) {
        return getString(context, PREF_PWD, "");
    }

    public void setAppLanguage(Context context, String appLanguage) {
        setString(context, PREF_APPLANGUAGE , appLanguage);
    }

    public String getAppLanguage(Context context) {
        return getString(context, PREF_APPLANGUAGE, "");
    }

    public void setAppLocale(Context context, int locale) {
        setInt(context, PREF_APP_LOCALE, locale);
    }

    public int getAppLocale(Context context) {
        return getInt(context, PREF_APP_LOCALE, 0);
    }

    /**
     * Keeps the saved-account list newest first: an unknown name is put at the front, a known name
     * with a new password is replaced in place, and the list never grows beyond LIMIT_ACCOUNTS
     * entries.
     */
    public void addAccountInfo(Context context, String userName, String pwd) {
        // An empty name or password leaves the list unchanged.
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(pwd)) {
            return;
        }
        String accountInfo = getString(context, PREF_ACCOUNTS, "");
        String curInfo = userName + "-" + pwd;
        String saveValues = null;
        if (StringUtils.isNotEmpty(accountInfo)) {
            String[] infos = accountInfo.split(",");
            // split never returns null; a zero-length result happens only when the stored value is
            // all commas, such as ",", and then nothing is written.
            if (infos == null || infos.length == 0) {
                return;
            }
            boolean isAdd = false;
            for (int i = 0; i < infos.length; i++) {
                String item = infos[i];
                String[] items = splitAccountInfo(item);
                String account = items[0];
                String accountPwd = items[1];
                // Matching uses only the name part, so each name appears once; a match with a
                // different password rewrites just that slot, e.g. "a-1,b-2," plus (b,3) becomes
                // "a-1,b-3,".
                if (account.equals(userName)) {
                    isAdd = true;
                    if (!accountPwd.equals(pwd)) {
                        infos[i] = curInfo;
                        saveValues = TextUtils.join(",", infos) + ",";
                    }

                    // Stops at the first match; when the password is unchanged, saveValues is
                    // still null when it reaches setString below.
                    break;
                }
            }

            if (!isAdd) {
                // Below the limit the new entry is prepended to the raw stored string, which
                // already ends with a comma: "a-1,b-2," plus (c,3) gives "c-3,a-1,b-2,".
                if (infos.length < LIMIT_ACCOUNTS) {
                    saveValues = curInfo + "," + accountInfo;
                } else {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(curInfo);
                    buffer.append(",");
                    // At the limit only infos[0..4] are copied after the new entry, so with six
                    // stored entries the sixth and oldest is dropped and the total stays at six.
                    for (int i = 0; i < LIMIT_ACCOUNTS - 1; i++) {
                        buffer.append(infos[i]).append(",");
                    }

                    saveValues = buffer.toString();
                }
            }
        } else {
            // First entry ever: stored as "name-pwd," so the format matches later appends.
            saveValues = curInfo + ",";
        }

        setString(context, PREF_ACCOUNTS, saveValues);
    }

    /**
     * Returns one UserInfo per stored entry in stored order, newest first, and an empty list when
     * nothing is saved.
     */
    public List<UserInfo> getAllAccountInfo(Context context) {
        String accountInfo = getString(context, PREF_ACCOUNTS, "");
        List<UserInfo> userInfos = new ArrayList<>();
        if (StringUtils.isNotEmpty(accountInfo)) {
            String[] infos = accountInfo.split(",");
            if (infos == null || infos.length == 0) {
                return userInfos;
            }

            for (int i = 0; i < infos.length; i++) {
                String item = infos[i];
                String[] items = splitAccountInfo(item);
                // Each entry must contain a "-", since items[1] is read directly from the split
                // result.
                UserInfo userInfo = new UserInfo(items[0], items[1]);
                userInfos.add(userInfo);
            }
        }

        return userInfos;
    }

    /**
     * Removes every entry whose name equals the account and rewrites the rest with trailing
     * commas; removing the only entry stores "", which getAllAccountInfo treats as empty.
     */
    public void deleteAccountInfo(Context context, String account) {
        String accountInfo = getString(context, PREF_ACCOUNTS, "");
        if (StringUtils.isNotEmpty(accountInfo)) {
            String[] infos = accountInfo.split(",");
            if (infos == null || infos.length == 0) {
                return;
            }

            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < infos.length; i++) {
                if (!splitAccountInfo(infos[i])[0].equals(account)) {
                    buffer.append(infos[i]).append(",");
                }
            }

            setString(context, PREF_ACCOUNTS, buffer.toString());
        }
    }

    /**
     * A kept "account-password" entry as {account, password}, split at the last "-": the account
     * name may hold one, the ciphered password never does.
     */
    protected static String[] splitAccountInfo(String item) {
        // The lookahead matches a "-" only if no other "-" follows before the end: "my-name-abc"
        // gives {"my-name", "abc"}, while an item with no "-" gives a one-element array.
        return item.split("-(?=[^-]*$)");
    }

    public void deleteAllAccountInfo(Context context) {
        // Drops the whole list key from the kept file; getAllAccountInfo then returns an empty
        // list.
        SharePreferenceUtils.remove(context, RIVERSDK_LOGIN_SP_STORAGE, PREF_ACCOUNTS);
    }

    /**
     * 本地常规存储类型为Bool私货数据，这是实时的
     *
     * @param context 上下文
     * @param key 对应的key名称
     * @param defaultValue 当不存在该数据时的默认值
     */
    protected boolean getRealtimeBool(Context context, String key, boolean defaultValue) {
        // The realtime getters and setters below mirror the kept-file overrides further down,
        // differing only in the preference file name passed to SharePreferenceUtils.
        return SharePreferenceUtils.getBoolean(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, defaultValue);
    }

    /**
     * 本地常规存储类型为int私货数据，这是实时的
     *
     * @param context 上下文
     * @param key 对应的key名称
     * @param defaultValue 当不存在该数据时的默认值
     */
    protected int getRealtimeInt(Context context, String key, int defaultValue) {
        return SharePreferenceUtils.getInt(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, defaultValue);
    }

    /**
     * 本地常规存储类型为String的私货数据，这是实时的
     *
     * @param context 上下文
     * @param key 对应的key名称
     * @param defaultValue 当不存在该数据时的默认值
     */
    protected String getRealtimeString(Context context, String key, String defaultValue) {
        return SharePreferenceUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, defaultValue);
    }

    /**
     * 本地常规存储类型为Long的私货数据，这是实时的
     *
     * @param context 上下文
     * @param key 对应的key名称
     * @param defaultValue 当不存在该数据时的默认值
     */
    protected long getRealtimeLong(Context context, String key, long defaultValue) {
        return SharePreferenceUtils.getLong(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, defaultValue);
    }

    /**
     * 存储私货的boolean数据到本地，这是实时的。
     * @param context 上下文
     * @param key 要存储的key名称
     * @param value 数据内容
     */
    protected void setRealtimeBool(Context context, String key, boolean value) {
        SharePreferenceUtils.putBoolean(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, value);
    }

    /**
     * 存储私货的Int数据到本地，这是实时的
     * @param context 上下文
     * @param key 要存储的key名称
     * @param value 数据内容
     */
    protected void setRealtimeInt(Context context, String key, int value) {
        SharePreferenceUtils.putInt(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, value);
    }

    /**
     * 存储私货的String数据到本地，这是实时的。
     * @param context 上下文
     * @param key 要存储的key名称
     * @param value 数据内容
     */
    protected void setRealtimeString(Context context, String key, String value) {
        SharePreferenceUtils.putString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, value);
    }

    /**
     * 存储私货的Long数据到本地，这是实时的。
     * @param context 上下文
     * @param key 要存储的key名称
     * @param value 数据内容
     */
    protected void setRealtimeLong(Context context, String key, long value) {
        SharePreferenceUtils.putLong(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, value);
    }

    /**
     * 存储私货的bundle数据到本地，这是实时的。
     * 期望传入的bundle已存有所有对应的kv数据
     * @param context 上下文
     * @param bundle 数据内容
     */
    protected void setRealtimeBundle(Context context, Bundle bundle) {
        // Writes every key in the bundle to the realtime file in one call; keys absent from the
        // bundle keep their stored values.
        SharePreferenceUtils.putBundle(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, bundle);
    }

    /**
     * Realtime entry point for untyped values; conversion and skipping rules are those of setData.
     */
    public void setRealtimeData(Context context, String key, Object value) {
        setData(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, value);
    }

    /**
     * 本地常规存储类型为Bool的数据
     *
     * @param context 上下文
     * @param key 对应的key名称
     * @param defaultValue 当不存在该数据时的默认值
     */
    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        // Each override from here to setBundle passes RIVERSDK_LOGIN_SP_STORAGE, so callers
        // through PreferenceStore only ever see the kept file.
        return SharePreferenceUtils.getBoolean(context, RIVERSDK_LOGIN_SP_STORAGE, key, defaultValue);
    }

    /**
     * 本地常规存储类型为int的数据
     *
     * @param context 上下文
     * @param key 对应的key名称
     * @param defaultValue 当不存在该数据时的默认值
     */
    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return SharePreferenceUtils.getInt(context, RIVERSDK_LOGIN_SP_STORAGE, key, defaultValue);
    }

    /**
     * 本地常规存储类型为String的数据
     *
     * @param context 上下文
     * @param key 对应的key名称
     * @param defaultValue 当不存在该数据时的默认值
     */
    @Override
    public String getString(Context context, String key, String defaultValue) {
        return SharePreferenceUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, key, defaultValue);
    }

    /**
     * 本地常规存储类型为Long的数据
     *
     * @param context 上下文
     * @param key 对应的key名称
     * @param defaultValue 当不存在该数据时的默认值
     */
    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return SharePreferenceUtils.getLong(context, RIVERSDK_LOGIN_SP_STORAGE, key, defaultValue);
    }

    /**
     * 存储boolean数据到本地
     * @param context 上下文
     * @param key 要存储的key名称
     * @param value 数据内容
     */
    @Override
    public void setBool(Context context, String key, boolean value) {
        SharePreferenceUtils.putBoolean(context, RIVERSDK_LOGIN_SP_STORAGE, key, value);
    }

    /**
     * 存储Int数据到本地
     * @param context 上下文
     * @param key 要存储的key名称
     * @param value 数据内容
     */
    @Override
    public void setInt(Context context, String key, int value) {
        SharePreferenceUtils.putInt(context, RIVERSDK_LOGIN_SP_STORAGE, key, value);
    }

    /**
     * 存储String数据到本地
     * @param context 上下文
     * @param key 要存储的key名称
     * @param value 数据内容
     */
    @Override
    public void setString(Context context, String key, String value) {
        SharePreferenceUtils.putString(context, RIVERSDK_LOGIN_SP_STORAGE, key, value);
    }

    /**
     * 存储Long数据到本地
     * @param context 上下文
     * @param key 要存储的key名称
     * @param value 数据内容
     */
    @Override
    public void setLong(Context context, String key, long value) {
        SharePreferenceUtils.putLong(context, RIVERSDK_LOGIN_SP_STORAGE, key, value);
    }

    /**
     * 存储Bundle数据到本地
     * @param context 上下文
     * @param bundle 数据内容
     */
    @Override
    public void setBundle(Context context, Bundle bundle) {
        SharePreferenceUtils.putBundle(context, RIVERSDK_LOGIN_SP_STORAGE, bundle);
    }

    /**
     * Kept-file entry point for untyped values, with the same rules as setRealtimeData.
     */
    public void setPermData(Context context, String key, Object value) {
        setData(context, RIVERSDK_LOGIN_SP_STORAGE, key, value);
    }

    /**
     * 存储数据到本地,包含数据类型判断，不直接使用
     */
    protected void setData(Context context, String writePreLoc, String key, Object value) {
        // Only String, Integer and Boolean are written; null and any other type, including Long,
        // return without storing anything, so longs must go through setLong or setRealtimeLong.
        if (value != null) {
            if (value instanceof String) {
                SharePreferenceUtils.putString(context, writePreLoc, key, value.toString());
            } else if (value instanceof Integer) {
                SharePreferenceUtils.putInt(context, writePreLoc, key, ((Integer)value).intValue());
            } else if (value instanceof Boolean) {
                SharePreferenceUtils.putBoolean(context, writePreLoc, key, ((Boolean)value).booleanValue());
            }
        }
    }



}
