package com.lanrato.riversdk.core.eventbus

import android.os.Handler
import android.os.Looper
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.eventbus.model.EventMessage
import com.lanrato.riversdk.core.eventbus.model.ThreadMode
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The SDK's event bus: post hands an EventMessage to every subscriber of its type, each on the
 * thread of its ThreadMode (MAIN through the main looper, POSTING at once inside post, BACKGROUND
 * on the bus's own thread), after the subscriber's delay. The last event of each type is kept
 * for sticky subscribers that come later.
 */
object RiverEventBus {
    private const val TAG = "RiverEventBus"

    private val subscribers = CopyOnWriteArrayList<ISubscriber<*>>()
    private val stickyEvents = HashMap<Any, EventMessage>()
    private val background = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, TAG).apply { isDaemon = true }
    }

    fun subscribe(subscriber: ISubscriber<*>) {
        LogHelper.d(TAG, "subscribe $subscriber")
        val sticky: EventMessage?
        synchronized(stickyEvents) {
            subscribers.add(subscriber)
            sticky = if (subscriber.sticky) stickyEvents[subscriber.eventType] else null
            if (sticky != null && subscriber.removeSticky) {
                stickyEvents.remove(subscriber.eventType)
            }
        }
        sticky?.let { deliver(subscriber, it) }
    }

    fun unsubscribe(subscriber: ISubscriber<*>) {
        LogHelper.d(TAG, "unsubscribe $subscriber")
        subscribers.remove(subscriber)
    }

    fun post(message: EventMessage) {
        LogHelper.d(TAG, "post $message")
        val receivers: List<ISubscriber<*>>
        synchronized(stickyEvents) {
            stickyEvents[message.eventType] = message
            receivers = ArrayList(subscribers)
        }
        receivers.filter { it.eventType == message.eventType }.forEach { deliver(it, message) }
    }

    private fun deliver(subscriber: ISubscriber<*>, message: EventMessage) {
        // 只接收一次的订阅者: only the delivery that takes it off the list goes ahead
        if (subscriber.once && !subscribers.remove(subscriber)) {
            return
        }
        val receive = Runnable { receive(subscriber, message) }
        when (subscriber.threadMode) {
            ThreadMode.MAIN -> Handler(Looper.getMainLooper()).postDelayed(receive, subscriber.delay)
            ThreadMode.BACKGROUND -> background.schedule(receive, subscriber.delay, TimeUnit.MILLISECONDS)
            else -> receive.run()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> receive(subscriber: ISubscriber<T>, message: EventMessage) {
        try {
            subscriber.onReceive(message.data as T)
        } catch (e: Exception) {
            // 一个订阅者出错不影响其他订阅者和发送方
            LogHelper.exception(TAG, e)
        }
    }
}
