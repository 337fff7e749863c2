/*
 * Runs a single network diagnosis at a time in the background and coordinates uploading a log as a
 * work order. start launches netDiagnosis on the IO dispatcher. That appends app and device
 * details to a shared StringBuilder, passes the builder through a chain of traceroute, TCP and
 * ping handlers, then logs and clears the text. The running flag links the two halves: during a
 * run, uploadLogInWorkOrder parks the upload in uploadTask, which runs once diagnosis ends or
 * fails; otherwise it uploads at once. Each outcome is reported as a check_network event.
 */
package com.lanrato.riversdk.core.diagnosis

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.NetworkUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.diagnosis.net.ping.PingHandler
import com.lanrato.riversdk.core.diagnosis.net.tcp.TcpHandler
import com.lanrato.riversdk.core.diagnosis.net.traceroute.TracerouteHandler
import com.lanrato.riversdk.core.log.beans.InitRequestResult
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.hostdr2.DomainManager
import com.lanrato.riversdk.workorder.handleCreateUploadWorkOrder
import com.lanrato.riversdk.workorder.upload

import org.json.JSONObject

import java.util.HashMap

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@SuppressLint("StaticFieldLeak")
// 会存在静态变量 Context 引用，但是由于 安卓SDK 基本单例使用的 Application Context ，不会导致静态变量 Context 泄漏。
object DiagnosisHelperManager {
    const val TAG = "DiagnosisHelperManager"

    /**
     * Set by start and uploadLogInWorkOrder. Reading it before either call throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var applicationContext: Context

    /**
     * Set true in start and cleared when netDiagnosis finishes or the exception handler fires.
     * Volatile so the IO thread's reset is seen by callers of start and uploadLogInWorkOrder.
     */
    @Volatile
    internal var running: Boolean = false
    /**
     * Buffer for one diagnosis report. recordStepInfo appends lines to it, the handler chain
     * receives it, and outputResult clears it after logging.
     */
    private val logInfo = StringBuilder(256)

    internal var uploadTask: UploadTask? = null
    private var lastUploadTime = 0L

