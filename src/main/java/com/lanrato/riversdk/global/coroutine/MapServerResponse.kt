/*
 * Specializes ServerResponse with a nullable string map; the secondary constructor leaves the map
 * null.
 */
package com.lanrato.riversdk.global.coroutine

class MapServerResponse(code: Int, msg: String, params: Map<String, String>?, netError: Boolean = false) : ServerResponse<Map<String, String>?>(code, msg, netError, params) {

    constructor(code: Int, msg: String, netError: Boolean = false): this(code, msg, null, netError)
}
