package com.lanrato.riversdk.speedtesters;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.speedtest.BaseSpeedTester;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Measures the round trip of one ICMP echo to the address with the system ping command.
 */
public class PingSpeedTester extends BaseSpeedTester {

    private static final String TAG = "PingSpeedTester";
    private static final String TIMEOUT_SECONDS = "2";
    private static final Pattern TIME = Pattern.compile("time[=<]([\\d.]+) ?ms");

    /**
     * The round trip in milliseconds as ping reports it, rounded; -1 when there is no reply or no
     * ping command.
     */
    @Override
    public int measure(String ip, String host) {
        Process process = null;
        try {
            process = new ProcessBuilder("ping", "-c", "1", "-W", TIMEOUT_SECONDS, ip)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = TIME.matcher(line);
                if (matcher.find()) {
                    return Math.round(Float.parseFloat(matcher.group(1)));
                }
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "ping failed, ip:" + ip + " " + e.getMessage());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return -1;
    }

    @Override
    public boolean isActivated() {
        return true;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
