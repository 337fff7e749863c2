/*
 * Turns SDK string flags into booleans; only exactly "1" is true.
 */
@file:JvmName("GlobalUserInformationKt")

package com.lanrato.riversdk.global.model

fun String.toBool(): Boolean {
    return equals("1");
}
