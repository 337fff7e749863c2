/*
 * Puts a socket tester and a ping tester behind the SpeedTester interface, tries them in that
 * order and returns the first usable round-trip time.
 */
package com.lanrato.riversdk.speedtest;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.speedtesters.PingSpeedTester;
import com.lanrato.riversdk.speedtesters.SocketSpeedTester;

import java.util.ArrayList;
import java.util.List;

public class SpeedTestManager implements SpeedTester {

	private static final String TAG = "SpeedTestManager";
	/**
	 * 测速失败, 任何原因导致的都返回-1.
	 */
	public static final int RTT_FAILED = -1;

	private final List<BaseSpeedTester> testers = new ArrayList<BaseSpeedTester>();

	public SpeedTestManager() {
		testers.add(new SocketSpeedTester());
		testers.add(new PingSpeedTester());
	}

	@Override
	public int measure(String ip, String host) {

		int rtt = RTT_FAILED;

		if (testers.size() == 0) {
			return rtt;
		}

		for (final BaseSpeedTester tester : testers) {
			if (tester.isActivated()) {
				LogHelper.i(TAG,"SpeedTest:" + tester.getName() + " start! isActivate：" + tester.isActivated());
				rtt = tester.measure(ip, host);
				LogHelper.i(TAG,"SpeedTest:" + tester.getName() + " end! host:" + host + " ip:" + ip + " rtt:" + rtt);
				// Any value above -1, including 0, is accepted. Example: if the socket tester
				// returns -1 and ping returns 35, measure returns 35; if both return -1, or
				// neither is activated, the result is -1.
				if (rtt > RTT_FAILED) {
					return rtt;
				}
			}
		}

		return RTT_FAILED;

	}
}
