/*
 * Base class for float-view managers that adds a shared close flag and an overridable hook for
 * storing menu data and then showing.
 */
package com.lanrato.riversdk.global.floatview

import android.app.Activity

import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.floatwindow.FloatViewManagerBase

import org.json.JSONObject

/**
 * GlobalBaseFloatViewManager
 *
 */
abstract class GlobalBaseFloatViewManager : FloatViewManagerBase() {
    /**
     * When true, GlobalFloatViewManager's show check hides the float view whatever the menu data
     * says.
     */
    var isCloseUntilNextOpen = false

    open fun saveInfoAndShow(activity: Activity?, roleData: RoleData?, jsonFunctionInfo: JSONObject?){
    }
}
