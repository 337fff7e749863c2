/*
 * Adapts a LoginCallback into a coroutine result: each callback resumes the stored continuation
 * with a MapServerResponse, so only one callback may fire per instance.
 */
package com.lanrato.riversdk.global.coroutine

import com.lanrato.riversdk.core.callback.LoginCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class MapResultCallback(cont: Continuation<MapServerResponse>) : LoginCallback<Map<String, String>> {

    private val cont: Continuation<MapServerResponse> = cont

    override fun onError(statusCode: Int, errorMsg: String) {
        // Errors set netError to true, which tells them apart from server failures.
        cont.resume(MapServerResponse(statusCode, errorMsg, true))
    }

    override fun onFailure(statusCode: Int, errorMsg: String) {
        cont.resume(MapServerResponse(statusCode, errorMsg))
    }

    override fun onSuccess(statusCode: Int, params: Map<String, String>) {
        // Ignores statusCode and passes 1, so isSuccess() is true.
        cont.resume(MapServerResponse(1, "SUCCESS", params))
    }
}
