/*
 * Wraps one preferences file in typed reads and writes, with a few purpose-named methods on top.
 * The pre-register state lives in three keys that change together: the reward flag, the
 * from-pre-register flag and the stored purchase as Gson JSON. The JSON is written and read with
 * the same GsonUtils instance, so fields map back by name. Every read gives a default when its key
 * is absent.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.SharePreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.PreferenceKeys;
import com.lanrato.riversdk.core.model.PreferenceStore;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * 充值相关的本地存储: the last order's fields, the third-party payment status and the
 * pre-register reward state, kept in their own preferences file.
 */
public class PurchaseDao implements PreferenceStore {

    private static final String TAG = "PurchaseDao";

    /**
     * 充值数据的本地存储文件
     */
    protected static final String RIVERSDK_PURCHASE_SP_STORAGE = "RIVERSDK_PURCHASE_SP_STORAGE";

    /**
     * 三方支付是否打开: true when the server allows third-party payment, so the purchase first
     * offers the choice of payment.
     */
    public boolean shouldChooseRechargeModeDialog(Context context) {
        // False when nothing has been saved yet, so no payment choice is offered until
        // saveThirdPaymentStatus has stored true.
        return getBool(context, PreferenceKeys.THIRD_PAYMENT_STATUS, false);
    }

    public void saveThirdPaymentStatus(Context context, boolean status) {
        LogHelper.d(TAG, "saveThirdPaymentStatus status=" + status);
        // The value is kept in the file and is read again after a restart, until the next save
        // replaces it.
        setBool(context, PreferenceKeys.THIRD_PAYMENT_STATUS, status);
    }

    public boolean hasReceivedPreRegisterReward(Context context) {
        // Stays false until deletePrePurchase sets it, and nothing here sets it back to false.
        return getBool(context, PreferenceKeys.IS_GET_PRE_REGISTER_REWARD, false);
    }

    /**
     * 预注册奖励已领取: marks the reward as received and drops the stored pre-register purchase.
     */
    public void deletePrePurchase(Context context) {
        // The flag is set before the data is removed, so afterwards hasReceivedPreRegisterReward
        // gives true and getPrePurchaseData gives null.
        setBool(context, PreferenceKeys.IS_GET_PRE_REGISTER_REWARD, true);
        removePrePurchaseData(context);
    }

    public void setFromPreRegister(Context context, boolean fromPreRegister) {
        setBool(context, PreferenceKeys.IS_FROM_PRE_REGISTER, fromPreRegister);
    }

    public boolean isFromPreRegister(Context context) {
        // A stored false and a missing key both give false here; hasFromPreRegisterFlag below
        // tells them apart.
        return getBool(context, PreferenceKeys.IS_FROM_PRE_REGISTER, false);
    }

    /**
     * True once setFromPreRegister has stored a value, true or false.
     */
    public boolean hasFromPreRegisterFlag(Context context) {
        // Asks the file directly, because getBool's default would hide whether the key is there.
        return SharePreferenceUtils.contains(context, RIVERSDK_PURCHASE_SP_STORAGE,
                PreferenceKeys.IS_FROM_PRE_REGISTER);
    }

    /**
     * The stored pre-register purchase, or null when none is stored or it does not parse.
     */
    public StorePurchaseData getPrePurchaseData(Context context) {
        // A missing key gives the empty default, which the check below turns into null.
        String json = getString(context, PreferenceKeys.PRE_STORE_PURCHASE_DATA, "");
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Malformed JSON throws from Gson and is treated as nothing stored. The text is left
            // in the file, so each later call fails and logs the same way.
            return GsonUtils.getGson().fromJson(json, StorePurchaseData.class);
        } catch (Exception e) {
            LogHelper.w(TAG, "getPrePurchaseData parse error: " + e.getMessage());
            return null;
        }
    }

    /**
     * A null purchase removes the stored one.
     */
    public void savePrePurchaseData(Context context, StorePurchaseData prePurchaseData) {
        if (prePurchaseData == null) {
            removePrePurchaseData(context);
            return;
        }
        // Stored as Gson JSON so that getPrePurchaseData can rebuild the same object.
        setString(context, PreferenceKeys.PRE_STORE_PURCHASE_DATA,
                GsonUtils.getGson().toJson(prePurchaseData));
    }

    public void removePrePurchaseData(Context context) {
        // The key is removed rather than set to an empty string, and both read back as null.
        SharePreferenceUtils.remove(context, RIVERSDK_PURCHASE_SP_STORAGE,
                PreferenceKeys.PRE_STORE_PURCHASE_DATA);
    }

    /**
     * Each PreferenceStore method below names RIVERSDK_PURCHASE_SP_STORAGE, so every key this
     * class reads or writes sits in that one file.
     */
    @Override
    public void setBool(Context context, String key, boolean value) {
        SharePreferenceUtils.putBoolean(context, RIVERSDK_PURCHASE_SP_STORAGE, key, value);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        SharePreferenceUtils.putInt(context, RIVERSDK_PURCHASE_SP_STORAGE, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        SharePreferenceUtils.putLong(context, RIVERSDK_PURCHASE_SP_STORAGE, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        SharePreferenceUtils.putString(context, RIVERSDK_PURCHASE_SP_STORAGE, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        // Takes no key: the names of the entries come from the bundle itself.
        SharePreferenceUtils.putBundle(context, RIVERSDK_PURCHASE_SP_STORAGE, bundle);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return SharePreferenceUtils.getBoolean(context, RIVERSDK_PURCHASE_SP_STORAGE, key, defaultValue);
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return SharePreferenceUtils.getInt(context, RIVERSDK_PURCHASE_SP_STORAGE, key, defaultValue);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return SharePreferenceUtils.getLong(context, RIVERSDK_PURCHASE_SP_STORAGE, key, defaultValue);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return SharePreferenceUtils.getString(context, RIVERSDK_PURCHASE_SP_STORAGE, key, defaultValue);
    }
}
