package com.lanrato.riversdk.core.diagnosis.net.traceroute

import com.lanrato.riversdk.core.diagnosis.Handler
import com.lanrato.riversdk.core.diagnosis.RealHandlerChain
import com.lanrato.riversdk.core.diagnosis.probeHosts
import java.net.InetAddress

/**
 * Traces the route to each host the way an app can without raw sockets: one ping (the system's
 * ping tool) per hop limit, 1 up to MAX_HOPS, logging the router that answered each one, until the
 * host itself answers.
 */
class TracerouteHandler : Handler {

    override suspend fun handle(chain: RealHandlerChain) {
        chain.probeHosts("traceroute") { host, address -> trace(host, address) }
        chain.proceed()
    }

    private fun trace(host: String, address: InetAddress): String {
        val ip = address.hostAddress ?: return "traceroute $host: no address\n"
        val log = StringBuilder("traceroute $host ($ip)\n")
        for (ttl in 1..MAX_HOPS) {
            val output = try {
                val process = ProcessBuilder("ping", "-c", "1", "-W", "1", "-t", ttl.toString(), ip)
                    .redirectErrorStream(true)
                    .start()
                val text = process.inputStream.bufferedReader().use { it.readText() }
                process.waitFor()
                text
            } catch (e: Exception) {
                log.append("traceroute unavailable: ${e.message}\n")
                return log.toString()
            }
            val hop = HOP.find(output)?.groupValues?.get(1)
            when {
                hop != null -> log.append("$ttl\t$hop\n")
                REPLY.containsMatchIn(output) -> {
                    log.append("$ttl\t$ip\n")
                    return log.toString()
                }
                else -> log.append("$ttl\t*\n")
            }
        }
        return log.toString()
    }

    companion object {
        private const val MAX_HOPS = 30
        // "From 10.0.0.1 icmp_seq=1 Time to live exceeded" (or with the name in brackets)
        private val HOP = Regex("""[Ff]rom (?:[^\s(]+ \()?([0-9a-fA-F.:]+)\)?[: ].*(exceeded|Exceeded)""")
        private val REPLY = Regex("""bytes from""")
    }
}
