/*
 * Measures a round-trip time for an ip and host pair and returns -1 on failure.
 */
package com.lanrato.riversdk.speedtest;

public interface SpeedTester {

	// 测试,返回rtt，失败返回-1
	int measure(String ip, String host);
}
