package com.lanrato.riversdk.core.diagnosis

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/**
 * The diagnosis steps in order: proceed() runs the handler at index, giving it the chain of the
 * steps after it. All steps share the scope (for their parallel probes) and the log.
 */
class RealHandlerChain(
    val context: Context,
    private val handlers: List<Handler>,
    private val index: Int,
    val scope: CoroutineScope,
    val logInfo: StringBuilder
) {
    suspend fun proceed() {
        if (index >= handlers.size) {
            return
        }
        handlers[index].handle(RealHandlerChain(context, handlers, index + 1, scope, logInfo))
    }
}
