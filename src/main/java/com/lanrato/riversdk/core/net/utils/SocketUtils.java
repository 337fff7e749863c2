/*
 * Times one TCP connect to host:port and returns the elapsed wall-clock milliseconds, or -1 when
 * the connect throws, for example on a refused connection or a timeout. The socket is opened only
 * to be measured and is closed again before the method returns.
 */
package com.lanrato.riversdk.core.net.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketUtils {
    /**
     * TCP 网络连接时间，单位（毫秒）
     */
    public static int measureConnectTime(String host, int port, int connectTimeout) {
        Socket socket = null;
        try {
            long start = System.currentTimeMillis();
            socket = new Socket();
            // connectTimeout is in milliseconds, and Socket.connect treats 0 as no limit.
            socket.connect(new InetSocketAddress(host, port), connectTimeout);
            long end = System.currentTimeMillis();
            long connectTime = end - start;
            // The finally block still runs after this return, so the socket is closed on success
            // too.
            return (int) connectTime;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after a caught exception, so -1 separates failure from a real connect time
        // of 0 ms.
        return -1;
    }
}
