/*
 * Sends each overridden tracking call to the base monitor handler and also feeds the same event to
 * GlobalTCACoreManager, registering itself as the trigger listener. When an event arrives through
 * onLost, it runs the review-dialog, popup and in-app-message checks against the current activity
 * on the TaskExecutor. onExecute and onInterrupt do nothing.
 */
package com.lanrato.riversdk.global.monitor

import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.tca.actions.impl.ShowPurchaseMsgsAction
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.global.popup.GlobalPopupManager
import com.lanrato.riversdk.global.tca.GlobalTCACoreManager
import com.lanrato.riversdk.listener.TriggerListener

class TrackEventHandlerProxy : TrackEventHandler(), TriggerListener {

    /**
     * 是否还需要调用Monitor埋点
     */
    private val isTrack = true

    /**
     * Passes this object as the TriggerListener for the event.
     */
    private fun tca(eventType: String?, eventName: String, eventValue: String) {
        GlobalTCACoreManager.trigger(eventType, eventName, eventValue, this)
    }

    override fun onLost(eventType: String?, eventName: String, eventValue: String?) {
        // Runs as a TaskExecutor task. The current activity is read inside the task, so it is
        // whichever activity is current when the task runs.
        TaskExecutor.getInstance().execute {
            val context = RiverSDKApplicationProxy.getCurrentActivity()
            // finish_add_server is treated as add_server for the review and popup checks only. The
            // in-app message lookup below still receives the raw eventName.
            val exEventName = if (eventName == "finish_add_server") "add_server" else eventName

            GameReviewManager.getInstance()
                .checkShowReviewDialog(context, exEventName, eventValue)

            GlobalPopupManager.popupWindowByEvent(context, exEventName)

            ShowPurchaseMsgsAction.showInAppMessages(
                context,
                eventType,
                eventName
            )
        }
    }

    override fun trackEvent(eventType: String, eventName: String, data: Map<String, Any>?) {
        if (isTrack) {
            super.trackEvent(eventType, eventName, data)
        }

        // A missing map or key becomes an empty string. Any other value is sent through its
        // toString, e.g. 30 becomes "30".
        val eventValue = data?.get("eventValue") ?: ""
        tca(eventType, eventName, eventValue.toString())
    }

    override fun trackGameEvent(eventType: String, eventName: String, eventValue: String) {
        if (isTrack) {
            super.trackGameEvent(eventType, eventName, eventValue)
        }
        tca(eventType, eventName, eventValue)
    }

    override fun trackEvent(eventName: String) {
        if (isTrack) {
            super.trackEvent(eventName)
        }
        // Events without a type reach TCA with an empty type and an empty value.
        tca("", eventName, "")
    }

    override fun trackEvent(eventType: String, eventName: String) {
        if (isTrack) {
            super.trackEvent(eventType, eventName)
        }
        tca(eventType, eventName, "")
    }

    override fun trackEvent(eventName: String, data: Map<String, Any>?) {
        if (isTrack) {
            super.trackEvent(eventName, data)
        }
        val eventValue = data?.get("eventValue") ?: ""
        tca("", eventName, eventValue.toString())
    }

    override fun onExecute(trigger: Trigger?) {}

    override fun onInterrupt(trigger: Trigger?) {}

}
