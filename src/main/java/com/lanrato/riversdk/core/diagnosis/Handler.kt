package com.lanrato.riversdk.core.diagnosis

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import java.net.InetAddress

/**
 * One step of the network diagnosis: it writes what it found to the chain's log, then hands on
 * with chain.proceed().
 */
interface Handler {
    suspend fun handle(chain: RealHandlerChain)
}

/**
 * Runs probe for every host the diagnosis targets (DiagnosisHelperManager.diagnoseDomains) at once
 * in the chain's scope, each with the host's address as the app resolves it, and logs the results
 * under title in host order; a host that does not resolve is logged as such.
 */
internal suspend fun RealHandlerChain.probeHosts(title: String, probe: (String, InetAddress) -> String) {
    val hosts = DiagnosisHelperManager.diagnoseDomains
    logInfo.append("------------ ").append(title).append(" ------------\n")
    if (hosts.isEmpty()) {
        logInfo.append("no host to diagnose\n")
        return
    }
    val results = hosts.map { host ->
        scope.async(Dispatchers.IO) {
            val address = try {
                InetAddress.getByName(host)
            } catch (e: Exception) {
                null
            }
            if (address == null) "$host: cannot resolve\n" else probe(host, address)
        }
    }.awaitAll()
    results.forEach { logInfo.append(it) }
}
