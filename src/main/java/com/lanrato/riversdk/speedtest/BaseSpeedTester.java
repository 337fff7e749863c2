/*
 * Adds an activation flag and a name, which SpeedTestManager uses to choose testers and to log
 * them.
 */
package com.lanrato.riversdk.speedtest;

abstract public class BaseSpeedTester implements SpeedTester {

	// 是否激活运行
	public abstract boolean isActivated();

	// 返回当前tester的名称
	public abstract String getName();
}
