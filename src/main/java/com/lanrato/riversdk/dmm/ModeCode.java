package com.lanrato.riversdk.dmm;

/**
 * DMM模式编号
 */
public final class ModeCode {

    /** DMM版本Mode0 */
    public static final int MODE_0 = 0;

    /** DMM版本Mode1 */
    public static final int MODE_1 = 1;

    /** DMM版本Mode2 */
    public static final int MODE_2 = 2;
}
