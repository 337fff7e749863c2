package com.lanrato.riversdk.core.net;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * First-in first-out queue of requests, safe to use from several threads.
 */
public class NetRequestMessageQueue {

    private final ConcurrentLinkedQueue<NetRequest> queue = new ConcurrentLinkedQueue<>();

    public void add(NetRequest request) {
        queue.add(request);
    }

    /**
     * The oldest request, removed from the queue; null when the queue is empty.
     */
    public NetRequest poll() {
        return queue.poll();
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    public boolean contains(NetRequest request) {
        return queue.contains(request);
    }
}
