/*
 * Generic response wrapper; isSuccess is true only when code is 1.
 */
package com.lanrato.riversdk.global.coroutine

open class ServerResponse<T: Any?>(val code: Int, val msg: String, val netError: Boolean, val t: T) {

    fun isSuccess() = code == 1
}
