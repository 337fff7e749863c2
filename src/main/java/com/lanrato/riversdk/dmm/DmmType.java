package com.lanrato.riversdk.dmm;

/*
* * 描述: DMM类型
*/

public class DmmType {
    /**
     * 默认的DMM模式
     */
    public static final int TYPE_1              = 1;

    /**
     * DMMGame模式
     */
    public static final int TYPE_2              = 2;
}