    /**
     * eventValue is success or fail, and event_reason is added only on failure. Called with
     * defaults, it reports fail with an empty reason.
     */
    internal fun diagnosisStatistic(isSuccess: Boolean = false, failReason: String = "") {
        val eventValue = if (isSuccess) {
            "success"
        } else {
            "fail"
        }
        val sdkEventMap = HashMap<String, Any>()
        sdkEventMap["eventValue"] = eventValue
        if (!isSuccess) {
            sdkEventMap["event_reason"] = failReason
        }
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "check_network", sdkEventMap)
    }


    private fun endNetDiagnosis() {
        recordStepInfo("============ Diagnosis end ============")
    }

    /**
     * RealHandlerChain starts at index 0, so proceed reaches handlers in the order they are added
     * here.
     */
    private suspend fun getHandleForChain(context: Context, scope: CoroutineScope) {
        val handlers = ArrayList<Handler>()
        handlers.add(TracerouteHandler())
        handlers.add(TcpHandler())
        handlers.add(PingHandler())
        RealHandlerChain(context, handlers, 0, scope, logInfo).proceed()
    }

    /**
     * Order matters. The report is logged and cleared, and running is reset, before the parked
     * uploadTask runs. An upload requested mid-run is therefore sent only after diagnosis
     * completes, and later requests upload directly.
     */
    internal suspend fun netDiagnosis(context: Context, scope: CoroutineScope) {
        startNetDiagnosis()
        recordAppInfo(context)
        getHandleForChain(context, scope)
        endNetDiagnosis()
        outputResult()
        running = false
        uploadTask?.run()
        diagnosisStatistic(true)
    }


    private fun outputResult() {
        logInfo.run {
            LogHelper.d(TAG, toString())
            clear()
        }
    }

    /**
     * Each line is a localized label and a value separated by a tab. The final empty line leaves a
     * blank separator before the handler output.
     */
    private fun recordAppInfo(context: Context) {
        recordStepInfo(ResourceUtils.getString(context, "r1_sdk_diagnosis_app_name") + "\t" + SDKInformation.getInstance().userAgent)
        recordStepInfo(ResourceUtils.getString(context, "r1_sdk_diagnosis_app_version") + "\t" + SDKInformation.getInstance().deviceLocale)
        recordStepInfo(ResourceUtils.getString(context, "r1_sdk_diagnosis_brand_model") + "\t" + Build.MANUFACTURER + ":" + Build.BRAND + ":" + Build.MODEL)
        recordStepInfo(ResourceUtils.getString(context, "r1_sdk_diagnosis_os_version") + "\t" + SDKInformation.getInstance().deviceModel)
        if (NetworkUtils.isNetworkAvailable(context)) {
            recordStepInfo(ResourceUtils.getString(context, "r1_sdk_diagnosis_is_has_net") + "\t" + ResourceUtils.getString(context, "r1_sdk_diagnosis_has_net"))
        } else {
            recordStepInfo(ResourceUtils.getString(context, "r1_sdk_diagnosis_is_has_net") + "\t" + ResourceUtils.getString(context, "r1_sdk_diagnosis_no_net"))
        }
        recordStepInfo(ResourceUtils.getString(context, "r1_sdk_diagnosis_current_net") + "\t" + SDKInformation.getInstance().networkOperator)
        recordStepInfo("")
    }

    private fun recordStepInfo(log: String) {
        logInfo.append(log).append("\n")
    }


    private fun startNetDiagnosis() {
        recordStepInfo("\n============ Diagnosis start ============")
    }

    val diagnoseDomains: List<String>
        get() = DomainManager.getInstance().diagnoseHosts

    /**
     * The context is refreshed even when a run is already active; the call then returns without
     * starting another. The exception handler resets running, runs any parked upload, and reports
     * failure with the throwable's message, or an empty reason if the message is null.
     * supervisorScope has a SupervisorJob, so a failing child launched in it does not cancel its
     * siblings.
     */
    fun start(activity: Activity) {
        applicationContext = activity.applicationContext
        if (running) {
            return
        }
        running = true
        val handler = CoroutineExceptionHandler { _, throwable ->
            LogHelper.e(TAG, "net diagnosis error: " + throwable.message)
            running = false
            uploadTask?.run()
            diagnosisStatistic(false, throwable.message ?: "")
        }
        val supervisorScope = CoroutineScope(SupervisorJob() + CoroutineName("DiagnosisHelperManager"))
        GlobalScope.launch(Dispatchers.IO + handler) {
            netDiagnosis(applicationContext, supervisorScope)
        }
    }

    fun uploadLogInWorkOrder(context: Context, logResult: JSONObject?) {
        applicationContext = context.applicationContext
        // A null result, or a call within 10000 ms of the last accepted one, is dropped. For
        // example, after a call accepted at t=0, a call at t=9999 returns, while one at t=10000
        // proceeds. lastUploadTime changes only for accepted calls.
        if (logResult == null || System.currentTimeMillis() - lastUploadTime < 10000) {
            LogHelper.e(TAG, "logResult is null or upload too frequently")
            return
        }
        lastUploadTime = System.currentTimeMillis()
        // During a run the work order is parked instead of sent. A newer request replaces an older
        // parked one, so only the latest is uploaded.
        if (running) {
            val createUploadWorkOrder = handleCreateUploadWorkOrder(logResult)
            uploadTask = UploadTask(applicationContext, createUploadWorkOrder)
        } else {
            val createUploadWorkOrder = handleCreateUploadWorkOrder(logResult)
            upload(context, createUploadWorkOrder)
        }
    }

    /**
     * Deferred upload, run by netDiagnosis or by the exception handler in start. After uploading
     * it clears the shared uploadTask, so a later end of diagnosis finds nothing to resend.
     */
    class UploadTask(
        private val applicationContext: Context,
        private val handleCreateUploadWorkOrder: InitRequestResult
    ) :
        Runnable {
        override fun run() {
            upload(applicationContext, handleCreateUploadWorkOrder)
            uploadTask = null
        }
    }
}
