package com.lanrato.riversdk.core.eventbus.model;

/**
 * The thread a subscriber receives its events on.
 */
public enum ThreadMode {
    /** 主线程 */
    MAIN,
    /** 发送事件的线程, at once, inside post */
    POSTING,
    /** 后台线程, one thread shared by all subscribers, in post order */
    BACKGROUND
}
