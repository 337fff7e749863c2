/*
 * Reads the River SDK settings. When openSDKUpdate equals "1", it shows an update dialog that
 * points at the app upgrade URL. The dialog's message, dialog text and button text are loaded from
 * string resources by name.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.util.UpdateDialogHelper
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.constant.GlobalURLConstant

/**
 * 初始化游戏强更
 *
 */
internal class GameUpgradeTask(context: Context, sdkApi: GlobalSDKApi) :
    BaseInitTask(TAG, context, sdkApi) {

    override fun execute() {
        // Only the exact string "1" turns the dialog on; null, "0" or any other value such as
        // "true" leaves it off.
        val openSDKUpdate = if (SDKInformation.getInstance().getRiverSDKSettings(context).openSDKUpdate == "1") true else false
        LogHelper.d(TAG, "openSDKUpdate:$openSDKUpdate")
        if (openSDKUpdate) { //open sdk update hint
            UpdateDialogHelper.showUpdateDialog(
                context, GlobalURLConstant.appUpgradeUrl,
                ResourceUtils.getString(context,
                    "g1_sdk_update_message"),
                ResourceUtils.getString(context,
                    "g1_sdk_update_dialog_text"),
                ResourceUtils.getString(context,
                    "g1_sdk_update_btn_text")
            )
        }
    }

    companion object {
        private const val TAG = "GameUpgradeTask"
    }
}
