/*
 * Measures TCP connect time to port 443 of each diagnosis host. probeHosts runs connect for all
 * hosts in parallel and appends their logs under "tcp connect" in host order, then the chain moves
 * on to the next step. Each host gets three attempts, and each attempt is logged with its time or
 * its error.
 */
package com.lanrato.riversdk.core.diagnosis.net.tcp

import com.lanrato.riversdk.core.diagnosis.Handler
import com.lanrato.riversdk.core.diagnosis.RealHandlerChain
import com.lanrato.riversdk.core.diagnosis.probeHosts
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Connects to each host's HTTPS port a few times and logs each connect time or error.
 */
class TcpHandler : Handler {

    override suspend fun handle(chain: RealHandlerChain) {
        // The results are appended to the shared log before proceed, so later steps' output
        // follows them.
        chain.probeHosts("tcp connect") { host, address -> connect(host, address) }
        chain.proceed()
    }

    private fun connect(host: String, address: InetAddress): String {
        val log = StringBuilder()
        for (attempt in 1..COUNT) {
            val start = System.currentTimeMillis()
            try {
                // use closes the socket after each attempt, so every attempt opens a new
                // connection; a connect still waiting after 3000 ms fails and lands in the catch.
                Socket().use { it.connect(InetSocketAddress(address, PORT), TIMEOUT_MS) }
                log.append("connect $host (${address.hostAddress}:$PORT) #$attempt time=${System.currentTimeMillis() - start}ms\n")
            } catch (e: Exception) {
                log.append("connect $host (${address.hostAddress}:$PORT) #$attempt failed: ${e.message}\n")
            }
        }
        return log.toString()
    }

    companion object {
        private const val COUNT = 3
        private const val PORT = 443
        private const val TIMEOUT_MS = 3000
    }
}
