/*
 * Function object used as a success step: it forwards the parsed response, with the stored
 * activity, user type, user id and callback, to the login implementation's handleCallbackSuccess.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity

import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.login.model.UserType

import org.json.JSONObject

private class RequestServerSuccessAction(private val loginImpl: BaseLoginImpl, private val activity: Activity,
                                         private val userType: UserType, private val userId: String,
                                         private val callback : LoginCallback<Map<String, String>>) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        loginImpl.handleCallbackSuccess(activity, userType, userId, json, callback)
    }

}
