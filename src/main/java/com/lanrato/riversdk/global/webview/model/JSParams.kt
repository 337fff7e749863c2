package com.lanrato.riversdk.global.webview.model

/**
 * A reply to a page, sent as JSON {"data":…,"code":"1"|"0","msg":…}; code "1" is success.
 */
class JSParams(val data: Any?, val code: String, val msg: String?)
