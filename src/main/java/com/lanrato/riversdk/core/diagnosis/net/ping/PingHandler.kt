package com.lanrato.riversdk.core.diagnosis.net.ping

import com.lanrato.riversdk.core.diagnosis.Handler
import com.lanrato.riversdk.core.diagnosis.RealHandlerChain
import com.lanrato.riversdk.core.diagnosis.probeHosts
import java.net.InetAddress

/**
 * Pings each host a few times (an echo request where the app may send one, else a connection to
 * its echo port) and logs each reply time and the loss.
 */
class PingHandler : Handler {

    override suspend fun handle(chain: RealHandlerChain) {
        chain.probeHosts("ping") { host, address -> ping(host, address) }
        chain.proceed()
    }

    private fun ping(host: String, address: InetAddress): String {
        val log = StringBuilder()
        var received = 0
        for (seq in 1..COUNT) {
            val start = System.currentTimeMillis()
            val reachable = try {
                address.isReachable(TIMEOUT_MS)
            } catch (e: Exception) {
                false
            }
            if (reachable) {
                received++
                log.append("ping $host (${address.hostAddress}) seq=$seq time=${System.currentTimeMillis() - start}ms\n")
            } else {
                log.append("ping $host (${address.hostAddress}) seq=$seq timeout\n")
            }
        }
        log.append("ping $host: $COUNT sent, $received received, ${(COUNT - received) * 100 / COUNT}% loss\n")
        return log.toString()
    }

    companion object {
        private const val COUNT = 4
        private const val TIMEOUT_MS = 1000
    }
}
