/*
 * Specializes ServerResponse with a nullable JSONObject payload; the secondary constructor leaves
 * the payload null.
 */
package com.lanrato.riversdk.global.coroutine

import org.json.JSONObject

class JsonServerResponse(code: Int, msg: String, data: JSONObject?, netError: Boolean = false) : ServerResponse<JSONObject?>(code, msg, netError, data) {

    constructor(code: Int, msg: String, netError: Boolean = false): this(code, msg, null, netError)
}
