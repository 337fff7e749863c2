package com.lanrato.riversdk.core.eventbus

import com.lanrato.riversdk.core.eventbus.model.ThreadMode

/**
 * A subscriber of one event type on the RiverEventBus; onReceive gets the data of each
 * EventMessage of that type, on the thread its ThreadMode names.
 *
 * @param sticky 粘性: also receives, on subscribing, the last event of its type posted before
 * @param once 只接收一次: unsubscribed after its first event
 * @param delay 延迟接收的毫秒数, for MAIN and BACKGROUND (POSTING receives inside post)
 * @param removeSticky 消费粘性事件: the sticky event it receives is not kept for later subscribers
 */
abstract class ISubscriber<T>(
    val threadMode: ThreadMode = ThreadMode.POSTING,
    val eventType: Any,
    val sticky: Boolean = false,
    val once: Boolean = false,
    val delay: Long = 0,
    val removeSticky: Boolean = false
) {
    abstract fun onReceive(t: T)

    override fun toString(): String = "${javaClass.name}{threadMode=$threadMode, eventType=$eventType}"
}
